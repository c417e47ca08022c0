/*
 * Shows a dialog for recording or editing one punch entry: an in time, an optional out time, a
 * task from a spinner, one of three day states and an optional description. show() binds the views
 * into fields and picks a mode from the record it gets: 201 new, 202 open without out time, 203
 * finished. It then locks fields to match through updateFieldStates. One shared TimePickerDialog
 * writes picked times into the in or out views by mode and, when an in time is known, rejects an
 * earlier out time. The punch button reports through the RecordListener from setCallback, which
 * must be set before it is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.renrinix.timetracker.R;

import app.listener.RecordListener;
import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PunchTimeDialog {

    private ImageView outTimeIcon;
    private ImageView inTimeIcon;
    private Button punchButton;
    private EditText descriptionInput;
    private Spinner taskSpinner;
    /**
     * Task names keyed by task id; spinner position i maps back to the id at keyAt(i), because the
     * adapter is filled in that same index order.
     */
    private SparseArray<String> taskNames;
    private Dialog dialog;
    private Context context;
    private TextView errorMessage;
    private TextView addDescription;
    private TextView dayState1Text;
    private TextView dayState2Text;
    private TextView dayState3Text;
    private TextView outTimeTab;
    private TextView inTimeTab;
    private LinearLayout outTimeLayout;
    private LinearLayout inTimeLayout;
    private TimePickerDialog timePicker;
    private TextView[] outTimeViews;
    private TextView[] inTimeViews;
    /**
     * Time handed to the callback; starts as the moment show() ran and is replaced whenever the
     * picker reports a time.
     */
    private long selectedTime;
    /**
     * In time of the record being edited, or -1 for a new record, which turns off the
     * out-before-in check in the picker.
     */
    private long inTime;
    /**
     * 201 new record, 202 record still open, 203 record with an out time; decides which views a
     * picked time goes to and which callback the punch button calls.
     */
    private int mode;
    /**
     * One of 301, 302 or 303; sent to the callback only for a new record.
     */
    private int dayState;
    private int selectedColor;
    private int defaultColor;
    private int accentColor;
    /**
     * Row id of the edited record; not used while mode is 201.
     */
    private int recordId;
    private TimeTrackerDbHelper taskRepository;
    private RecordListener callback;

    /**
     * Level 0 leaves in time, day states and task editable with the out tab disabled; level 1
     * freezes those and enables the out tab, out time and description; level 2 also freezes out
     * time and description and removes the punch button. Disabled views are dimmed to alpha 0.4.
     */
    private void updateFieldStates(int type) {
        inTimeLayout.setEnabled(type == 0);
        dayState1Text.setEnabled(type == 0);
        dayState2Text.setEnabled(type == 0);
        dayState3Text.setEnabled(type == 0);
        taskSpinner.setEnabled(type == 0);
        outTimeTab.setEnabled(type != 0);
        outTimeLayout.setEnabled(type < 2);
        addDescription.setEnabled(type < 2);
        descriptionInput.setEnabled(type < 2);
        punchButton.setVisibility(type < 2 ? View.VISIBLE : View.GONE);

        inTimeLayout.setAlpha(type == 0 ? 1F : 0.4F);
        dayState1Text.setAlpha(type == 0 ? 1F : 0.4F);
        dayState2Text.setAlpha(type == 0 ? 1F : 0.4F);
        dayState3Text.setAlpha(type == 0 ? 1F : 0.4F);
        taskSpinner.setAlpha(type == 0 ? 1F : 0.4F);
        outTimeTab.setAlpha(type != 0 ? 1F : 0.4F);
        outTimeLayout.setAlpha(type < 2 ? 1F : 0.4F);
        addDescription.setAlpha(type < 2 ? 1F : 0.4F);
        descriptionInput.setAlpha(type < 2 ? 1F : 0.4F);
    }

    /**
     * The picker opens at the clock time of this call; its listener reads mode and inTime at the
     * moment a time is chosen.
     */
    private void setupTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        timePicker = new TimePickerDialog(context, TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hr, int min) {
                // hr is 0–23, so 12 and later count as PM; showTime then reduces it to 12-hour
                // form, e.g. 14:05 displays as 02, 05, PM.
                String sAmPm = hr >= 12 ? "PM" : "AM";
                // 202: editing a record that has no out time yet
                showTime(new String[]{String.valueOf(hr), String.valueOf(min), sAmPm},
                        mode == 202 ? outTimeViews : inTimeViews);
                selectedTime = toTimeMillis(hr, min);
                // Only edits carry an in time, so a new record accepts any picked time. An equal
                // time passes; the error and disabled button stay until a valid time is picked.
                if (inTime != -1) {
                    if (selectedTime < inTime) {
                        errorMessage.setText(context.getResources().getString(R.string.outtime_error));
                        errorMessage.setVisibility(View.VISIBLE);
                        punchButton.setEnabled(false);
                        punchButton.setAlpha(0.4F);
                    } else {
                        errorMessage.setVisibility(View.GONE);
                        punchButton.setEnabled(true);
                        punchButton.setAlpha(1F);
                    }
                }
            }
        }, hrs, min, false);
    }

    /**
     * All three labels are reset to the default colour before one gets the accent colour, so at
     * most one is highlighted; a value other than 301–303 is stored but highlights none.
     */
    private void selectDayState(int newDayState) {
        dayState = newDayState;
        dayState1Text.setTextColor(defaultColor);
        dayState2Text.setTextColor(defaultColor);
        dayState3Text.setTextColor(defaultColor);
        switch (newDayState) {
            case 301: {
                dayState1Text.setTextColor(accentColor);
                break;
            }
            case 302: {
                dayState2Text.setTextColor(accentColor);
                break;
            }
            case 303: {
                dayState3Text.setTextColor(accentColor);
                break;
            }
        }
    }

    /**
     * The hour is reduced modulo 12 and zero-padded: 13 gives "01", 9 gives "09", and both 0 and
     * 12 give "12".
     */
    private String formatHour(int hr12) {
        hr12 = hr12 % 12;
        if (hr12 == 0) {
            return "12";
        }
        if (hr12 < 10) {
            return "0" + String.valueOf(hr12);
        } else {
            return String.valueOf(hr12);
        }
    }

    private String formatMinute(int min) {
        if (min == 0) {
            return "00";
        }
        if (min < 10) {
            return "0" + String.valueOf(min);
        } else {
            return String.valueOf(min);
        }
    }

    /**
     * Uses today's date with the given clock time and zero seconds, e.g. 9 and 30 give today at
     * 09:30:00.000 local time.
     */
    private long toTimeMillis(int hr24, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hr24);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads values in index order, which for SparseArray is ascending key order; spinner positions
     * rely on this matching keyAt.
     */
    private String[] toStringArray(SparseArray<String> keyValue) {
        String[] arr = new String[keyValue.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = keyValue.get(keyValue.keyAt(i));
        }
        return arr;
    }

    /**
     * Expects hour, minute and AM/PM marker as the first three entries, with the hour allowed in
     * 0–23. The array is rewritten in place with the formatted hour and minute.
     */
    private void showTime(String[] aTime, TextView[] timeVws) {
        int hour12;
        hour12 = Integer.parseInt(aTime[0]);
        int min = Integer.parseInt(aTime[1]);
        aTime[0] = formatHour(hour12);
        aTime[1] = formatMinute(min);
        timeVws[0].setText(aTime[0]);
        timeVws[1].setText(aTime[1]);
        timeVws[2].setText(aTime[2]);
    }

    public void setCallback(RecordListener callback) {
        this.callback = callback;
    }

    /**
     * Builds a fresh dialog and database helper on every call; a null record opens a new entry,
     * any other record opens it for editing.
     */
    public void show(Context context, TrackerRecord trackerRecord, SparseArray<String> taskNames) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_punch_time);

        this.taskNames = taskNames;
        taskRepository = new TimeTrackerDbHelper(context);

        inTime = -1;
        // Punching without opening the picker saves the current time, as the in time of a new
        // record or the out time of an open one.
        selectedTime = System.currentTimeMillis();
        // 24-hour hour, minute and marker joined by colons, e.g. "14:05:PM", so split(":") yields
        // the three parts showTime needs.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:a", Locale.ENGLISH);
        Calendar now = Calendar.getInstance();
        // Primary colour marks the active tab, accent colour the chosen day state, and the card
        // text colour everything unselected.
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        defaultColor = ContextCompat.getColor(context, R.color.card_text_color);
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);

        // Default day state
        dayState = 301;

        String[] aTime = formatter.format(now.getTime()).split(":");

        inTimeViews = new TextView[3];
        inTimeViews[0] = dialog.findViewById(R.id.txtVwInTimeHr);
        inTimeViews[1] = dialog.findViewById(R.id.txtVwInTimeMin);
        inTimeViews[2] = dialog.findViewById(R.id.txtVwInTimeAmPm);

        outTimeViews = new TextView[3];
        outTimeViews[0] = dialog.findViewById(R.id.txtVwOutTimeHr);
        outTimeViews[1] = dialog.findViewById(R.id.txtVwOutTimeMin);
        outTimeViews[2] = dialog.findViewById(R.id.txtVwOutTimeAmPm);

        inTimeLayout = dialog.findViewById(R.id.layoutInTime);
        outTimeLayout = dialog.findViewById(R.id.layoutOutTime);
        // Each view gets its own listener instance, but all of them dispatch on view id and share
        // this dialog's fields.
        inTimeLayout.setOnClickListener(new PunchClickListener());
        outTimeLayout.setOnClickListener(new PunchClickListener());

        inTimeTab = dialog.findViewById(R.id.txtVwTabInTime);
        outTimeTab = dialog.findViewById(R.id.txtVwTabOutTime);
        inTimeTab.setOnClickListener(new PunchClickListener());
        outTimeTab.setOnClickListener(new PunchClickListener());

        dayState1Text = dialog.findViewById(R.id.txtVwDayState1);
        dayState2Text = dialog.findViewById(R.id.txtVwDayState2);
        dayState3Text = dialog.findViewById(R.id.txtVwDayState3);
        dayState1Text.setOnClickListener(new PunchClickListener());
        dayState2Text.setOnClickListener(new PunchClickListener());
        dayState3Text.setOnClickListener(new PunchClickListener());

        addDescription = dialog.findViewById(R.id.txtVwAddDesc);
        addDescription.setOnClickListener(new PunchClickListener());

        errorMessage = dialog.findViewById(R.id.txtVwErrorMsg);
        inTimeIcon = dialog.findViewById(R.id.imgVwTabInTime);
        outTimeIcon = dialog.findViewById(R.id.imgVwTabOutTime);

        descriptionInput = dialog.findViewById(R.id.edtTxtTaskDesc);

        punchButton = dialog.findViewById(R.id.btnPunchTime);
        punchButton.setOnClickListener(new PunchClickListener());
        dialog.findViewById(R.id.imgVwCancel).setOnClickListener(new PunchClickListener());

        taskSpinner = dialog.findViewById(R.id.spnrTaskName);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, toStringArray(taskNames));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskSpinner.setAdapter(adapter);

        taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The second day state is offered only for tasks whose tracking cycle is not -1;
                // the same check runs once below for the initial selection.
                TaskConfig task = taskRepository.getTaskConfig(taskNames.keyAt(taskSpinner.getSelectedItemPosition()));
                dayState2Text.setVisibility(task.getTrackingCycle() != -1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The pinned task is preselected only when it is listed; -1 (no pin) is never a key.
        int pinnedTaskId = AppPreferences.getInstance(context).getPinTaskId();
        if (taskNames.indexOfKey(pinnedTaskId) >= 0) {
            taskSpinner.setSelection(taskNames.indexOfKey(pinnedTaskId));
        }

        // Toggle display of second day_state based on task
        TaskConfig task = taskRepository.getTaskConfig(taskNames.keyAt(taskSpinner.getSelectedItemPosition()));
        dayState2Text.setVisibility(task.getTrackingCycle() != -1 ? View.VISIBLE : View.GONE);

        // Check for editing mode
        if (trackerRecord == null) {
            // New entry: today's date and the current time fill the in-time side, and the out tab
            // stays disabled.
            mode = 201;
            String currentDate = AppUtil.getCurrentDateString();
            TextView txtVwDate = dialog.findViewById(R.id.txtVwDate);
            txtVwDate.setText(currentDate);
            TextView txtVwDay = dialog.findViewById(R.id.txtVwDay);
            txtVwDay.setText(AppUtil.getDayNameForDate(currentDate));

            showTime(aTime, inTimeViews);
            updateFieldStates(0);
        } else {
            // The record's task is selected by the index of its id among the keys.
            taskSpinner.setSelection(taskNames.indexOfKey(trackerRecord.getTaskId()));
            recordId = trackerRecord.getRowId();
            // Setting inTime turns on the picker's out-before-in check.
            inTime = trackerRecord.getInTime();
            String date = trackerRecord.getDate();
            TextView txtVwDate = dialog.findViewById(R.id.txtVwDate);
            txtVwDate.setText(date);
            TextView txtVwDay = dialog.findViewById(R.id.txtVwDay);
            txtVwDay.setText(AppUtil.getDayNameForDate(date));

            String sTime = AppUtil.formatTime(trackerRecord.getInTime());
            // Spaces become colons so the formatted time splits into hour, minute and marker, the
            // same shape the new-entry path gets from its formatter.
            showTime(sTime.replaceAll(" ", ":").split(":"), inTimeViews);

            selectDayState(trackerRecord.getDayState());

            // A stored description is shown in the input in place of the add-description prompt.
            if (!trackerRecord.getDescription().equals("")) {
                descriptionInput.setVisibility(View.VISIBLE);
                addDescription.setVisibility(View.GONE);
                descriptionInput.setText(trackerRecord.getDescription());
            }

            if (trackerRecord.getOutTime() == -1) {
                // Open record: the out views start at the current time. Only day state 301 can be
                // closed with an out time here; other states get level 2, which hides the punch
                // button.
                mode = 202;
                showTime(aTime, outTimeViews);
                updateFieldStates(trackerRecord.getDayState() == 301 ? 1 : 2);

            } else {
                // Finished record: everything is read-only, and the description block is hidden
                // when there is no description.
                mode = 203;
                sTime = AppUtil.formatTime(trackerRecord.getOutTime());
                showTime(sTime.replaceAll(" ", ":").split(":"), outTimeViews);
                updateFieldStates(2);
                if (trackerRecord.getDescription() == null || trackerRecord.getDescription().equals("")) {
                    dialog.findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
                }
            }
        }

        // Built after mode and in time are set; the picker opens at the time of this call.
        setupTimePicker();
        dialog.show();
    }

    /**
     * Dispatches on the clicked view's id: cancel, punch, the two time areas, the two tabs, the
     * three day states and the add-description prompt.
     */
    private class PunchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgVwCancel: {
                    dialog.dismiss();
                    break;
                }
                case R.id.btnPunchTime: {
                    // A new record reports task id, time, day state and description through
                    // onRecordSaved. An edit reports only row id, time and description through
                    // onRecordUpdated.
                    if (mode == 201) {
                        // The task id is the key at the spinner position, matching how the adapter
                        // was filled.
                        callback.onRecordSaved(taskNames.keyAt(taskSpinner.getSelectedItemPosition()),
                                selectedTime, dayState, descriptionInput.getText().toString().trim());
                    } else {
                        callback.onRecordUpdated(recordId, selectedTime, descriptionInput.getText().toString().trim());
                    }
                    dialog.dismiss();
                    break;
                }
                // Both time areas open the same picker; which views receive the result depends on
                // mode, not on the area pressed.
                case R.id.layoutInTime: {
                    timePicker.show();
                    break;
                }
                case R.id.layoutOutTime: {
                    timePicker.show();
                    break;
                }
                case R.id.txtVwTabInTime: {
                    // INVISIBLE rather than GONE keeps the hidden time area's space, so the layout
                    // does not shift between tabs.
                    inTimeLayout.setVisibility(View.VISIBLE);
                    outTimeLayout.setVisibility(View.INVISIBLE);
                    inTimeTab.setTextColor(selectedColor);
                    outTimeTab.setTextColor(defaultColor);
                    inTimeIcon.setVisibility(View.VISIBLE);
                    outTimeIcon.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.txtVwTabOutTime: {
                    inTimeLayout.setVisibility(View.INVISIBLE);
                    outTimeLayout.setVisibility(View.VISIBLE);
                    inTimeTab.setTextColor(defaultColor);
                    outTimeTab.setTextColor(selectedColor);
                    inTimeIcon.setVisibility(View.INVISIBLE);
                    outTimeIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.txtVwDayState1: {
                    selectDayState(301);
                    break;
                }
                case R.id.txtVwDayState2: {
                    selectDayState(302);
                    break;
                }
                case R.id.txtVwDayState3: {
                    selectDayState(303);
                    break;
                }
                case R.id.txtVwAddDesc: {
                    // The prompt hides itself and reveals the input; nothing here shows the prompt
                    // again.
                    v.setVisibility(View.GONE);
                    descriptionInput.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

}
