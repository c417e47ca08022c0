/*
 * Shows one day's punch entry for a task and lets the user create, edit or delete it. onCreate
 * reads the row, task and tracker ids from the intent and loads the stored record when a row id is
 * given. It then wires the views, builds the two time pickers and fills the screen. Each picked
 * time is stored as epoch millis on the date decoded from the tracker id, and the in and out times
 * are checked against each other, which enables the punch button and refreshes the duration
 * figures. The punch button inserts a new record or updates the loaded one and then locks the
 * screen; the menu can reopen editing or delete the row.
 */
package com.renrinix.timetracker.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.timetracker.DurationInfo;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import com.renrinix.timetracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DisplayPunchActivity extends AppCompatActivity {

    /**
     * The activity itself, set in onCreate and used for resources, dialogs and the database
     * helper.
     */
    private Context context;
    /**
     * Created in onCreate; every task-config read and every tracker insert, update, delete and
     * load goes through this helper.
     */
    private TimeTrackerDbHelper punchStore;
    /**
     * Each array holds the hour, minute and AM/PM views in that index order, which setTimeViews
     * relies on.
     */
    private TextView[] inTimeViews, outTimeViews;
    private TextView durationView, diffTimeView, extraShortTimeView, addDescView,
            dayState1View, dayState2View, dayState3View, errorMsgView;
    private EditText taskDescInput;
    private Button punchButton;

    private TimePickerDialog inTimePickerDialog, outTimePickerDialog;

    /**
     * Epoch millis of the chosen in and out times on the tracker's date; validateTimes treats -1
     * as unset, and records for day states other than 301 store -1 for both.
     */
    private long inTimeMillis, outTimeMillis;

    /**
     * rowId stays -1 for a new entry until insertTracker returns an id, and that value then sends
     * the punch button down the update path; dayState holds 301, 302 or 303.
     */
    private int rowId, taskId, trackerId, dayState;
    private int normalColor, selectedColor;

    /**
     * Null for a new entry until loadPunchData creates an empty record; otherwise the record
     * loaded in onCreate. The punch button fills this object and saves it.
     */
    private TrackerRecord punchData;
    private LinearLayout inTimeLayout, outTimeLayout;

    /**
     * Year, zero-based month and day of month, decoded once in initViews and used for every
     * Calendar this screen builds.
     */
    private int[] dateValues;

    /**
     * Runs after either picker sets a time. It hides the difference block first and decides only
     * when both times are set: an in time later than the out time shows the error and disables and
     * dims the button. Equal times count as valid.
     */
    private void validateTimes() {
        findViewById(R.id.layoutDiffNOffset).setVisibility(View.GONE);
        if(inTimeMillis != -1 && outTimeMillis != -1) {
            if (inTimeMillis > outTimeMillis) {
                errorMsgView.setText(context.getResources().getString(R.string.outtime_error));
                errorMsgView.setVisibility(View.VISIBLE);

                punchButton.setEnabled(false);
                punchButton.setAlpha(0.4f);
            } else {
                findViewById(R.id.layoutDiffNOffset).setVisibility(View.VISIBLE);
                errorMsgView.setVisibility(View.GONE);

                punchButton.setEnabled(true);
                punchButton.setAlpha(1f);

                // Recomputes the duration only on the valid path, so the difference block never
                // shows figures for a reversed pair.
                updateDuration();
            }
        }
    }

    /**
     * Needs trackerId, taskId and punchStore from onCreate, so it must run before initTimePickers,
     * which reads dateValues.
     */
    private void initViews() {
        // Both times start unset, but initTimePickers runs right after this and overwrites them
        // with the current time on the tracker's date.
        inTimeMillis = -1;
        outTimeMillis = -1;

        // trackerId encodes the date as yyyyMMdd; the month is stored zero-based
        dateValues = new int[3];
        // trackerId / 10000 keeps the four year digits, (trackerId % 10000) / 100 keeps the two
        // month digits, and subtracting 1 matches Calendar's zero-based months.
        dateValues[0] = trackerId / 10000;
        dateValues[1] = ((trackerId % 10000) / 100) - 1;
        dateValues[2] = trackerId % 100;

        Log.e("DispPunchAct", "dateValArr[0] : " + dateValues[0] + " -- dateValArr[1] : " + dateValues[1] + " -- dateValArr[2] : " + dateValues[2]);
        normalColor = ContextCompat.getColor(context, R.color.card_text_color);
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
        // A new entry defaults to day state 301 until a day-state view is tapped or a loaded
        // record sets another state.
        dayState = 301;

        inTimeViews = new TextView[3];
        inTimeViews[0] = findViewById(R.id.txtVwInTimeHr);
        inTimeViews[1] = findViewById(R.id.txtVwInTimeMin);
        inTimeViews[2] = findViewById(R.id.txtVwInTimeAmPm);

        outTimeViews = new TextView[3];
        outTimeViews[0] = findViewById(R.id.txtVwOutTimeHr);
        outTimeViews[1] = findViewById(R.id.txtVwOutTimeMin);
        outTimeViews[2] = findViewById(R.id.txtVwOutTimeAmPm);

        durationView = findViewById(R.id.txtVwDuration);
        extraShortTimeView = findViewById(R.id.txtVwExtraShortTime);
        diffTimeView = findViewById(R.id.txtVwDiffTime);

        inTimeLayout = findViewById(R.id.layoutInTime);
        outTimeLayout = findViewById(R.id.layoutOutTime);

        // One listener class dispatches on view id; it holds no state, so a separate instance per
        // view changes nothing.
        inTimeLayout.setOnClickListener(new ClickListener());
        outTimeLayout.setOnClickListener(new ClickListener());

        dayState1View = findViewById(R.id.txtVwDayState1);
        dayState2View = findViewById(R.id.txtVwDayState2);
        dayState3View = findViewById(R.id.txtVwDayState3);

        dayState1View.setOnClickListener(new ClickListener());
        dayState2View.setOnClickListener(new ClickListener());
        dayState3View.setOnClickListener(new ClickListener());

        addDescView = findViewById(R.id.txtVwAddDesc);
        addDescView.setOnClickListener(new ClickListener());

        errorMsgView = findViewById(R.id.txtVwErrorMsg);

        taskDescInput = findViewById(R.id.edtTxtTaskDesc);
        punchButton = findViewById(R.id.btnPunchTime);

        punchButton.setOnClickListener(new ClickListener());

        // The task config supplies the action bar title, and a tracking cycle of -1 hides the
        // second day-state option.
        TaskConfig taskConfig = punchStore.getTaskConfig(taskId);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(taskConfig.getName());
        }

        dayState2View.setVisibility(taskConfig.getTrackingCycle() == -1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reached only from the delete menu item, which is visible only when rowId is set. The
     * positive button deletes that row and closes the screen; the negative button only dismisses.
     */
    private void showDeleteConfirm(String message, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setTitle(context.getString(R.string.alert_title));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        punchStore.deleteTrackerRow(rowId);
                        finish();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.alert_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnPunchTime:
                    // The new-entry path fills every field, including the calendar-derived month,
                    // weekday and week number, and inserts the record. The else path changes only
                    // the fields the user can edit.
                    if(rowId == -1) {
                        // The Calendar keeps the current time of day, which does not affect the
                        // day fields read below. Adding 1 turns the month back to one-based.
                        // WEEK_OF_YEAR follows the device locale's first day of the week.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, dateValues[0]);
                        calendar.set(Calendar.MONTH, dateValues[1]);
                        calendar.set(Calendar.DAY_OF_MONTH, dateValues[2]);

                        int month = calendar.get(Calendar.MONTH) + 1;
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        int weekNo = calendar.get(Calendar.WEEK_OF_YEAR);
                        Log.e("DispPunchAct", "year : " + dateValues[0] + " - month : " + dateValues[1] + " - date : " + dateValues[2]);

                        Log.e("DispPunchAct", "month : " + month + " - weekNo : " + weekNo + " - dayOfWeek : " + dayOfWeek);
                        punchData.setTrackerId(trackerId);
                        punchData.setTaskId(taskId);
                        punchData.setDayState(dayState);
                        // dateString is set by loadPunchData's new-entry branch, the only path
                        // that reaches here with rowId -1.
                        punchData.setDate(dateString);
                        punchData.setMonth(month);
                        punchData.setDayOfWeek(dayOfWeek);
                        punchData.setWeekNo(weekNo);
                        // In and out times are stored only for day state 301; the other states
                        // save -1 for both.
                        punchData.setInTime((dayState == 301) ? inTimeMillis : -1);
                        punchData.setOutTime((dayState == 301) ? outTimeMillis : -1);
                        punchData.setDescription(taskDescInput.getText().toString());

                        rowId = punchStore.insertTracker(punchData);

                        // Mode 2 hides the punch button. The new row id makes a later edit update
                        // this row instead of inserting another.
                        setEditMode(2);
                    } else {
                        // The tracker id, date, month and week fields stay as they were when the
                        // record was loaded or inserted.
                        punchData.setDayState(dayState);
                        punchData.setInTime((dayState == 301) ? inTimeMillis : -1);
                        punchData.setOutTime((dayState == 301) ? outTimeMillis : -1);
                        punchData.setDescription(taskDescInput.getText().toString());

                        punchStore.updateTrackerRow(punchData, rowId);

                        setEditMode(2);
                    }
                    break;

                case R.id.layoutInTime:
                    inTimePickerDialog.show();
                    break;

                case R.id.layoutOutTime:
                    outTimePickerDialog.show();
                    break;

                // Tapping the add-description view replaces it with the text input.
                case R.id.txtVwAddDesc:
                    view.setVisibility(View.GONE);
                    taskDescInput.setVisibility(View.VISIBLE);
                    break;

                case R.id.txtVwDayState1:
                    setDayState(301);
                    break;

                case R.id.txtVwDayState2:
                    setDayState(302);
                    break;

                case R.id.txtVwDayState3:
                    setDayState(303);
                    break;
            }
        }
    }

    /**
     * Reads the task's configured duration on every call. A duration of -1 means there is no
     * target to compare against, so only the total is shown and the difference row is hidden.
     */
    private void updateDuration() {
        int duration = punchStore.getTaskConfig(taskId).getDuration();

        DurationInfo durationInfo =
                AppUtil.summarizeSession(duration, inTimeMillis, outTimeMillis);

        durationView.setText(durationInfo.getTotalDuration());

        if(duration != -1) {
            extraShortTimeView.setText(durationInfo.getDifferenceLabel());
            diffTimeView.setText(durationInfo.getDifferenceDuration());
            findViewById(R.id.layoutDiff).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutDiff).setVisibility(View.GONE);
        }
    }

    // mode 0: everything editable, 1: only out time and description, 2: read-only
    private void setEditMode(int mode) {
        inTimeLayout.setEnabled(mode == 0);
        dayState1View.setEnabled(mode == 0);
        dayState2View.setEnabled(mode == 0);
        dayState3View.setEnabled(mode == 0);
        outTimeLayout.setEnabled(mode < 2);
        addDescView.setEnabled(mode < 2);
        taskDescInput.setEnabled(mode < 2);

        // Mode 2 hides the button, so nothing can be saved until the Edit menu item calls
        // setEditMode(0).
        punchButton.setVisibility(mode >= 2 ? View.GONE : View.VISIBLE);

        inTimeLayout.setAlpha(mode == 0 ? 1f : 0.4f);
        dayState1View.setAlpha(mode == 0 ? 1f : 0.4f);
        dayState2View.setAlpha(mode == 0 ? 1f : 0.4f);
        dayState3View.setAlpha(mode == 0 ? 1f : 0.4f);
        outTimeLayout.setAlpha(mode < 2 ? 1f : 0.4f);
        addDescView.setAlpha(mode < 2 ? 1f : 0.4f);
        taskDescInput.setAlpha(mode >= 2 ? 0.4f : 1f);
    }

    /**
     * Both pickers open at the current hour and minute in 12-hour display (the last argument is
     * false). Each listener redraws its three views, stores millis for the picked time on the
     * tracker's date and re-validates, so this must run after initViews has filled dateValues.
     */
    private void initTimePickers() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        inTimeMillis = toTimeMillis(dateValues[0], dateValues[1], dateValues[2], hour, minute);
        outTimeMillis = toTimeMillis(dateValues[0], dateValues[1], dateValues[2], hour, minute);

        inTimePickerDialog = new TimePickerDialog(
                context, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMin) {
                        // Hours 12 to 23 are PM. setTimeViews then turns the raw 0-23 hour into
                        // 12-hour text.
                        String ampm = (selectedHour >= 12) ? "PM" : "AM";

                        String[] time = new String[3];
                        time[0] = String.valueOf(selectedHour);
                        time[1] = String.valueOf(selectedMin);
                        time[2] = ampm;

                        setTimeViews(time, inTimeViews);
                        inTimeMillis = toTimeMillis(dateValues[0], dateValues[1], dateValues[2], selectedHour, selectedMin);
                        validateTimes();
                    }
                }, hour, minute, false);

        outTimePickerDialog = new TimePickerDialog(
                context, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMin) {
                        String ampm = (selectedHour >= 12) ? "PM" : "AM";

                        String[] time = new String[3];
                        time[0] = String.valueOf(selectedHour);
                        time[1] = String.valueOf(selectedMin);
                        time[2] = ampm;

                        setTimeViews(time, outTimeViews);
                        outTimeMillis = toTimeMillis(dateValues[0], dateValues[1], dateValues[2], selectedHour, selectedMin);
                        validateTimes();
                    }
                }, hour, minute, false);
    }

    /**
     * Formatted date of a new entry, set only in loadPunchData's new-entry branch and used when
     * inserting.
     */
    String dateString;

    private void loadPunchData() {
        // Pattern HH:mm:a split on colons gives hour 0-23, minute and an AM/PM marker, the three
        // parts setTimeViews indexes; 14:05 gives "14", "05", "PM". Locale.ENGLISH fixes the
        // marker text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:a", Locale.ENGLISH);
        String[] currentTime = dateFormat.format(Calendar.getInstance().getTime()).split(":");

        findViewById(R.id.layoutDiffNOffset).setVisibility(View.GONE);

        // New entry: the date comes from dateValues, both time rows show now, and every field is
        // editable.
        if(punchData == null) {
            Log.e("DispPunchAct", "punchData null");
            punchData = new TrackerRecord();

            dateString = AppUtil.formatDate(dateValues[2], dateValues[1], dateValues[0]);

            ((TextView) findViewById(R.id.txtVwDate)).setText(dateString);
            ((TextView) findViewById(R.id.txtVwDay)).setText(AppUtil.getDayNameForDate(dateString));

            setTimeViews(currentTime, inTimeViews);
            setTimeViews(currentTime, outTimeViews);
            setEditMode(0);
        } else {
            Log.e("DispPunchAct", "punchData not null" );

            inTimeMillis = punchData.getInTime();

            String dateText = punchData.getDate();
            ((TextView) findViewById(R.id.txtVwDate)).setText(dateText);
            ((TextView) findViewById(R.id.txtVwDay)).setText(AppUtil.getDayNameForDate(dateText));

            // Spaces become colons before the split, so the formatted time also yields the parts
            // setTimeViews indexes 0 to 2.
            setTimeViews(AppUtil.formatTime(punchData.getInTime()).replaceAll(" ", ":").split(":"), inTimeViews);
            setDayState(punchData.getDayState());

            if(!punchData.getDescription().equals("")) {
                taskDescInput.setVisibility(View.VISIBLE);
                addDescView.setVisibility(View.GONE);
                taskDescInput.setText(punchData.getDescription());
            }

            // An out time of -1 marks an open punch. The out row shows now, and day state 301
            // opens in mode 1 so only the out time and description can change; the other states
            // open read-only.
            if(punchData.getOutTime() == -1) {
                setTimeViews(currentTime, outTimeViews);
                setEditMode(punchData.getDayState() == 301 ? 1 : 2);
            } else {
                // A completed punch opens read-only and hides an empty description block. Both
                // millis fields are loaded so updateDuration has the pair.
                setTimeViews(
                        AppUtil.formatTime(punchData.getOutTime()).replaceAll(" ", ":").split(":"), outTimeViews);
                setEditMode(2);

                if(punchData.getDescription() == null || punchData.getDescription().equals("")) {
                    findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
                }

                inTimeMillis = punchData.getInTime();
                outTimeMillis = punchData.getOutTime();

                findViewById(R.id.layoutDiffNOffset).setVisibility(View.VISIBLE);

                updateDuration();
            }

            // Records in states other than 301 store an in time of -1, so the in row is redrawn
            // with the current time.
            if(punchData.getDayState() != 301) {
                setTimeViews(currentTime, inTimeViews);
            }
        }
    }

    // day states: 301, 302 and 303 map to the three day-state views
    private void setDayState(int dayState) {
        // Resets all three views to the normal colour and then highlights the matching one. Any
        // other value is still stored, but no view is highlighted.
        this.dayState = dayState;
        dayState1View.setTextColor(normalColor);
        dayState2View.setTextColor(normalColor);
        dayState3View.setTextColor(normalColor);
        switch (dayState) {
            case 301:
                dayState1View.setTextColor(selectedColor);
                break;

            case 302:
                dayState2View.setTextColor(selectedColor);
                break;

            case 303:
                dayState3View.setTextColor(selectedColor);
                break;
        }
    }

    /**
     * Converts a 0-23 hour to two-digit 12-hour text. 15 gives "03" and 11 gives "11". Both 0 and
     * 12 give "12".
     */
    private String formatHour(int selectedHour) {
        int remainder = selectedHour % 12;
        if(remainder == 0) {
            return "12";
        } else if(remainder < 10) {
            return "0" + remainder;
        } else {
            return String.valueOf(remainder);
        }
    }

    /**
     * Pads the minute to two digits: 7 gives "07", and 42 is returned as is.
     */
    private String padMinutes(int selectedMin) {
        if(selectedMin == 0) {
            return "00";
        } else if(selectedMin < 10) {
            return "0" + String.valueOf(selectedMin);
        } else {
            return String.valueOf(selectedMin);
        }
    }

    /**
     * Builds epoch millis in the default time zone at minute precision. Zeroing seconds and
     * milliseconds makes two picks of the same minute compare equal. The month is zero-based.
     */
    private long toTimeMillis(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Overwrites time[0] and time[1] of the passed array with formatted text. time[0] must parse
     * as an hour and time[1] as a minute; {"14", "5", "PM"} shows "02", "05", "PM".
     */
    private void setTimeViews(String[] time, TextView[] timeViewArr) {
        int hour = Integer.parseInt(time[0]);
        int min = Integer.parseInt(time[1]);

        time[0] = formatHour(hour);
        time[1] = padMinutes(min);

        timeViewArr[0].setText(time[0]);
        timeViewArr[1].setText(time[1]);
        timeViewArr[2].setText(time[2]);
    }

    /**
     * Order matters: the ids, punchStore and punchData must exist before initViews, the pickers
     * need dateValues, and loadPunchData needs both the views and the time fields. Missing extras
     * default to -1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_punch);

        context = this;

        Intent intent = getIntent();

        rowId = intent.getIntExtra("RowId", -1);
        taskId = intent.getIntExtra("TaskId", -1);
        trackerId = intent.getIntExtra("TrackerId", -1);

        Log.e("DispPunchAct", "rowId : " + rowId + " -- taskId : " + taskId + " -- trackerId : " + trackerId);

        punchStore = new TimeTrackerDbHelper(context);
        // A record is loaded only when a row id is given; null tells loadPunchData and the punch
        // button that this is a new entry.
        punchData = (rowId == -1) ? null : punchStore.getTracker(trackerId, rowId);

        initViews();
        initTimePickers();
        loadPunchData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        // Hides the item at index 1 for a new entry, since there is no row yet.
        menu.getItem(1).setVisible(rowId != -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menuEdit:
                // Unlocks all fields, including the in time and day state. The punch button then
                // saves through whichever branch rowId selects.
                setEditMode(0);
                break;

            case R.id.menuDelete:
                showDeleteConfirm(
                        context.getString(R.string.deletepunch_msg),
                        context.getString(R.string.alert_delete));
        }

        return super.onOptionsItemSelected(item);
    }
}
