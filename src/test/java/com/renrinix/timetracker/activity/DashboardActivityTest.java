/*
 * Exercises the dashboard end to end. Tasks and punches are seeded through TestSupport and
 * TimeTrackerDbHelper, then the activity is built through its full create-start-resume setup.
 * Clicks on the add button, list rows and dialogs are each followed by idle(), so posted work has
 * run before assertions read views, the database or the latest dialog from ShadowDialog. The tests
 * cover which task the punch-in dialog preselects (pinned, first open, or none at all), out-time
 * validation, read-only viewing of a finished task's punch, and where each drawer and toolbar item
 * leads.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renrinix.timetracker.TestSupport.idle;
import static com.renrinix.timetracker.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.prefs.AppPreferences;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Refetched for each test after the state reset, so seeding helpers, preferences and
     * activities all use the same context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the time picker behind a time layout of the punch dialog and sets hour:minute. */
    private static void pickTime(Dialog punchDialog, int layoutId, int hour, int minute) {
        // The click opens a TimePickerDialog; idling first lets it show, so getLatestDialog
        // returns the picker rather than the punch dialog.
        punchDialog.findViewById(layoutId).performClick();
        idle();
        TestSupport.setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), hour, minute);
        // The second idle lets the time-set callback refresh the punch dialog's labels, error text
        // and button state before the caller checks them.
        idle();
    }

    @Test
    public void punchInThenPunchOutThroughTheDialog() {
        // Gym is added first, so Office being preselected below shows that the pin outranks
        // insertion order.
        TestSupport.addTask(app, "Gym", 60, "1,7", -1, AppUtil.getTodayKey());
        // addTask returns the new task id, which is used for pinning and for matching the stored
        // record.
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        AppPreferences.getInstance(app).setPinTaskId(office);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(AppUtil.getCurrentDateString(),
                ((TextView) activity.findViewById(R.id.txtVwCurrentDate)).getText().toString());

        activity.findViewById(R.id.fabAddItemPunch).performClick();
        idle();
        Dialog punchIn = ShadowDialog.getLatestDialog();
        assertEquals("Office", ((Spinner) punchIn.findViewById(R.id.spnrTaskName)).getSelectedItem());
        // Only the in-time is set at punch-in, here 09:00.
        pickTime(punchIn, R.id.layoutInTime, 9, 0);
        punchIn.findViewById(R.id.btnPunchTime).performClick();
        idle();

        // Today's records are fetched by today's date key; one record with an out time of -1 means
        // punched in but not yet out.
        ArrayList<TrackerRecord> stored = new TimeTrackerDbHelper(app).getTrackersByTrackerId(AppUtil.getTodayKey());
        assertEquals(1, stored.size());
        assertEquals(office, stored.get(0).getTaskId());
        assertEquals(-1, stored.get(0).getOutTime());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView has no child rows until it is measured and laid out; a 1080x1920 box is
        // enough to bind the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("09:00 AM", text(list.getChildAt(0), R.id.txtVwInTime));
        // While a punch is open, its row hides the out-time section.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutOutTime).getVisibility());

        // Tapping an open row reopens the punch dialog to punch out, rather than starting another
        // screen.
        list.getChildAt(0).findViewById(R.id.punchRootLayout).performClick();
        idle();
        Dialog punchOut = ShadowDialog.getLatestDialog();
        // An out-time of 08:30 is before the 09:00 in-time, so the dialog shows outtime_error and
        // disables the punch button.
        pickTime(punchOut, R.id.layoutOutTime, 8, 30);
        TextView error = punchOut.findViewById(R.id.txtVwErrorMsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.outtime_error), error.getText().toString());
        assertFalse(punchOut.findViewById(R.id.btnPunchTime).isEnabled());

        // An out-time of 10:00 is after the in-time, which clears the error and re-enables
        // punching.
        pickTime(punchOut, R.id.layoutOutTime, 10, 0);
        assertTrue(punchOut.findViewById(R.id.btnPunchTime).isEnabled());
        punchOut.findViewById(R.id.btnPunchTime).performClick();
        idle();
        // The list is laid out again so the refreshed row is rebound with its out time.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("10:00 AM", text(list.getChildAt(0), R.id.txtVwOutTime));
        // 09:00 to 10:00 gives 60 minutes against Office's 480, leaving 420 minutes short. That
        // shortfall is shown as "7 hours 0 mins" under the Short Time label.
        assertEquals("1 hour 0 mins", text(list.getChildAt(0), R.id.txtVwDuration));
        assertEquals("Short Time : ", text(list.getChildAt(0), R.id.txtVwExtraShortTime));
        assertEquals("7 hours 0 mins", text(list.getChildAt(0), R.id.txtVwDiffTime));
    }

    @Test
    public void withNoTaskTheAddButtonOffersToCreateOne() {
        // With no task seeded, the empty-state layout is visible.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoTask).getVisibility());

        // Instead of a dialog, the add button shows a snackbar whose action opens
        // ConfigurationActivity.
        activity.findViewById(R.id.fabAddItemPunch).performClick();
        idle();
        TextView action = activity.findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.create_task), action.getText().toString());
        action.performClick();
        idle();
        assertEquals(ConfigurationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOnlyFinishedTasksTheAddButtonSaysSo() {
        int task = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        // Marking the only task finished leaves nothing to punch into, so the snackbar shows
        // noopentask_msg instead.
        new TimeTrackerDbHelper(app).updateTrackingState(task, true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        activity.findViewById(R.id.fabAddItemPunch).performClick();
        idle();
        assertEquals(app.getString(R.string.noopentask_msg),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // Passes if no dialog was ever made or the latest one is not showing; either way, no
        // punch-in dialog is open.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFinishedPinnedTaskLeavesTheAddButtonToTheFirstOpenTask() {
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        int gym = TestSupport.addTask(app, "Gym", 60, "1,7", -1, AppUtil.getTodayKey());
        AppPreferences.getInstance(app).setPinTaskId(office);
        // The pinned Office is finished, so preselection falls back to Gym, the first task still
        // open.
        new TimeTrackerDbHelper(app).updateTrackingState(office, true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        activity.findViewById(R.id.fabAddItemPunch).performClick();
        idle();
        Dialog punchIn = ShadowDialog.getLatestDialog();
        assertEquals("Gym", ((Spinner) punchIn.findViewById(R.id.spnrTaskName)).getSelectedItem());
        // Punching with the default time stores a record for Gym, which shows the spinner choice
        // reaches the database.
        punchIn.findViewById(R.id.btnPunchTime).performClick();
        idle();
        assertEquals(gym, new TimeTrackerDbHelper(app).getTrackersByTrackerId(AppUtil.getTodayKey()).get(0).getTaskId());
    }

    @Test
    public void todaysPunchOfAFinishedTaskOpensReadOnlyWithItsOwnTask() {
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        int gym = TestSupport.addTask(app, "Gym", 60, "1,7", -1, AppUtil.getTodayKey());
        Calendar today = Calendar.getInstance();
        // A short closed punch at the start of today gives the list a single row, owned by Office.
        TestSupport.punch(app, office, today, TestSupport.at(today, 0, 0), TestSupport.at(today, 0, 1));
        TimeTrackerDbHelper db = new TimeTrackerDbHelper(app);
        // First with Gym still open, then with every task finished.
        for (int finished : new int[] {office, gym}) {
            // The loop is cumulative: the first pass finishes Office only, and the second finishes
            // Gym as well. Each pass builds a fresh activity so the list reflects the new state.
            db.updateTrackingState(finished, true);
            DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).findViewById(R.id.punchRootLayout).performClick();
            idle();
            Dialog view = ShadowDialog.getLatestDialog();
            Spinner task = view.findViewById(R.id.spnrTaskName);
            // The read-only dialog shows the punch's own task even when that task is finished. Its
            // spinner is disabled and the punch button is gone.
            assertEquals("Office", task.getSelectedItem());
            assertFalse(task.isEnabled());
            assertEquals(View.GONE, view.findViewById(R.id.btnPunchTime).getVisibility());
        }
    }

    @Test
    public void drawerAndToolbarItemsOpenTheirScreens() {
        TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // performIdentifierAction runs the navigation listener for an item without opening the
        // drawer.
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // items and screens are parallel arrays, so index i of one must match index i of the
        // other; Help, for example, leads to ConfigurationHintActivity.
        int[] items = {R.id.item_time_sheet, R.id.item_confgure_app, R.id.item_backup, R.id.item_recover,
                R.id.item_feedback, R.id.item_more_apps, R.id.item_help, R.id.item_about_us};
        Class<?>[] screens = {TimeSheetActivity.class, ConfigurationActivity.class, BackupDatabaseActivity.class,
                RecoverDatabaseActivity.class, FeedbackActivity.class, OurAppsActivity.class,
                ConfigurationHintActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            // getNextStartedActivity removes the intent it returns, so each assertion sees only
            // the launch from its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(activity).clickMenuItem(R.id.menuTimeSheet);
        assertEquals(TimeSheetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.performIdentifierAction(R.id.item_time_graph, 0);
        // The time graph item starts no screen and only shows a toast.
        assertEquals("Time Graph Feature coming soon", ShadowToast.getTextOfLatestToast());

        // Sharing starts a chooser whose EXTRA_INTENT carries the actual share intent.
        drawer.performIdentifierAction(R.id.item_share_app, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared image travels as a content URI under the authority checked below, not as a
        // file path.
        Uri poster = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", poster.getScheme());
        assertEquals("com.example.timetracker", poster.getAuthority());

        // Rate Us views a market URI for the app's package.
        drawer.performIdentifierAction(R.id.item_rate_us, 0);
        assertEquals("market://details?id=com.renrinix.timetracker",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
