/*
 * Drives the time sheet over one Office task created twenty days ago, with punches seeded per
 * test. Each range button rebuilds a RecyclerView with one row per day from the range start to
 * today, newest first. Tests lay the list out in a tall box so every row is bound, then compare
 * the row count with AppUtil.buildDateMap over the same bounds. Custom ranges are picked through
 * DatePickerDialogs. An empty row opens DisplayPunchActivity to add a punch, and resuming the
 * sheet reloads what was saved.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renrinix.timetracker.TestSupport.at;
import static com.renrinix.timetracker.TestSupport.daysAgo;
import static com.renrinix.timetracker.TestSupport.idle;
import static com.renrinix.timetracker.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeSheetActivityTest {

    /**
     * Day numbers follow Calendar.DAY_OF_WEEK, where Sunday is 1, so these are Monday to Friday.
     * Rows for other days show week_off instead of punch_not_found.
     */
    private static final String WORKING_DAYS = "2,3,4,5,6";

    private Application app;
    /**
     * Id of the task seeded in setUp, used by every punch the tests add.
     */
    private int task;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        task = TestSupport.addTask(app, "Office", 480, WORKING_DAYS, 101, AppUtil.getDateKey(daysAgo(20)));
    }

    private static RecyclerView laidOutList(TimeSheetActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // A height of 10000 lays out every row of even a month-long range. With a shorter box,
        // only the visible rows would exist as children and getChildAt would return null.
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /**
     * updateDate sets the picker, and onClick with BUTTON_POSITIVE fires the date-set callback as
     * if OK were tapped. dismiss then closes the dialog, and idling lets the list reload.
     */
    private static void pickDate(TimeSheetActivity activity, int layoutId, Calendar day) {
        activity.findViewById(layoutId).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
        idle();
    }

    @Test
    public void rangesListEveryDayNewestFirstWithTheTotal() {
        Calendar yesterday = daysAgo(1);
        TestSupport.punch(app, task, yesterday, at(yesterday, 9, 0), at(yesterday, 18, 0));
        TimeSheetActivity activity = Robolectric.buildActivity(TimeSheetActivity.class).setup().get();
        idle();

        // The task's cycle is weekly, so the sheet opens on the current week; month and all load too.
        Calendar weekStart = Calendar.getInstance();
        // Week start follows the default locale's first day of the week.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        int[] rangeIds = {R.id.layoutRangeCurrent, R.id.layoutRangeWeek, R.id.layoutRangeMonth, R.id.layoutRangeAll};
        // Both the current and week ranges start at week start. The month range starts at the
        // first of the month, but never before the task's creation day. Dividing the date key by
        // 100, multiplying back and adding 1 turns a key ending in 17 into the same key ending in
        // 01. The all range starts at task creation.
        int[] firstDays = {AppUtil.getDateKey(weekStart), AppUtil.getDateKey(weekStart),
                Math.max(AppUtil.getTodayKey() / 100 * 100 + 1, AppUtil.getDateKey(daysAgo(20))), AppUtil.getDateKey(daysAgo(20))};
        for (int i = 0; i < rangeIds.length; i++) {
            activity.findViewById(rangeIds[i]).performClick();
            RecyclerView list = laidOutList(activity);
            int rows = list.getAdapter().getItemCount();
            // The row count must equal the number of days buildDateMap returns for the same
            // bounds.
            assertEquals(AppUtil.buildDateMap(firstDays[i], AppUtil.getTodayKey()).size(), rows);
            // Newest first, so row 0 is always today.
            assertEquals(AppUtil.getCurrentDateString(), text(list.getChildAt(0), R.id.txtVwDate));
        }

        // Custom: from three days ago to today, one row a day, newest first.
        activity.findViewById(R.id.layoutRangeCustom).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDateRange).getVisibility());
        // Only the start is picked, and the end stays today, so three days ago through today gives
        // four rows.
        pickDate(activity, R.id.layoutStartDate, daysAgo(3));
        RecyclerView list = laidOutList(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        for (int day = 0; day < 4; day++) {
            Calendar date = daysAgo(day);
            View row = list.getChildAt(day);
            assertEquals(AppUtil.formatDate(date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR)),
                    text(row, R.id.txtVwDate));
            // Yesterday holds the seeded 09:00 to 18:00 punch, which is 9 hours.
            if (day == 1) {
                assertEquals("09:00 AM", text(row, R.id.txtVwInTime));
                assertEquals("9 hours 0 mins", text(row, R.id.txtVwDuration));
            } else {
                // Days without a punch show punch_not_found on working days and week_off on other
                // days.
                boolean working = WORKING_DAYS.contains(String.valueOf(date.get(Calendar.DAY_OF_WEEK)));
                assertEquals(app.getString(working ? R.string.punch_not_found : R.string.week_off), text(row, R.id.txtVwNoData));
            }
        }
        TextView total = activity.findViewById(R.id.txtVwTotalDiff);
        assertEquals(View.VISIBLE, total.getVisibility());
        // Yesterday's 540 minutes against the 480 target give 60 minutes extra. The expected total
        // implies that the empty days add no shortfall.
        assertEquals("Extra Time : 1 hour 0 mins", total.getText().toString());

        // An end before the start is refused and the list stays as it was.
        pickDate(activity, R.id.layoutEndDate, daysAgo(5));
        // An end date five days back lies before the chosen start, so a snackbar shows
        // range_error.
        assertEquals(app.getString(R.string.range_error),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // The list keeps the four rows of the previous range.
        assertEquals(4, laidOutList(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEmptyDayAddsAPunchThatTheSheetThenShows() {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<TimeSheetActivity> controller = Robolectric.buildActivity(TimeSheetActivity.class).setup();
        TimeSheetActivity activity = controller.get();
        activity.findViewById(R.id.layoutRangeCustom).performClick();
        pickDate(activity, R.id.layoutStartDate, daysAgo(2));

        // Row 2 is the oldest day, two days ago, and has no punch, so tapping it opens
        // DisplayPunchActivity for a new punch.
        laidOutList(activity).getChildAt(2).findViewById(R.id.punchRootLayout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayPunchActivity.class.getName(), detail.getComponent().getClassName());
        // TrackerId carries that day's date key; the default of 0 would mean the extra was
        // missing.
        assertEquals(AppUtil.getDateKey(daysAgo(2)), detail.getIntExtra("TrackerId", 0));

        DisplayPunchActivity punch = Robolectric.buildActivity(DisplayPunchActivity.class, detail).setup().get();
        assertEquals("Office", punch.getSupportActionBar().getTitle().toString());
        // An unsaved punch offers no Delete.
        assertFalse(shadowOf(punch).getOptionsMenu().findItem(R.id.menuDelete).isVisible());
        punch.findViewById(R.id.layoutInTime).performClick();
        TestSupport.setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 9, 0);
        punch.findViewById(R.id.layoutOutTime).performClick();
        TestSupport.setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 17, 30);
        // 09:00 to 17:30 is 510 minutes, 30 above the 480 target. So the labels read Extra Time
        // and "30 mins".
        assertEquals("8 hours 30 mins", ((TextView) punch.findViewById(R.id.txtVwDuration)).getText().toString());
        assertEquals("Extra Time : ", ((TextView) punch.findViewById(R.id.txtVwExtraShortTime)).getText().toString());
        assertEquals("30 mins", ((TextView) punch.findViewById(R.id.txtVwDiffTime)).getText().toString());
        punch.findViewById(R.id.btnPunchTime).performClick();
        // Saving hides the punch button, returning the screen to read-only.
        assertEquals(View.GONE, punch.findViewById(R.id.btnPunchTime).getVisibility());
        // Editing the punch just added updates it instead of adding a second one.
        shadowOf(punch).clickMenuItem(R.id.menuEdit);
        punch.findViewById(R.id.layoutOutTime).performClick();
        TestSupport.setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 18, 0);
        // The later 18:00 out-time is saved over the same record, so the sheet still shows a
        // single punch for that day.
        punch.findViewById(R.id.btnPunchTime).performClick();

        // Pausing and resuming makes the sheet reload from the database.
        controller.pause().resume();
        // Still three rows, one per day, with no second punch added.
        assertEquals(3, laidOutList(activity).getAdapter().getItemCount());
        View row = laidOutList(activity).getChildAt(2);
        assertEquals("09:00 AM", text(row, R.id.txtVwInTime));
        assertEquals("06:00 PM", text(row, R.id.txtVwOutTime));
        assertTrue(activity.findViewById(R.id.txtVwTotalDiff).isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedFromAnOpenPunchStillShowsTheNextPunchsDuration() {
        Calendar yesterday = daysAgo(1);
        // An open punch today (out time -1) and a closed one yesterday; under the all range, row 0
        // is today and row 1 is yesterday.
        TestSupport.punch(app, task, Calendar.getInstance(), System.currentTimeMillis(), -1);
        TestSupport.punch(app, task, yesterday, at(yesterday, 9, 0), at(yesterday, 18, 0));
        TimeSheetActivity activity = Robolectric.buildActivity(TimeSheetActivity.class).setup().get();
        activity.findViewById(R.id.layoutRangeAll).performClick();
        RecyclerView list = laidOutList(activity);
        // A raw Adapter type lets bindViewHolder take the generic holder, which is why unchecked
        // warnings are suppressed.
        RecyclerView.Adapter adapter = list.getAdapter();

        // Binding one holder twice stands in for RecyclerView recycling a row. The open punch
        // hides the duration layout, so rebinding it to a closed punch must show that layout
        // again.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.durationTimeLayout).getVisibility());
        // Row 1 is yesterday's 09:00 to 18:00 punch, so the duration must read 9 hours.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.durationTimeLayout).getVisibility());
        assertEquals("9 hours 0 mins", text(holder.itemView, R.id.txtVwDuration));
    }
}
