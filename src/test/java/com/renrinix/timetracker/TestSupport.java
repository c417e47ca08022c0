package com.renrinix.timetracker;

import android.content.Context;

import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;

import java.lang.reflect.Field;

/** Shared set-up for the screen tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * AppPreferences keeps the SharedPreferences of the first context it saw for the whole process,
     * while Robolectric gives every test a new application: drop the singleton between tests.
     */
    public static void resetPreferences() throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
