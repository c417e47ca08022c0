/*
 * Robolectric tests of the task configuration screen: a list of task forms, where a blank form is
 * the only row when nothing is saved, plus row menus for finishing, pinning and deleting. Each
 * test resets process state and seeds tasks through TestSupport or the UI. It drives views with
 * clicks, each followed by idle so the posted work runs. It then checks both the database and the
 * rows shown. Rows are reached by laying the RecyclerView out by hand in row().
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrinix.timetracker.TestSupport.idle;
import static com.renrinix.timetracker.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;

import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    /**
     * Sunday-to-Saturday order, so index i is Calendar's day i+1, the number used in tracking-day
     * strings such as "2,3,4,5,6".
     */
    private static final int[] DAYS = {R.id.txtVwDaySun, R.id.txtVwDayMon, R.id.txtVwDayTue,
            R.id.txtVwDayWed, R.id.txtVwDayThu, R.id.txtVwDayFri, R.id.txtVwDaySat};

    private Application app;
    private TimeTrackerDbHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        db = new TimeTrackerDbHelper(app);
    }

    /** Lays the task list out and returns the row at the given position. */
    private static View row(ConfigurationActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs; layout() then places the children in a 1080 by
        // 5000 box, so getChildAt finds the bound rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Opens the row's menu and picks an item, as a tap on it does. */
    private static void pickMenu(View row, int itemId) {
        click(row, R.id.imgVwMoreOptions);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Presses the latest alert's positive button and idles, so the work its handler posts has run
     * before the caller checks.
     */
    private static AlertDialog confirm() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return alert;
    }

    @Test
    public void firstVisitShowsTheHintsOnceAndANewTaskReadsBackAsSaved() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        // The hint screen opens on the first visit with isDispNext set to true.
        Intent hint = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationHintActivity.class.getName(), hint.getComponent().getClassName());
        assertTrue(hint.getBooleanExtra("isDispNext", false));

        // Below, spinner positions 7 and 1 show "8" and "05", which are saved as 8*60+5 = 485
        // minutes.
        View blank = row(activity, 0);
        ((EditText) blank.findViewById(R.id.edtTxtTaskName)).setText("Office");
        ((Spinner) blank.findViewById(R.id.spnrDurationHour)).setSelection(7);
        ((Spinner) blank.findViewById(R.id.spnrDurationMin)).setSelection(1);
        // The form starts with Monday to Friday (2 to 6); toggling Monday off and Saturday on
        // leaves "3,4,5,6,7".
        click(blank, R.id.txtVwDayMon);
        click(blank, R.id.txtVwDaySat);
        // Monthly is saved as tracking cycle 102.
        click(blank, R.id.radioBtnMonthly);
        click(blank, R.id.txtVwConfigDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, saved as the key 20240307.
        picker.getDatePicker().updateDate(2024, 2, 7);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
        click(blank, R.id.imgVwOptionColor);
        View palette = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The fourth swatch is checked below as background state 3.
        click(palette, R.id.imgVwColor4);
        click(palette, R.id.btnSelectColor);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(blank, R.id.saveTask);

        ArrayList<TaskConfig> saved = db.getTaskConfigs();
        assertEquals(1, saved.size());
        TaskConfig task = saved.get(0);
        assertEquals("Office", task.getName());
        assertEquals(20240307, task.getConfigDate());
        assertEquals(8 * 60 + 5, task.getDuration());
        assertEquals("3,4,5,6,7", task.getTrackingDays());
        assertEquals(102, task.getTrackingCycle());
        assertEquals(3, task.getBackgroundState());
        assertEquals(112, task.getTrackingState());
        // Saving the first task also pins it.
        assertEquals(task.getTaskId(), AppPreferences.getInstance(app).getPinTaskId());

        ConfigurationActivity again = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        // No hint screen on the second visit, because the hints are shown only once.
        assertNull(shadowOf(again).getNextStartedActivity());
        View shown = row(again, 0);
        assertEquals("Office", text(shown, R.id.edtTxtTaskName));
        assertEquals("07-Mar-2024", text(shown, R.id.txtVwConfigDate));
        assertEquals("8", ((Spinner) shown.findViewById(R.id.spnrDurationHour)).getSelectedItem());
        assertEquals("05", ((Spinner) shown.findViewById(R.id.spnrDurationMin)).getSelectedItem());
        int white = ContextCompat.getColor(app, R.color.white_color);
        for (int i = 0; i < DAYS.length; i++) {
            // Only the selected days, indices 2 to 6 (Tuesday to Saturday), are drawn in white.
            assertEquals("day " + i, i >= 2, ((TextView) shown.findViewById(DAYS[i])).getCurrentTextColor() == white);
        }
        assertTrue(((RadioButton) shown.findViewById(R.id.radioBtnMonthly)).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePaletteDrawsItsTwelveColoursAndTheTickStandsOutOnEach() {
        int[] swatches = {R.id.imgVwColor1, R.id.imgVwColor2, R.id.imgVwColor3, R.id.imgVwColor4,
                R.id.imgVwColor5, R.id.imgVwColor6, R.id.imgVwColor7, R.id.imgVwColor8,
                R.id.imgVwColor9, R.id.imgVwColor10, R.id.imgVwColor11, R.id.imgVwColor12};
        int[] colours = app.getResources().getIntArray(R.array.fgcolor_array);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        click(row(activity, 0), R.id.imgVwOptionColor);
        ViewGroup palette = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 18dp in pixels: the point this far below a swatch's centre must show the swatch colour,
        // while the centre shows the tick when picked.
        int rim = Math.round(18 * app.getResources().getDisplayMetrics().density);
        for (int picked = 0; picked < swatches.length; picked++) {
            click(palette, swatches[picked]);
            // The decor view is measured and laid out by hand at 300 px wide with free height, so
            // the bitmap below matches its size.
            palette.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            palette.layout(0, 0, 300, palette.getMeasuredHeight());
            Bitmap drawn = Bitmap.createBitmap(300, palette.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            palette.draw(new Canvas(drawn));
            for (int i = 0; i < swatches.length; i++) {
                View swatch = palette.findViewById(swatches[i]);
                Rect at = new Rect(0, 0, swatch.getWidth(), swatch.getHeight());
                palette.offsetDescendantRectToMyCoords(swatch, at);
                // Every swatch keeps its own colour from fgcolor_array below the centre, whether
                // picked or not.
                assertEquals(colours[i], drawn.getPixel(at.centerX(), at.centerY() + rim));
                int centre = drawn.getPixel(at.centerX(), at.centerY());
                // The sum of the channel differences between the centre pixel and the swatch
                // colour ranges from 0 to 765; a sum above 120 counts as a visible tick.
                int contrast = Math.abs(Color.red(centre) - Color.red(colours[i]))
                        + Math.abs(Color.green(centre) - Color.green(colours[i]))
                        + Math.abs(Color.blue(centre) - Color.blue(colours[i]));
                // Only the picked swatch shows a tick, so each pick moves the tick rather than
                // adding another.
                assertEquals("swatch " + (i + 1) + " with swatch " + (picked + 1) + " picked",
                        i == picked, contrast > 120);
            }
        }
    }

    @Test
    public void aTaskWithNoNameOrNoWorkingDayIsRefused() {
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        View blank = row(activity, 0);
        // An empty name puts an error on the name field and stores nothing; getTaskConfigs returns
        // null while no task is saved.
        click(blank, R.id.saveTask);
        assertEquals(app.getString(R.string.task_name_empty),
                ((TextInputLayout) blank.findViewById(R.id.input_layout_task)).getError().toString());
        assertNull(db.getTaskConfigs());

        ((EditText) blank.findViewById(R.id.edtTxtTaskName)).setText("Gym");
        // Indices 1 to 5 toggle Monday to Friday, which are the form's default days, so no day is
        // left.
        for (int i = 1; i < 6; i++) {
            click(blank, DAYS[i]);
        }
        click(blank, R.id.saveTask);
        assertEquals(app.getString(R.string.task_days_none), ShadowToast.getTextOfLatestToast());
        assertNull(db.getTaskConfigs());
        // The refused row stays unsaved, and its save control is still shown.
        assertEquals(View.VISIBLE, blank.findViewById(R.id.saveTask).getVisibility());
    }

    @Test
    public void deletingATaskAsksWithItsPunchCountAndRemovesThemWithIt() {
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        int gym = TestSupport.addTask(app, "Gym", 60, "1,7", -1, AppUtil.getTodayKey());
        // Two punches for Gym and one for Office, so the confirm message must show Gym's count, 2.
        TestSupport.punch(app, gym, Calendar.getInstance(), 1000, -1);
        TestSupport.punch(app, gym, Calendar.getInstance(), 1000, -1);
        TestSupport.punch(app, office, Calendar.getInstance(), 1000, -1);
        AppPreferences.getInstance(app).setPinTaskId(gym);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

        // Row 0 is Gym, the task added later.
        pickMenu(row(activity, 0), R.id.menuTaskDelete);
        AlertDialog alert = confirm();
        assertEquals("2 " + app.getString(R.string.deletetask_msg), shadowOf(alert).getMessage().toString());
        assertNull(db.getTaskConfig(gym));
        assertEquals(0, db.countTrackers(gym));
        assertEquals(1, db.countTrackers(office));
        // Deleting the pinned task moves the pin to the remaining task, Office.
        assertEquals(office, AppPreferences.getInstance(app).getPinTaskId());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void finishAsksButUnfinishDoesNotAndPinAsksBeforeReplacingAnotherPin() {
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, AppUtil.getTodayKey());
        int gym = TestSupport.addTask(app, "Gym", 60, "1,7", -1, AppUtil.getTodayKey());
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setPinTaskId(office);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        // Gym's row is kept and reused for every menu pick below.
        View gymRow = row(activity, 0);

        pickMenu(gymRow, R.id.menuTaskFinish);
        AlertDialog finish = confirm();
        assertEquals(app.getString(R.string.finishtask_msg), shadowOf(finish).getMessage().toString());
        // Confirming finish changes the tracking state from 112 to 111.
        assertEquals(111, db.getTrackingState(gym));
        pickMenu(gymRow, R.id.menuTaskFinish);
        // Unfinishing opens no new dialog: the latest alert is still the finish prompt, and the
        // state goes straight back to 112.
        assertEquals(finish, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(112, db.getTrackingState(gym));

        pickMenu(gymRow, R.id.menuTaskPin);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt names the task that is pinned now, and the pin does not change until the
        // prompt is confirmed.
        assertEquals("Office " + app.getString(R.string.pintask_msg), shadowOf(pin).getMessage().toString());
        assertEquals(office, prefs.getPinTaskId());
        confirm();
        assertEquals(gym, prefs.getPinTaskId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsOnlyItsOwnTaskAndAReloadFreesTheAddButton() {
        TestSupport.addTask(app, "Office", 485, "2,3,4,5,6", 102, AppUtil.getTodayKey());
        // Gym has -1, "" and -1 for duration, days and cycle, while Office has values for all
        // three.
        TestSupport.addTask(app, "Gym", -1, "", -1, AppUtil.getTodayKey());
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        int[] boxes = {R.id.chckBoxDuration, R.id.chckBoxWorkingDays, R.id.chckBoxAttCycle};

        // One holder, rebound as the list recycles it: Gym (no duration, days or cycle), then
        // Office, then the blank row the add button puts on top.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // After binding Gym and then Office, all three boxes must reflect Office alone, with
        // nothing left over from Gym's binding.
        for (int box : boxes) {
            assertTrue(((CheckBox) holder.itemView.findViewById(box)).isChecked());
        }
        controller.get().findViewById(R.id.fabAddItemTask).performClick();
        // Position 0 is now the new blank row.
        adapter.bindViewHolder(holder, 0);
        assertEquals("", text(holder.itemView, R.id.edtTxtTaskName));
        for (int box : boxes) {
            assertTrue(((CheckBox) holder.itemView.findViewById(box)).isChecked());
        }
        // A blank row starts with all three boxes checked and the weekly cycle.
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.radioBtnWeekly)).isChecked());

        // Coming back (from the hints, say) reloads the saved tasks without the unsaved row, and
        // the add button adds one again.
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getItemCount());
        controller.get().findViewById(R.id.fabAddItemTask).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
