package com.renrinix.timetracker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;

import java.lang.reflect.Field;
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
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        return new TimeTrackerDbHelper(context).insertTaskConfig(task);
    }

    /** Sets a shown time picker to hour:minute and presses Set, as a user does. */
    public static void setTime(TimePickerDialog picker, int hour, int minute) {
        TimePicker wheel = picker.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // The hour goes last, since the spinner wheels may carry a minute change into the hour, and
        // Set is pressed before the looper runs their pending scroll animations.
        wheel.setMinute(minute);
        wheel.setHour(hour);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
    }
}
