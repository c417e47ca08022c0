/*
 * Shows the about screen: it clears the preference mark for this page, shows the version label
 * with a fixed version suffix, and wires three icons to open external pages.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;
import app.util.AppUtil;

import com.renrinix.timetracker.R;

public class AboutUsActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.context = this;
        // The mark is reset on every visit, not only the first.
        AppPreferences.getInstance(this).setAboutUsMarked(false);
        ((TextView) findViewById(R.id.txtVwAppVersion)).setText(this.context.getResources().getString(R.string.about_version).concat(" 1.6.1"));
        // The first two links go through app helpers; the third starts a plain ACTION_VIEW intent
        // for the system to resolve.
        findViewById(R.id.imgVwFacebook).setOnClickListener(v -> AppUtil.openUrl(this.context, "fb://page/000000000000000"));
        findViewById(R.id.imgVwWebsite).setOnClickListener(v -> AppUtil.viewUrl(this.context, "http://www.studio.example/"));
        findViewById(R.id.imgVwYouTube).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"))));
    }
}
