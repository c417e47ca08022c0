/*
 * Backs a RecyclerView of task configuration rows, where each row is an inline form for one
 * TaskConfig and a null list entry stands for a new, unsaved task. onBindViewHolder resets the
 * recycled row and wires its listeners. It then either opens the row for editing (new task) or
 * fills it read-only from the stored config. The save button validates the form, writes it through
 * TimeTrackerDbHelper and locks the row again. A per-row popup menu drives edit, delete, finish
 * and pin, with deleting, pinning and finishing routed through a confirmation dialog whose action
 * code selects the database and preference updates. Row state lives in each TaskViewHolder, while
 * the spinner adapters, color tables and a single ColorPicker are shared by all rows.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.timetracker.R;
import com.renrinix.timetracker.activity.ConfigurationActivity;

import app.prefs.AppPreferences;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.util.AppUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {

    /**
     * Made visible by removeTask once the last row has been removed.
     */
    private TextView emptyView;

    /**
     * Parallel color tables read from resources; a row's colorIndex picks the same slot in both,
     * so both need at least as many entries as the twelve swatches of the color dialog.
     */
    private int[] bgColors;
    private int[] fgColors;

    /**
     * Database helper behind the task reads, inserts, updates and deletes made in this adapter.
     */
    private TimeTrackerDbHelper taskDb;
    /**
     * Built once in the constructor and set on each bound row, so all rows share the same hour and
     * minute choices.
     */
    private ArrayAdapter<String> hourAdapter;
    private ArrayAdapter<String> minuteAdapter;

    /**
     * Hour choices 1 to 12; setDurationSpinners searches this array by text to find the position
     * of a saved duration's hours.
     */
    private String[] hours;

    /**
     * Minute choices in steps of five, searched by numeric value when a saved duration is shown.
     */
    private String[] minutes;

    private Context context;
    private View rootView;
    private AppPreferences prefs;
    private ArrayList<TaskConfig> tasks;

    /**
     * One color dialog helper reused for whichever row's color button is tapped; it remembers that
     * row in its holder field.
     */
    private ColorPicker colorPicker;

    /**
     * Keeps the caller's list reference, so addTask and removeTask change the same list object the
     * caller passed in.
     */
    public TaskListAdapter(Context context, View rootView, ArrayList<TaskConfig> tasks, TextView emptyView) {
        this.tasks = tasks;
        this.context = context;
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.taskDb = new TimeTrackerDbHelper(context);
        this.prefs = AppPreferences.getInstance(context);
        this.colorPicker = new ColorPicker();

        // Duration hours initialization
        hours = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        // Durations are stored in minutes and split back over these two arrays, so a duration is
        // shown exactly only when its hours are 1 to 12 and its minutes a multiple of five.
        hourAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, hours);
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Duration minutes initialization
        minutes = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        minuteAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, minutes);
        minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bgColors = context.getResources().getIntArray(R.array.bgcolor_array);
        fgColors = context.getResources().getIntArray(R.array.fgcolor_array);
    }

    // Actions: 101 = pin, 102 = delete with trackers, 103 = delete, 104 = finish.
    private void showConfirmDialog(String message, String buttonText, final int action, final MenuItem menuItem, final TaskViewHolder holder) {
        // Builds a cancelable alert; the chosen action runs only from the positive button, while
        // the negative button and back press just close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setTitle(context.getString(R.string.alert_title));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The id is captured when the dialog opens, whereas the row position used for removal is
        // read when the button is tapped, so the removal uses the row's place in the list at that
        // moment.
        final int taskId = holder.taskId;
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                boolean status = false;
                switch (action) {
                    case 101:
                        // Pinning stores the id in preferences and relabels the menu item that
                        // opened the dialog to its pinned look.
                        prefs.setPinTaskId(taskId);
                        menuItem.setIcon(R.mipmap.ic_menu_pin_hl);
                        menuItem.setTitle(context.getResources().getString(R.string.menu_task_pinned));
                        AppUtil.showSnackbar(rootView, context.getString(R.string.taskpinned_msg));
                        break;
                    // No break here: deleting with trackers first removes the task's trackers and
                    // then falls into the plain task delete below.
                    case 102:
                        taskDb.deleteTrackersByTask(taskId);
                    case 103:
                        taskDb.deleteTaskConfig(taskId);
                        // If the deleted task was the pinned one, the pin moves to the id returned
                        // by getFirstTaskId, so preferences do not keep the removed id.
                        if (prefs.getPinTaskId() == taskId) {
                            prefs.setPinTaskId(taskDb.getFirstTaskId());
                        }
                        removeTask(holder.getAdapterPosition());
                        AppUtil.showSnackbar(rootView, context.getString(R.string.taskdeleted_msg));
                        break;
                    case 104:
                        // Toggles the stored state: anything other than 111 is sent as true and
                        // 111 as false; the state is then read back so the holder keeps what the
                        // database holds.
                        int state = taskDb.getTrackingState(taskId);
                        // 111 = finished
                        if (state != 111) {
                            status = true;
                        } else {
                            status = false;
                        }
                        taskDb.updateTrackingState(taskId, status);
                        state = taskDb.getTrackingState(taskId);
                        holder.finishStatus = state;
                        menuItem.setIcon(R.mipmap.ic_menu_finish_hl);
                        menuItem.setTitle(R.string.menu_task_finished);
                        AppUtil.showSnackbar(rootView, context.getString(R.string.taskfinish_msg));
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Switches a row between read-only and edit mode; when off, the date text is dimmed to 40%
     * alpha and the calendar and save buttons are removed from layout rather than just hidden.
     */
    private void enableDisableViews(TaskViewHolder holder, boolean enable) {
        Log.e("DisplayTaskAdapter", "enableDisableViews > currentTaskId : " + holder.taskId);
        holder.nameInput.setEnabled(enable);
        holder.hourSpinner.setEnabled(enable);
        holder.minuteSpinner.setEnabled(enable);
        holder.weeklyButton.setEnabled(enable);
        holder.monthlyButton.setEnabled(enable);
        holder.quarterlyButton.setEnabled(enable);
        holder.durationCheck.setEnabled(enable);
        holder.daysCheck.setEnabled(enable);
        holder.cycleCheck.setEnabled(enable);
        holder.colorButton.setEnabled(enable);
        holder.dateText.setEnabled(enable);
        holder.dateText.setAlpha(enable ? 1.0f : 0.4f);
        for (TextView day : holder.dayViews) {
            day.setEnabled(enable);
        }
        holder.calendarButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        holder.saveButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The spacer view appears only under the last row and only while that row is being edited.
        holder.dummyView.setVisibility(holder.getAdapterPosition() == tasks.size() - 1 && enable ? View.VISIBLE : View.GONE);
    }

    private void showDatePicker(final TaskViewHolder holder) {
        // A fresh dialog is built on each bind and shown later by the date text's click listener;
        // the three values from getToday are passed as year, month and day, the order
        // DatePickerDialog's constructor takes.
        final int[] date = AppUtil.getToday();
        holder.datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int pickerYear, int pickerMonth, int pickerDayOfMonth) {
                String dateText = AppUtil.formatDate(pickerDayOfMonth, pickerMonth, pickerYear);
                holder.dateText.setText(dateText);
                // Stored as one int key year*10000 + month*100 + day with a 1-based month;
                // DatePicker months are zero-based, hence the +1, so picker month 2 and day 9 add
                // 309 to the year part.
                holder.dateValue = (pickerYear * 10000) + ((pickerMonth + 1) * 100) + pickerDayOfMonth;
            }
        }, date[0], date[1], date[2]);
        // A max date one second before now keeps future dates out of the picker.
        holder.datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }

    // Saving new Task in database or updating it.
    private void saveTask(TaskViewHolder holder) {
        // Duration is kept in minutes: spinner picks "2" and "15" give 120 + 15 = 135.
        int hour = Integer.parseInt(holder.hourSpinner.getSelectedItem().toString()) * 60;
        int min = Integer.parseInt(holder.minuteSpinner.getSelectedItem().toString());
        int duration = hour + min;
        TaskConfig taskConfig = new TaskConfig();
        taskConfig.setName(holder.nameInput.getText().toString().trim());
        // An unchecked box is stored as -1 for duration and cycle and as an empty string for days,
        // the same markers onBindViewHolder tests to uncheck the boxes again.
        taskConfig.setDuration(holder.durationCheck.isChecked() ? duration : -1);
        taskConfig.setBackgroundState(holder.colorIndex);
        taskConfig.setTrackingDays(holder.daysCheck.isChecked() ? joinSelectedDays(holder.dayChecked) : "");
        taskConfig.setTrackingCycle(holder.cycleCheck.isChecked() ? holder.repeatType : -1);
        // 112 = unfinished
        taskConfig.setTrackingState(112);
        taskConfig.setConfigDate(holder.dateValue);
        // taskId -1 marks a row not yet in the database: the insert returns its new id, the
        // more-options button becomes visible, the task is pinned when no pin is set (pin id -1),
        // and ConfigurationActivity.fabEnabled is set.
        if (holder.taskId == -1) {
            holder.moreOptions.setVisibility(View.VISIBLE);
            holder.taskId = taskDb.insertTaskConfig(taskConfig);
            if (prefs.getPinTaskId() == -1) {
                prefs.setPinTaskId(holder.taskId);
            }
            ConfigurationActivity.fabEnabled = true;
        } else {
            taskDb.updateTaskConfig(taskConfig, holder.taskId);
        }
        // Saving ends by locking the row again in both the insert and the update case.
        enableDisableViews(holder, false);
    }

    // Removes item from adapter list.
    private void removeTask(int position) {
        // Removes by position and notifies RecyclerView of just that removal, so the other rows
        // move into place without a full rebind.
        tasks.remove(position);
        notifyItemRemoved(position);
        if (tasks.size() == 0) emptyView.setVisibility(View.VISIBLE);
    }

    // Joins the 1-based indexes of the selected days with commas.
    private String joinSelectedDays(boolean[] daysChecked) {
        // Indexes follow dayViews, where 0 is Sunday: {false, true, true, false, false, false,
        // false} gives "2,3". The trailing comma is cut only when a day was added, so no selection
        // gives an empty string.
        String days = "";
        for (int i = 0; i < daysChecked.length; i++) {
            if (daysChecked[i])
                days = days.concat(String.valueOf(i + 1) + ",");
        }
        if (days.contains(",")) {
            days = days.substring(0, days.length() - 1);
        }
        return days;
    }

    /**
     * Selected days get the filled background and white text, others the empty background and the
     * normal text color.
     */
    private void setDayStyle(TextView view, boolean flag) {
        view.setBackgroundResource(flag ? R.mipmap.ic_text_bg : R.mipmap.ic_text_emptybg);
        view.setTextColor(ContextCompat.getColor(context, flag ? R.color.white_color : R.color.text_color));
    }


    // Adding icons to popup menu.
    private void forceShowMenuIcons(PopupMenu popup) {
        // Reflection reaches the popup's private mPopup helper and calls setForceShowIcon(true) on
        // it so the menu items' icons are drawn.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing field or method, is caught and printed, and the menu
            // is still shown, just without forced icons.
            e.printStackTrace();
        }
    }

    // Setting spinner value.
    private void setDurationSpinners(int duration, Spinner spinnerHour, Spinner spinnerMin) {
        // Splits the saved minute count back: 135 gives hour 2 and minute 15, found at positions 1
        // and 3.
        int minute = duration % 60;
        int hour = duration / 60;

        int k = 0;
        for (; k < hours.length; k++) {
            if (hours[k].equals(String.valueOf(hour))) break;
        }
        // A value not in the list falls back to the first entry: duration 0 has hour 0 and shows
        // "1", and 137 minutes has minute 17 and shows "00".
        int hourPos = k == hours.length ? 0 : k;

        k = 0;
        for (; k < minutes.length; k++) {
            if (Integer.parseInt(minutes[k]) == minute) break;
        }
        int minutePos = k == minutes.length ? 0 : k;

        spinnerHour.setSelection(hourPos);
        spinnerMin.setSelection(minutePos);
    }

    private void showTaskMenu(final TaskViewHolder holder, View menuView) {
        PopupMenu popup = new PopupMenu(menuView.getContext(), menuView);

        // The menu is rebuilt on each tap, so the pinned and finished looks below reflect the
        // current preference and holder state.
        popup.getMenuInflater().inflate(R.menu.menu_task_states, popup.getMenu());
        popup.setOnMenuItemClickListener(new TaskMenuListener(holder));
        forceShowMenuIcons(popup);

        // Items are addressed by position: item 0 is given the pinned look and item 3 the finished
        // look, so the menu resource order has to match.
        if (holder.taskId == prefs.getPinTaskId()) {
            MenuItem menuItem = popup.getMenu().getItem(0);
            menuItem.setIcon(R.mipmap.ic_menu_pin_hl);
            menuItem.setTitle(context.getResources().getString(R.string.menu_task_pinned));
        }

        // 111 = finished
        if (holder.finishStatus == 111) {
            MenuItem menuFinish = popup.getMenu().getItem(3);
            menuFinish.setIcon(R.mipmap.ic_menu_finish_hl);
            menuFinish.setTitle(context.getResources().getString(R.string.menu_task_finished));
        }

        popup.show();
    }

    // Task on day text click.
    private void toggleDay(TextView dayView, boolean[] daysChecked, int pos) {
        // Flips the day in the holder's array, which saveTask and validateInput read, and restyles
        // the day to match.
        daysChecked[pos] = !daysChecked[pos];
        setDayStyle(dayView, daysChecked[pos]);
    }

    /**
     * Returns false with feedback when the trimmed name is empty (error on the input layout, so a
     * name of only spaces counts as empty) or when the days box is checked but no day is selected
     * (toast).
     */
    private boolean validateInput(EditText nameInput, TextInputLayout inputLayoutTask, CheckBox daysCheck, boolean[] daysChecked) {
        // Task name validation.
        if (nameInput.getText().toString().trim().equals("")) {
            inputLayoutTask.setError(context.getResources().getString(R.string.task_name_empty));
            return false;
        } else {
            Log.e("DispTaskListAdap", "insertUpdate > isDayChecked : " + daysCheck.isChecked() + " -- taskTrackingDays : " + joinSelectedDays(daysChecked));

            if (daysCheck.isChecked() && joinSelectedDays(daysChecked).equals("")) {
                AppUtil.showToast(context, new Toast(context), context.getResources().getString(R.string.task_days_none));
                return false;
            }
        }
        return true;
    }


    /**
     * Inserts at the given position and notifies only that insertion; a null item binds as a new,
     * editable row.
     */
    public void addTask(int position, TaskConfig item) {
        tasks.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        // A null entry is a new task row: it gets id -1 and the unfinished state 112.
        TaskConfig taskConfig = tasks.get(position);
        holder.taskId = taskConfig == null ? -1 : taskConfig.getTaskId();
        Log.e("DisplayTaskAdapter", "onBindView > currentTaskId : " + holder.taskId);
        holder.finishStatus = taskConfig == null ? 112 : taskConfig.getTrackingState();

        // Recycled holders keep the widget state of the row they showed before, so the steps below
        // reset it before this task's own values are applied.
        holder.hourSpinner.setAdapter(hourAdapter);
        holder.minuteSpinner.setAdapter(minuteAdapter);

        for (int i = 0; i < holder.dayChecked.length; i++) {
            holder.dayChecked[i] = false;
            setDayStyle(holder.dayViews[i], holder.dayChecked[i]);
        }
        // The name, the three boxes and the cycle are reset the same way. A saved task's values
        // are applied below.
        holder.nameInput.setText("");
        holder.durationCheck.setChecked(true);
        holder.daysCheck.setChecked(true);
        holder.cycleCheck.setChecked(true);
        holder.weeklyButton.setChecked(true);

        holder.colorIndex = taskConfig == null ? 0 : taskConfig.getBackgroundState();
        // Paints the color button from the shared color tables using the row's colorIndex, which
        // is 0 for a new row.
        AppUtil.setRoundedBackground(context, holder.colorButton, bgColors[holder.colorIndex], fgColors[holder.colorIndex], 2, 18f);

        // Tracking cycle: 101 = weekly, 102 = monthly, 103 = quarterly.
        holder.repeatType = 101;
        // The listener is attached before the saved cycle is applied further down, so checking the
        // saved button there also updates repeatType; the weekly default checked above matches
        // repeatType 101.
        holder.repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtnWeekly:
                        holder.repeatType = 101;
                        break;

                    case R.id.radioBtnMonthly:
                        holder.repeatType = 102;
                        break;

                    case R.id.radioBtnQuarterly:
                        holder.repeatType = 103;
                        break;
                }
            }
        });

        // INVISIBLE keeps the menu button's space on a new row while hiding it until the task is
        // saved.
        holder.moreOptions.setVisibility(taskConfig == null ? View.INVISIBLE : View.VISIBLE);


        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTaskMenu(holder, holder.moreOptions);
            }
        });

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself only after validation passes; saveTask then locks the
                // row.
                if (validateInput(holder.nameInput, holder.nameLayout, holder.daysCheck, holder.dayChecked)) {
                    view.setVisibility(View.GONE);
                    saveTask(holder);
                }
            }
        });

        holder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the palette on the row's current color; the choice is written back only
                // when the dialog's select button is tapped.
                colorPicker.show(context, holder, holder.colorIndex);
            }
        });

        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the dialog that showDatePicker created during this bind.
                holder.datePickerDialog.show();
            }
        });

        holder.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears any empty-name error set by validateInput.
                holder.nameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for (int i = 0; i < holder.dayViews.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own day index.
            final int dayIndex = i;
            holder.dayViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDay(holder.dayViews[dayIndex], holder.dayChecked, dayIndex);
                }
            });
        }

        // Creates the row's date dialog, starting on today, before either branch below.
        showDatePicker(holder);

        // For Adding new Task.
        if (taskConfig == null) {
            // New rows start editable, with today's date key and text and with Monday to Friday
            // selected (indexes 1 to 5); the return skips the saved-task filling.
            enableDisableViews(holder, true);
            holder.dateValue = AppUtil.getTodayKey();
            holder.dateText.setText(AppUtil.getCurrentDateString());
            for (int i = 0; i < holder.dayChecked.length; i++) {
                holder.dayChecked[i] = i > 0 && i < 6;
                setDayStyle(holder.dayViews[i], holder.dayChecked[i]);
            }
            return;
        }

        // For configured Task.
        enableDisableViews(holder, false);
        holder.nameInput.setText(taskConfig.getName());
        String taskTrackingDays = taskConfig.getTrackingDays();
        holder.dateValue = taskConfig.getConfigDate();
        // Decodes the key back into the zero-based month that formatDate gets from the picker: for
        // a key ending in 0309, day = 9, key % 10000 = 309, and (309 - 9) / 100 - 1 = 2.
        int day = holder.dateValue % 100;
        int month = holder.dateValue % 10000;
        month = (month - day) / 100 - 1;
        int year = holder.dateValue / 10000;
        String taskConfigDate = AppUtil.formatDate(day, month, year);
        holder.dateText.setText(taskConfigDate);

        // Each entry is a 1-based day number as joinSelectedDays writes it, so "2,3" selects
        // indexes 1 and 2; a non-number or a value outside 1 to 7 would throw here. An empty
        // string unchecks the days box instead.
        if (!taskTrackingDays.equals("")) {
            String[] daysList = taskTrackingDays.split(",");
            for (String trackingDay : daysList) {
                int pos = Integer.parseInt(trackingDay) - 1;
                holder.dayChecked[pos] = true;
                setDayStyle(holder.dayViews[pos], holder.dayChecked[pos]);
            }
        } else {
            holder.daysCheck.setChecked(false);
        }

        // -1 means no duration was set, so the box is unchecked and the spinners keep their
        // current selection.
        if (taskConfig.getDuration() != -1) {
            setDurationSpinners(taskConfig.getDuration(), holder.hourSpinner, holder.minuteSpinner);
        } else {
            holder.durationCheck.setChecked(false);
        }

        // -1 means no cycle; otherwise the code's button is checked, which through the group
        // listener also sets repeatType.
        if (taskConfig.getTrackingCycle() != -1) {
            switch (taskConfig.getTrackingCycle()) {
                case 101:
                    holder.weeklyButton.setChecked(true);
                    break;

                case 102:
                    holder.monthlyButton.setChecked(true);
                    break;
                case 103:
                    holder.quarterlyButton.setChecked(true);
                    break;
            }
        } else {
            holder.cycleCheck.setChecked(false);
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_add_task, parent, false);
        return new TaskViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Holds a row's views plus its editing state, which the listeners and saveTask read instead of
     * the database.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {

        RadioGroup repeatGroup;
        EditText nameInput;
        Spinner hourSpinner;
        Spinner minuteSpinner;
        RadioButton weeklyButton;
        RadioButton monthlyButton;
        RadioButton quarterlyButton;
        CheckBox durationCheck;
        CheckBox daysCheck;
        CheckBox cycleCheck;
        TextView[] dayViews;
        boolean[] dayChecked;
        Button saveButton;
        ImageView moreOptions;
        ImageView calendarButton;
        ImageView colorButton;
        ImageView dummyView;
        TextInputLayout nameLayout;
        TextView dateText;
        DatePickerDialog datePickerDialog;
        /**
         * Date key year*10000 + month*100 + day with a 1-based month.
         */
        int dateValue;
        int colorIndex;
        /**
         * 101 weekly, 102 monthly, 103 quarterly, kept current by the radio group listener.
         */
        int repeatType;
        /**
         * 111 finished or 112 unfinished, as last read from the config or the database.
         */
        int finishStatus;
        /**
         * -1 until the row's task has been inserted.
         */
        int taskId;

        TaskViewHolder(View view) {
            super(view);
            repeatGroup = view.findViewById(R.id.radioGrpAttCycle);
            nameInput = view.findViewById(R.id.edtTxtTaskName);
            nameLayout = view.findViewById(R.id.input_layout_task);
            hourSpinner = view.findViewById(R.id.spnrDurationHour);
            minuteSpinner = view.findViewById(R.id.spnrDurationMin);
            weeklyButton = view.findViewById(R.id.radioBtnWeekly);
            monthlyButton = view.findViewById(R.id.radioBtnMonthly);
            quarterlyButton = view.findViewById(R.id.radioBtnQuarterly);
            durationCheck = view.findViewById(R.id.chckBoxDuration);
            daysCheck = view.findViewById(R.id.chckBoxWorkingDays);
            cycleCheck = view.findViewById(R.id.chckBoxAttCycle);
            dateText = view.findViewById(R.id.txtVwConfigDate);
            // The order of these ids makes dayViews index 0 Sunday through 6 Saturday, the same
            // order joinSelectedDays numbers from 1.
            int[] dayIds = new int[]{R.id.txtVwDaySun, R.id.txtVwDayMon, R.id.txtVwDayTue,
                    R.id.txtVwDayWed, R.id.txtVwDayThu, R.id.txtVwDayFri, R.id.txtVwDaySat};

            this.dayViews = new TextView[7];
            this.dayChecked = new boolean[7];
            for (int i = 0; i < 7; i++) {
                this.dayViews[i] = view.findViewById(dayIds[i]);
                // These starting selections are cleared and replaced by onBindViewHolder before a
                // row is shown.
                this.dayChecked[i] = i < 5;
            }

            this.colorIndex = 0;
            saveButton = view.findViewById(R.id.saveTask);
            moreOptions = view.findViewById(R.id.imgVwMoreOptions);
            calendarButton = view.findViewById(R.id.imgVwDispCal);
            dummyView = view.findViewById(R.id.dummyImgVw);
            colorButton = view.findViewById(R.id.imgVwOptionColor);
        }
    }

    class TaskMenuListener implements PopupMenu.OnMenuItemClickListener {

        TaskViewHolder viewHolder;

        TaskMenuListener(TaskViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                // Edit specific Task.
                case R.id.menuTaskEdit:
                    enableDisableViews(viewHolder, true);
                    break;

                // Delete specific Task.
                case R.id.menuTaskDelete:
                    // The count picks both message and action: with trackers the dialog deletes
                    // them too (102), without them only the task is deleted (103).
                    int recordCount = taskDb.countTrackers(viewHolder.taskId);
                    if (recordCount > 0) {
                        String deleteMsg = recordCount + " " + context.getResources().getString(R.string.deletetask_msg);
                        showConfirmDialog(deleteMsg, context.getString(R.string.alert_delete), 102, item, viewHolder);
                    } else {
                        String deleteMsg = context.getResources().getString(R.string.deletetask_msg2);
                        showConfirmDialog(deleteMsg, context.getString(R.string.alert_delete), 103, item, viewHolder);
                    }
                    break;

                // Mark specific Task finished (112 = unfinished, 111 = finished).
                case R.id.menuTaskFinish:
                    boolean finished = false;
                    // Reads the state from the database, not from the holder. Unfinished (112)
                    // asks for confirmation before finishing; any other state is toggled at once
                    // without a dialog, which for 111 sends false, and the item goes back to its
                    // plain finish look.
                    int finishStatus = taskDb.getTrackingState(viewHolder.taskId);
                    if (finishStatus == 112) {
                        String finishMsg = context.getResources().getString(R.string.finishtask_msg);
                        showConfirmDialog(finishMsg, context.getString(R.string.alert_finish), 104, item, viewHolder);
                    } else {
                        finished = finishStatus != 111;
                        taskDb.updateTrackingState(viewHolder.taskId, finished);
                        finishStatus = taskDb.getTrackingState(viewHolder.taskId);
                        viewHolder.finishStatus = finishStatus;
                        item.setIcon(R.mipmap.ic_menu_finish);
                        item.setTitle(R.string.menu_task_finish);
                        AppUtil.showSnackbar(rootView, context.getString(R.string.taskunfinish_msg));
                    }
                    break;

                // Pin specific Task.
                case R.id.menuTaskPin:
                    // Three cases: another named task is pinned, so the user confirms the switch;
                    // this task is already pinned, so only the pinned message is shown; or no name
                    // is found for the pin id, which shows the alreadypinned message without
                    // changing the pin.
                    int pinTaskId = prefs.getPinTaskId();
                    String pinTaskName = taskDb.getTaskName(pinTaskId);
                    if (pinTaskName != null && pinTaskId != viewHolder.taskId) {
                        String pinMsg = pinTaskName + " " + context.getResources().getString(R.string.pintask_msg);
                        showConfirmDialog(pinMsg, context.getString(R.string.alert_pin), 101, item, viewHolder);
                    } else if (pinTaskId == viewHolder.taskId) {
                        AppUtil.showSnackbar(rootView, context.getResources().getString(R.string.taskpinned_msg));
                    } else {
                        AppUtil.showSnackbar(rootView, context.getResources().getString(R.string.alreadypinned_msg));
                    }
                    break;

                default:
                    // Unknown items return false so the popup does not report them as handled.
                    return false;
            }
            return true;
        }
    }

    /**
     * Palette dialog for a row's color: swatch taps only move the tick, and the chosen index
     * reaches the row only through the select button.
     */
    private class ColorPicker {

        private ImageView[] colorTicks;
        private int selectedColor;
        private Dialog colorDialog;
        TaskViewHolder holder;

        /**
         * Clears the tick on the previously selected swatch, then marks the new one; index has to
         * be 0 to 11 to match the twelve swatches.
         */
        private void selectColor(int index) {
            colorTicks[selectedColor].setImageBitmap(null);
            selectedColor = index;
            colorTicks[index].setImageResource(R.mipmap.ic_tick);
        }

        /**
         * Builds a new dialog on each call, so the ticks and listeners belong to the dialog on
         * screen; the holder is stored for the select button to write back to.
         */
        void show(Context context, TaskViewHolder holder, int colorIndex) {
            colorDialog = new Dialog(context);
            int[] imgVwColorIds = new int[]{R.id.imgVwColor1, R.id.imgVwColor2, R.id.imgVwColor3,
                    R.id.imgVwColor4, R.id.imgVwColor5, R.id.imgVwColor6, R.id.imgVwColor7, R.id.imgVwColor8, R.id.imgVwColor9,
                    R.id.imgVwColor10, R.id.imgVwColor11, R.id.imgVwColor12};

            int[] imgVwTickIds = new int[]{R.id.imgVwTick1, R.id.imgVwTick2, R.id.imgVwTick3,
                    R.id.imgVwTick4, R.id.imgVwTick5, R.id.imgVwTick6, R.id.imgVwTick7, R.id.imgVwTick8, R.id.imgVwTick9,
                    R.id.imgVwTick10, R.id.imgVwTick11, R.id.imgVwTick12};

            colorDialog.setContentView(R.layout.dialog_color_palette);
            colorDialog.show();
            this.holder = holder;

            CircleImageView[] imgColors = new CircleImageView[12];
            colorTicks = new ImageView[12];
            int i = 0;
            while (i < 12) {
                imgColors[i] = colorDialog.findViewById(imgVwColorIds[i]);
                imgColors[i].setOnClickListener(new ColorClickListener());
                colorTicks[i] = colorDialog.findViewById(imgVwTickIds[i]);
                i++;
            }
            colorDialog.findViewById(R.id.imgVwCancel).setOnClickListener(new ColorClickListener());
            colorDialog.findViewById(R.id.btnSelectColor).setOnClickListener(new ColorClickListener());
            // Starts with the row's current color ticked.
            selectColor(colorIndex);
            colorTicks[selectedColor].setImageResource(R.mipmap.ic_tick);
        }

        private class ColorClickListener implements View.OnClickListener {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgVwColor1:
                        selectColor(0);
                        break;

                    case R.id.imgVwColor2:
                        selectColor(1);
                        break;

                    case R.id.imgVwColor3:
                        selectColor(2);
                        break;

                    case R.id.imgVwColor4:
                        selectColor(3);
                        break;

                    case R.id.imgVwColor5:
                        selectColor(4);
                        break;

                    case R.id.imgVwColor6:
                        selectColor(5);
                        break;

                    case R.id.imgVwColor7:
                        selectColor(6);
                        break;

                    case R.id.imgVwColor8:
                        selectColor(7);
                        break;

                    case R.id.imgVwColor9:
                        selectColor(8);
                        break;

                    case R.id.imgVwColor10:
                        selectColor(9);
                        break;

                    case R.id.imgVwColor11:
                        selectColor(10);
                        break;

                    case R.id.imgVwColor12:
                        selectColor(11);
                        break;

                    case R.id.imgVwCancel:
                        colorDialog.dismiss();
                        break;

                    // Select copies the chosen index into the row and repaints its color button,
                    // while cancel above closes the dialog and leaves the row's color unchanged.
                    case R.id.btnSelectColor:
                        colorDialog.dismiss();
                        holder.colorIndex = selectedColor;
                        AppUtil.setRoundedBackground(context, holder.colorButton, bgColors[selectedColor], fgColors[selectedColor], 2, 18f);
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
