/*
 * Opens one stored past punch directly in DisplayPunchActivity, passing the RowId, TaskId and
 * TrackerId extras. The test then walks through its modes. The punch first shows read-only with
 * its computed duration. Edit enables the time fields and the punch button. Delete asks for
 * confirmation, and its positive button removes the record and finishes the activity.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.timetracker.TimeTrackerDbHelper;
import app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DisplayPunchActivityTest {

    @Test
    public void storedPunchOpensReadOnlyEditUnlocksDeleteAsksAndRemoves() throws Exception {
        TestSupport.resetProcessState();
        Application app = RuntimeEnvironment.getApplication();
        // The task begins twenty days back, so a punch from four days ago falls after its start.
        int task = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getDateKey(TestSupport.daysAgo(20)));
        Calendar day = TestSupport.daysAgo(4);
        // 08:00 to 15:00 is 420 minutes, which is 60 minutes under the task's 480. Hence the
        // duration reads "7 hours 0 mins" with the Short Time label.
        int rowId = TestSupport.punch(app, task, day,
                TestSupport.at(day, 8, 0), TestSupport.at(day, 15, 0));
        Intent intent = new Intent(app, DisplayPunchActivity.class)
                .putExtra("RowId", rowId).putExtra("TaskId", task).putExtra("TrackerId", AppUtil.getDateKey(day));
        DisplayPunchActivity activity = Robolectric.buildActivity(DisplayPunchActivity.class, intent).setup().get();

        assertEquals("7 hours 0 mins", ((TextView) activity.findViewById(R.id.txtVwDuration)).getText().toString());
        assertEquals("Short Time : ", ((TextView) activity.findViewById(R.id.txtVwExtraShortTime)).getText().toString());
        // Before Edit, the punch button is hidden and the time fields are disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.btnPunchTime).getVisibility());
        assertFalse(activity.findViewById(R.id.layoutInTime).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.menuEdit);
        assertTrue(activity.findViewById(R.id.layoutInTime).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPunchTime).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.deletepunch_msg), shadowOf(confirm).getMessage().toString());
        // The positive button performs the delete; idling lets any posted work finish before the
        // database is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // getTracker returning null for the same key and row id shows the record is gone.
        assertNull(new TimeTrackerDbHelper(app).getTracker(AppUtil.getDateKey(day), rowId));
        assertTrue(activity.isFinishing());
    }
}
