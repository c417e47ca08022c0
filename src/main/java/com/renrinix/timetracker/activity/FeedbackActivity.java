/*
 * Shows a feedback screen where the user picks a feedback type from a spinner and sends it by
 * email. Opening the screen clears the feedback-marked preference flag.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.prefs.AppPreferences;
import app.util.AppUtil;

import com.renrinix.timetracker.R;

public class FeedbackActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        context = this;

        AppPreferences.getInstance(this).setFeedbackMarked(false);

        AppUtil.setRoundedBackground(context, findViewById(R.id.layoutSpnrParent),
                0, ContextCompat.getColor(context, R.color.hint_color), 1, 4.0f);

        Spinner spinnerFeedback = findViewById(R.id.spnrFeedback);
        spinnerFeedback.setAdapter(new ArrayAdapter<>(
                context, R.layout.spinner_layout,
                context.getResources().getStringArray(R.array.feedback_types_arr)));

        // Reads the selection at tap time, so the subject is the chosen type, a space, then the
        // fixed subject string.
        findViewById(R.id.btnDone).setOnClickListener(view -> {
            AppUtil.sendEmail(context,
                    spinnerFeedback.getSelectedItem().toString()
                            .concat(" " + context.getString(R.string.about_mail_subject)));
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home item acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
