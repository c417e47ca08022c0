/*
 * Shows a fixed list of apps in a grid and opens a preview dialog for the tapped entry. onCreate
 * builds the list and the grid first, then clears the our-apps-marked preference flag. Each entry
 * is a TaskSummary carrying a numeric id, a name, an icon, a description, a poster, two colours
 * and a link string. The list goes to AppListAdapter together with the root layout.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapter.AppListAdapter;
import app.dialog.ImagePreviewDialog;
import app.prefs.AppPreferences;
import app.timetracker.TaskSummary;

import com.renrinix.timetracker.R;

import java.util.ArrayList;

public class OurAppsActivity extends AppCompatActivity {

    private Context context;

    /**
     * Entries are added in this order, not in id order. The click handler uses position i directly
     * as an index into appInfos, so it relies on the adapter presenting the list in the order
     * built here.
     */
    private void loadApps() {
        ArrayList<TaskSummary> appInfos = new ArrayList<>();

        // Arguments in order: id, name string, icon resource, description string, poster resource,
        // primary colour, dark colour and link string.
        appInfos.add(
                new TaskSummary(
                        1001,
                        context.getString(R.string.password_secure_name),
                        R.mipmap.ic_app_pwd_secure,
                        context.getString(R.string.password_secure_desc),
                        R.mipmap.pwd_secure_poster,
                        ContextCompat.getColor(context, R.color.colorPrimaryPwdSecure),
                        ContextCompat.getColor(context, R.color.colorPrimaryDarkPwdSecure),
                        "https://www.youtube.com/watch?v=EXAMPLEVID1")
        );

        appInfos.add(
                new TaskSummary(
                        1003,
                        context.getString(R.string.listy_name),
                        R.mipmap.ic_app_listy,
                        context.getString(R.string.listy_desc),
                        R.mipmap.listy_poster,
                        ContextCompat.getColor(context, R.color.colorPrimaryListy),
                        ContextCompat.getColor(context, R.color.colorPrimaryDarkListy),
                        "https://www.youtube.com/watch?v=EXAMPLEVID2")
        );

        appInfos.add(
                new TaskSummary(
                        1004,
                        context.getString(R.string.dslate_name),
                        R.mipmap.ic_app_dslate,
                        context.getString(R.string.dslate_desc),
                        R.mipmap.dslate_poster,
                        ContextCompat.getColor(context, R.color.colorPrimaryDslate),
                        ContextCompat.getColor(context, R.color.colorPrimaryDarkDslate),
                        "https://www.youtube.com/watch?v=EXAMPLEVID3")
        );

        appInfos.add(
                new TaskSummary(
                        1005,
                        context.getString(R.string.pixmark_name),
                        R.mipmap.ic_app_pixmark,
                        context.getString(R.string.pixmark_desc),
                        R.mipmap.pixmark_poster,
                        ContextCompat.getColor(context, R.color.colorPrimaryPixmark),
                        ContextCompat.getColor(context, R.color.colorPrimaryDarkPixmark),
                        "")
        );

        appInfos.add(
                new TaskSummary(
                        1002,
                        context.getString(R.string.time_tracker_name),
                        R.mipmap.ic_app_time_tracker,
                        context.getString(R.string.time_tracker_desc),
                        R.mipmap.time_tracker_poster,
                        ContextCompat.getColor(context, R.color.colorPrimaryTimeTracker),
                        ContextCompat.getColor(context, R.color.colorPrimaryDarkTimeTracker),
                        "https://www.youtube.com/watch?v=EXAMPLEVID4")
        );

        // The root layout is passed to the adapter along with the list.
        GridView gridViewApp = findViewById(R.id.gridViewItems);
        gridViewApp.setAdapter(
                new AppListAdapter(context,
                        appInfos,
                        findViewById(R.id.rootLayout))
        );
        // A new dialog object is created on every tap and gets the tapped entry.
        gridViewApp.setOnItemClickListener((adapterView, view, i, l) -> {
            new ImagePreviewDialog().showPreview(context, appInfos.get(i));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps);

        context = this;
        loadApps();

        // Runs after the grid is built, so the flag is cleared only once this screen has loaded.
        AppPreferences.getInstance(context).setOurAppsMarked(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home item acts like the back button and consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
