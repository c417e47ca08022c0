/*
 * Helpers shared by the screen tests: they reset cached process state, write tasks and punches
 * straight into the database, drive a time picker, run the paused main looper and build day-based
 * timestamps. Tests call resetProcessState first in set-up and then seed rows with addTask and
 * punch. The id that addTask returns is what ties a punch to its task.
 */
package com.renrinix.timetracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

/** Shared set-up for the screen tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * AppPreferences and FileProvider keep what they read from the first context for the whole
     * process (preferences, folders), while Robolectric gives every test a new application and
     * data folders: drop both between tests.
     */
    public static void resetProcessState() throws Exception {
        // Reads the private static field by reflection and sets it to null, so nothing cached from
        // an earlier test's context carries over.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static path cache is emptied in place, and the field itself is left as it is.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
    }

    /** Stores an unfinished task with the given duration (minutes), days ("2,3,4") and cycle. */
    public static int addTask(Context context, String name, int duration, String days, int cycle, int configDate) {
        TaskConfig task = new TaskConfig();
        task.setName(name);
        task.setConfigDate(configDate);
        task.setBackgroundState(2);
        task.setDuration(duration);
        task.setTrackingDays(days);
        task.setTrackingCycle(cycle);
        task.setTrackingState(112);
        // Returns the id the helper gives the inserted row; callers pass it on to punch as the
        // task.
        return new TimeTrackerDbHelper(context).insertTaskConfig(task);
    }

    /** Sets a shown time picker to hour:minute and presses Set, as a user does. */
    public static void setTime(TimePickerDialog picker, int hour, int minute) {
        // The wheel is found through the platform's own "timePicker" id in the android package.
        TimePicker wheel = picker.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // The hour goes last, since the spinner wheels may carry a minute change into the hour, and
        // Set is pressed before the looper runs their pending scroll animations.
        wheel.setMinute(minute);
        wheel.setHour(hour);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
    }

    /** Runs what the paused main looper has queued. */
    public static void idle() {
        // In paused looper mode, posted work stays queued until idled; without this, listeners and
        // UI updates posted by clicks would never run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Calendar daysAgo(int days) {
        // The current time of day is kept; at() sets the clock fields afterwards. daysAgo(0) is
        // today and daysAgo(1) is yesterday, even across a month end.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    public static long at(Calendar day, int hour, int minute) {
        // Works on a clone so the caller's Calendar stays unchanged; seconds and milliseconds are
        // zeroed, so at(day, 9, 0) is exactly 9:00:00.000 on that day.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Stores a present-day punch of the task on the given day, as the dashboard does. */
    public static int punch(Context context, int task, Calendar day, long in, long out) {
        TrackerRecord record = new TrackerRecord();
        // The tracker id is the day's date key, so every punch on the same day shares it.
        record.setTrackerId(AppUtil.getDateKey(day));
        record.setTaskId(task);
        record.setDayState(301);
        // Calendar.MONTH is zero-based: formatDate takes it as it is, while setMonth adds 1 so the
        // stored month runs from 1 to 12.
        record.setDate(AppUtil.formatDate(day.get(Calendar.DATE), day.get(Calendar.MONTH), day.get(Calendar.YEAR)));
        record.setMonth(day.get(Calendar.MONTH) + 1);
        record.setDayOfWeek(day.get(Calendar.DAY_OF_WEEK));
        record.setWeekNo(day.get(Calendar.WEEK_OF_YEAR));
        record.setInTime(in);
        record.setOutTime(out);
        record.setDescription("");
        return new TimeTrackerDbHelper(context).insertTracker(record);
    }
}
