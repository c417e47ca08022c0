/*
 * Shows one task's tracker records as a list for a chosen date range, with a total of how far the
 * complete punches ran over or under the task's configured daily duration. onCreate calls
 * initViews and then selectTask, which stores the task's default range in selectedRange. onResume
 * then calls loadRange, which fetches records into groupedEntries and works out start and end date
 * keys. loadEntries turns those into adapter rows, adding a placeholder row for each day without
 * records. The spinner, the range buttons and the two date pickers all feed back into loadRange or
 * loadEntries through the shared fields taskId, groupedEntries, startDate and endDate.
 */
package com.renrinix.timetracker.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrinix.timetracker.R;

import app.adapter.PunchListAdapter;
import app.dialog.PunchTimeDialog;
import app.prefs.AppPreferences;
import app.timetracker.DurationInfo;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeSheetActivity extends AppCompatActivity {

    Context context;

    TimeTrackerDbHelper dbHelper;
    /**
     * Rows handed to the adapter. loadEntries rebuilds the list on every call, and loadRange
     * checks it afterwards to choose between the list and the empty message.
     */
    ArrayList<TrackerRecord> entries;
    /**
     * Records of the last fetched period, keyed by the same date keys buildDateMap produces.
     * loadRange replaces it and only loadEntries reads it, so the date pickers reuse whatever
     * loadRange fetched last.
     */
    SparseArray<ArrayList<TrackerRecord>> groupedEntries;
    /**
     * Task names keyed by task id, in ascending key order. Spinner positions map to task ids
     * through keyAt.
     */
    SparseArray<String> taskNames;

    TextView noItemsView;
    TextView totalDiffView;
    TextView startDateView;
    TextView endDateView;

    int textColor;
    int primaryColor;
    int taskId;
    /**
     * Start-date key of the selected task, set by loadRange and used as the earliest start for the
     * week, month and all ranges.
     */
    int configDate;
    /**
     * Range code last loaded: 101 week, 102 month, 103 quarter, 104 custom, and any other value
     * loads all records. onResume reloads it.
     */
    int selectedRange;

    /**
     * yyyyMMdd keys for the custom range. initViews sets both to today and the date pickers change
     * them.
     */
    int startDate, endDate;

    RecyclerView recyclerView;
    LinearLayout dateRangeLayout;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    LinearLayout currentRangeLayout;

    ImageView rangeIcons[];
    TextView rangeLabels[];
    Spinner taskSpinner;

    /**
     * Normal and highlighted icons, indexed by range position 0 to 4 in the same order as
     * rangeIcons and rangeLabels.
     */
    int rangeIconRes[];
    int rangeIconSelectedRes[];

    DatePickerDialog startDatePicker;
    DatePickerDialog endDatePicker;

    private void initViews() {
        dbHelper = new TimeTrackerDbHelper(context);
        LinearLayoutManager  mLayoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        dateRangeLayout = findViewById(R.id.layoutDateRange);
        taskNames = dbHelper.getTaskNames();
        textColor = ContextCompat.getColor(context, R.color.card_text_color);
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);

        taskSpinner = findViewById(R.id.spnrTaskName);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, toStringArray(taskNames));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskSpinner.setAdapter(spinnerArrayAdapter);


        // A pinned id of -1 means none is stored, so the first task's id is pinned and later
        // visits select it.
        taskId = AppPreferences.getInstance(context).getPinTaskId();
        // indexOfKey gives the spinner position because toStringArray fills the adapter in the
        // same key order.
        if (taskId!=-1)
            taskSpinner.setSelection(taskNames.indexOfKey(taskId));
        else {
            taskId = dbHelper.getFirstTaskId();
            AppPreferences.getInstance(context).setPinTaskId(taskId);
        }

        startDateLayout = findViewById(R.id.layoutStartDate);
        startDateLayout.setOnClickListener(new RangeClickListener());

        endDateLayout = findViewById(R.id.layoutEndDate);
        endDateLayout.setOnClickListener(new RangeClickListener());

        noItemsView = findViewById(R.id.txtVwNoItems);
        totalDiffView = findViewById(R.id.txtVwTotalDiff);
        startDateView = findViewById(R.id.txtVwStartDate);
        endDateView = findViewById(R.id.txtVwEndDate);

        rangeIconRes = new int[]{R.mipmap.ic_today, R.mipmap.ic_range_week, R.mipmap.ic_range_month, R.mipmap.ic_range_custom, R.mipmap.ic_range_all};
        rangeIconSelectedRes = new int[]{R.mipmap.ic_today_hl, R.mipmap.ic_range_week_hl, R.mipmap.ic_range_month_hl, R.mipmap.ic_range_custom_hl, R.mipmap.ic_range_all_hl};
        int rangeIconIds[] = new int[]{R.id.imgVwRangeCurrent, R.id.imgVwRangeWeek, R.id.imgVwRangeMonth, R.id.imgVwRangeCustom, R.id.imgVwRangeAll};
        int rangeLabelIds[] = new int[]{R.id.txtVwRangeCurrent, R.id.txtVwRangeWeek, R.id.txtVwRangeMonth, R.id.txtVwRangeCustom, R.id.txtVwRangeAll};
        int rangeLayoutIds[] = new int[]{R.id.layoutRangeCurrent, R.id.layoutRangeWeek, R.id.layoutRangeMonth, R.id.layoutRangeCustom, R.id.layoutRangeAll};

        rangeIcons = new ImageView[5];
        rangeLabels = new TextView[5];
        for (int i = 0; i < rangeIcons.length; i++) {
            rangeIcons[i] = findViewById(rangeIconIds[i]);
            rangeLabels[i] = findViewById(rangeLabelIds[i]);
            View rangeLayout = findViewById(rangeLayoutIds[i]);
            rangeLayout.setOnClickListener(new RangeClickListener());
        }

        currentRangeLayout = findViewById(rangeLayoutIds[0]);

        // Changing the task rebuilds the date pickers, since their bounds depend on the task, and
        // then selects and loads that task's default range.
        taskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                taskId = taskNames.keyAt(position);
                setupDatePickers();
                selectTask(taskId,true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startDateView.setText(AppUtil.getCurrentDateString());
        endDateView.setText(AppUtil.getCurrentDateString());
        // Both custom-range keys start at today's key, matching the two date labels set just
        // above.
        endDate = startDate = AppUtil.getTodayKey();

        setupDatePickers();

    }

    /**
     * Builds the two custom-range pickers. Each opens on today and is limited to the span from the
     * task's config date up to now.
     */
    private void setupDatePickers() {

        int[] dateParts = AppUtil.getToday();

        // The bounds come from the selected task; picking another task sets them up again.
        long configDateMillis = AppUtil.dateKeyToMillis(dbHelper.getTaskConfig(taskId).getConfigDate());

        startDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String dateStr = AppUtil.formatDate(dayOfMonth, monthOfYear, year);

                // Converts the picked date to a yyyyMMdd key. monthOfYear is zero-based, so a
                // monthOfYear of 2 adds (2 + 1) × 100 = 300.
                startDate = (year * 10000) + ((monthOfYear + 1) * 100) + dayOfMonth;
                startDateView.setText(dateStr);

                // The range loads only when the end key is strictly after the start key; equal or
                // reversed keys show the range error and leave the list unchanged. The reload
                // reuses groupedEntries from the last loadRange call, which for the custom range
                // holds every record of the task.
                if(endDate > startDate)
                    loadEntries(startDate, endDate);
                else
                    AppUtil.showSnackbar(findViewById(R.id.rootLayout), getResources().getString(R.string.range_error));

            }
        }, dateParts[0], dateParts[1], dateParts[2]);


        startDatePicker.getDatePicker().setMinDate(configDateMillis - 1000);
        startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);


        endDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String dateStr = AppUtil.formatDate(dayOfMonth, monthOfYear, year);
                endDate = (year * 10000) + ((monthOfYear + 1) * 100) + dayOfMonth;
                endDateView.setText(dateStr);

                // The end picker applies the same strict ordering check as the start picker.
                if(endDate > startDate)
                    loadEntries(startDate, endDate);
                else
                    AppUtil.showSnackbar(findViewById(R.id.rootLayout), getResources().getString(R.string.range_error));

            }
        }, dateParts[0], dateParts[1], dateParts[2]);


        endDatePicker.getDatePicker().setMinDate(configDateMillis - 1000);
        endDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }

    /**
     * One listener class serves the five range buttons and the two date rows, dispatching on the
     * clicked view id. Each range button highlights its position and then loads a range code.
     */
    private class RangeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.layoutRangeCurrent:
                    highlightRange(0);
                    // The current-cycle button loads whatever code the task's tracking cycle
                    // holds. This is the only button that can reach the quarter code 103.
                    loadRange(dbHelper.getTaskConfig(taskId).getTrackingCycle());
                    break;

                case R.id.layoutRangeWeek:
                    highlightRange(1);
                    loadRange(101);
                    break;

                case R.id.layoutRangeMonth:
                    highlightRange(2);
                    loadRange(102);
                    break;

                case R.id.layoutRangeCustom:
                    highlightRange(3);
                    loadRange(104);
                    break;

                case R.id.layoutRangeAll:
                    highlightRange(4);
                    // -1 matches no case in loadRange, so it loads every record from the task's
                    // config date onward.
                    loadRange(-1);
                    break;

                case R.id.layoutStartDate:
                    // The date rows can only be clicked while the custom range is highlighted,
                    // because highlightRange hides them otherwise.
                    startDatePicker.show();
                    break;

                case R.id.layoutEndDate:
                    endDatePicker.show();
                    break;

            }
        }

    }

    /**
     * Turns groupedEntries into rows for each date key buildDateMap returns, highest key first. It
     * also sums, for each complete punch, the difference between its length and the task's daily
     * duration.
     */
    private void loadEntries(int startKey,int endKey) {

        SparseArray<String> dateMap = AppUtil.buildDateMap(startKey, endKey);
        // entries is replaced before the null check, so when buildDateMap returns null, loadRange
        // sees an empty list and shows the empty message.
        entries = new ArrayList<>();
        long totalDiff = 0L;
        long trackDiff = 0L;

        // The configured duration is in minutes; for example, 480 becomes 480 × 60 × 1000 =
        // 28,800,000 ms.
        long specifiedTrackDuration = dbHelper.getTaskConfig(taskId).getDuration()*60*1000;

        // An empty map keeps the lookup below working; every day then gets a placeholder row.
        if(groupedEntries == null)
            groupedEntries = new SparseArray<>();

        if(dateMap !=null) {

            // SparseArray keeps its keys in ascending order, so walking the indexes backwards adds
            // the highest date key first.
            for (int i = dateMap.size()-1; i >=0; i--) {

                ArrayList<TrackerRecord> array = groupedEntries.get(dateMap.keyAt(i),null);
                if(array == null) {
                    // Placeholder row for a day without records
                    TrackerRecord trackerRecord = new TrackerRecord();
                    // A rowId and times of -1 mark the placeholder, and the trackerId carries the
                    // day's date key.
                    trackerRecord.setRowId(-1);
                    trackerRecord.setTrackerId(dateMap.keyAt(i));
                    trackerRecord.setDate(dateMap.get(dateMap.keyAt(i)));
                    trackerRecord.setInTime(-1L);
                    trackerRecord.setOutTime(-1L);

                    entries.add(trackerRecord);

                } else {

                    for (int j = 0; j < array.size(); j++) {

                        trackDiff = 0L;
                        TrackerRecord trackerRecord = array.get(j);
                        // Only punches with both times set count toward the total; an open punch
                        // is still listed. With a 480-minute duration, a punch 9 hours long adds
                        // +3,600,000 ms and one 7 hours long adds -3,600,000 ms.
                        if (trackerRecord.getOutTime() != -1 && trackerRecord.getInTime() != -1) {
                            trackDiff = trackerRecord.getOutTime() - trackerRecord.getInTime();
                            trackDiff = trackDiff - specifiedTrackDuration;
                            totalDiff += trackDiff;
                        }
                        entries.add(trackerRecord);

                    }
                }
            }


            PunchListAdapter adapter = new PunchListAdapter(context,entries, new PunchTimeDialog(),  taskNames,true, taskId);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // The total row appears only when a duration is configured and the sum is non-zero.
            // The 36 dp bottom padding on contentPanel is applied while the row shows and removed
            // when it hides.
            if(totalDiff!=0 && specifiedTrackDuration>0) {
                DurationInfo durationInfo = AppUtil.summarizeTotal(totalDiff);
                totalDiffView.setText(durationInfo.getDifferenceLabel().concat(durationInfo.getDifferenceDuration()));
                totalDiffView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentPanel).setPadding(0,0,0, AppUtil.dpToPx(context,36));
            } else {
                totalDiffView.setVisibility(View.GONE);
                findViewById(R.id.contentPanel).setPadding(0,0,0,0);

            }

        } else {              // No items to show
            recyclerView.setVisibility(View.INVISIBLE);
            noItemsView.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Fetches the task's records for the given range code into groupedEntries and works out the
     * start and end keys. It then calls loadEntries and finally sets the visibility of the list
     * and the empty message.
     */
    private void loadRange(int range) {

        TaskConfig taskConfig = dbHelper.getTaskConfig(taskId);

        configDate = taskConfig.getConfigDate();
        int currentDate ;

        // In tracking state 111, the range ends at the key returned by getLastTrackerId instead of
        // today's key.
        if(taskConfig.getTrackingState()== 111)
            currentDate = dbHelper.getLastTrackerId(taskId);
        else
            currentDate = AppUtil.getTodayKey();


        selectedRange = range;

        Log.e("TimeSheetAct", "appConfigDate : "+configDate+" - currentDate : "+currentDate);


        switch (range) {

            case 101:       // current week

                Calendar calendar = Calendar.getInstance();
                // Moves to the first day of the current week according to the locale's first day
                // of the week. The week number and the start key both come from this calendar.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                int weekStart = AppUtil.getDateKey(calendar);
                groupedEntries = dbHelper.getTrackersByPeriod(1,weekOfYear,taskId);
                // The start is raised to configDate when needed, so days before the task's config
                // date get no placeholder rows.
                loadEntries(weekStart < configDate ? configDate : weekStart, currentDate);
                break;

            case 102:       // current month

                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                int month = monthCalendar.get(Calendar.MONTH) + 1;
                int monthStart = AppUtil.getDateKey(monthCalendar);
                // Period type 2 takes the 1-based month number, while type 1 above takes the week
                // number. The quarter, custom and all ranges pass 0, 0.
                groupedEntries = dbHelper.getTrackersByPeriod(2,month,taskId);
                loadEntries(monthStart < configDate ? configDate : monthStart, currentDate);
                break;

            case 103:       // current quarter

                Calendar quarterCalendar = Calendar.getInstance();
                quarterCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // The quarter comes from the current calendar month, but its year comes from
                // currentDate.
                int quarterStart = computeRangeStart(quarterCalendar.get(Calendar.MONTH) + 1,currentDate);
                groupedEntries = dbHelper.getTrackersByPeriod(0,0,taskId);
                loadEntries(quarterStart,currentDate);
                break;

            case 104:       // custom range

                groupedEntries = dbHelper.getTrackersByPeriod(0,0,taskId);
                // Uses the picker keys, which both stay at today's key until a picker changes
                // them.
                loadEntries(startDate,endDate);
                break;

            default:

                // Besides -1, this branch also handles any tracking-cycle code that no case above
                // matches.
                groupedEntries = dbHelper.getTrackersByPeriod(0,0,taskId);
                loadEntries(configDate, currentDate);
                break;

        }

        // Placeholder rows make entries non-empty for any non-empty date map, so the empty message
        // shows only when there are no date keys at all.
        if (entries == null || entries.size() == 0) {             // No items to show
            noItemsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noItemsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    // Returns the date key (yyyyMMdd) of the first day of the quarter containing the given month
    private int computeRangeStart(int month,int currentDate) {

        // For example, month 5 with a currentDate in year Y gives Y × 10000 + 401. A month outside
        // 1 to 12 returns -1.
        int year = currentDate/10000;
        int start;

        switch (month) {
            case 1:
            case 2:
            case 3:
                start = year*10000 + 101;
                break;
            case 4:
            case 5:
            case 6:
                start = year*10000 + 401;
                break;
            case 7:
            case 8:
            case 9:
                start = year*10000 + 701;
                break;
            case 10:
            case 11:
            case 12:
                start = year*10000 + 1001;
                break;

            default: start = -1;

        }

        return start;
    }


    private void highlightRange(int position) {

        // Resets all five icons and labels before highlighting one; position must be between 0 and
        // 4.
        for (int i = 0; i < rangeIcons.length; i++) {
            rangeIcons[i].setImageResource(rangeIconRes[i]);
            rangeLabels[i].setTextColor(textColor);
        }
        rangeIcons[position].setImageResource(rangeIconSelectedRes[position]);
        rangeLabels[position].setTextColor(primaryColor);

        // The custom start and end row is visible only for position 3.
        dateRangeLayout.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
    }

    private String[] toStringArray(SparseArray<String> sparseArray) {
        // Copies values in key order, so array index i corresponds to keyAt(i).
        String[] strArr = new String[sparseArray.size()];
        for (int i = 0; i< strArr.length; i++) {
            strArr[i] = sparseArray.get(sparseArray.keyAt(i));
        }
        return strArr;
    }

    /**
     * Sets the task's default range: its tracking cycle, or the week code 101 when the cycle is
     * -1. It loads that range only when update is true, and nothing changes without task configs.
     * loadRange reads the taskId field, not the parameter, so callers pass the field's value.
     */
    private void selectTask(int taskId, boolean update) {

        if(dbHelper.hasTaskConfigs()) {
            int trackCycle = dbHelper.getTaskConfig(taskId).getTrackingCycle();
            boolean hasTrackingCycle = trackCycle != -1;
            selectedRange = hasTrackingCycle?trackCycle:101;
            if (update)
                loadRange(hasTrackingCycle?trackCycle:101);

            // Without a cycle, the current-cycle button is disabled and dimmed to 40% opacity.
            currentRangeLayout.setEnabled(hasTrackingCycle);
            currentRangeLayout.setAlpha(hasTrackingCycle?1f:0.4f);
            highlightRange(hasTrackingCycle?0:1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);
        context = this;
        initViews();
        // Passes false because onResume runs after onCreate and loads selectedRange itself.
        selectTask(taskId,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so records are fetched again each time the screen returns to
        // the foreground.
        loadRange(selectedRange);
    }
}
