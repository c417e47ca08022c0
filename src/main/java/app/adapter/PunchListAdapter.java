/*
 * Binds TrackerRecord rows into a RecyclerView. Each row is coloured by its task's background
 * state and shows either in and out times with a computed duration, or a status text for a day
 * with no recorded attendance. The constructor reads the single task's config (tracking days and
 * target duration) and the colour arrays. onBindViewHolder sets colours and visibility,
 * bindPunchRow fills the time fields, and getDayStatus picks leave, missing punch or week off.
 * taskDuration is shared state: it is set once for a single task and overwritten per row in
 * all-tasks mode. A tap opens DisplayPunchActivity or the punch dialog, depending on showDetails.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.activity.DisplayPunchActivity;

import app.timetracker.DurationInfo;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.dialog.PunchTimeDialog;
import app.util.AppUtil;

import java.util.ArrayList;

/**
 * Adapter that renders a list of punch records.
 */
public class PunchListAdapter extends RecyclerView.Adapter<PunchListAdapter.PunchViewHolder> {
  /**
   * RecyclerView adapter for punch records. A taskId of -1 means the rows come from all tasks, and
   * each row's colours, name and duration are looked up by its own task id.
   */
  private Context context;
  /**
   * The caller's list is kept as passed, so position lookups see any later change the caller makes
   * to it.
   */
  private ArrayList<TrackerRecord> items;
  private PunchTimeDialog punchDialog;
  /**
   * Not read by the adapter itself; it is only handed to punchDialog.show. Row task names come
   * from taskDb instead.
   */
  private SparseArray<String> taskNames;
  /**
   * When true, rows show the date header instead of the task label, in-progress rows show the
   * missing-punch text instead of a running duration, and taps open DisplayPunchActivity.
   */
  private boolean showDetails;
  private int taskId;
  /**
   * Target session length, where -1 means no target. It stays 0 until a config supplies a value.
   */
  private int taskDuration;
  /**
   * Null means getDayStatus treats every day as a tracked day.
   */
  private ArrayList<Integer> trackingDays;
  private TimeTrackerDbHelper taskDb;
  /**
   * Both arrays are indexed by the value from getBackgroundState, so each needs an entry for every
   * state that can be returned, or binding throws ArrayIndexOutOfBoundsException.
   */
  private int[] bgColors;
  private int[] fgColors;

  public PunchListAdapter(Context context,
                          ArrayList<TrackerRecord> trackerList,
                          PunchTimeDialog punchDialog,
                          SparseArray<String> taskNames,
                          boolean showDetails,
                          int taskId) {
    this.context = context;
    this.items = trackerList;
    this.punchDialog = punchDialog;
    this.taskNames = taskNames;
    this.showDetails = showDetails;
    this.taskId = taskId;

    // One helper is created here and queried on every bind for names, background states and
    // configs.
    taskDb = new TimeTrackerDbHelper(context);
    // For a single task, the comma-separated tracking days are parsed as integers, for example
    // "1,2,3" gives [1, 2, 3]. A non-numeric entry throws NumberFormatException. An empty string
    // or a missing config leaves trackingDays null.
    if (taskId != -1) {
      TaskConfig taskConfig = taskDb.getTaskConfig(taskId);
      if (taskConfig != null && !taskConfig.getTrackingDays().equals("")) {
        String[] trackingDayStr = taskConfig.getTrackingDays().split(",");
        trackingDays = new ArrayList<>();
        for (String s : trackingDayStr) {
          trackingDays.add(Integer.parseInt(s));
        }
      }
      // With no config the duration stays 0, not -1, so the difference rows are still shown.
      if (taskConfig != null) taskDuration = taskConfig.getDuration();
    }

    // Load background and foreground colours
    bgColors = context.getResources().getIntArray(R.array.bgcolor_array);
    fgColors = context.getResources().getIntArray(R.array.fgcolor_array);
  }

  @Override
  public PunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row itself; the parent is passed only to
    // supply layout params.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_punch_item, parent, false);
    return new PunchViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final PunchViewHolder holder, final int position) {
    final TrackerRecord model = items.get(position);
    // The name is looked up by the record's own task id, in both single-task and all-tasks mode.
    String taskName = taskDb.getTaskName(model.getTaskId());
    int bgState;
    if (taskId == -1)
      bgState = taskDb.getBackgroundState(model.getTaskId());
    else
      bgState = taskDb.getBackgroundState(taskId);
    // Copied to a final local so the click listener keeps the row id from this bind.
    final int rowId = model.getRowId();

    holder.taskNameText.setText(taskName);
    // The same state index gives the fg colour for the label and date header, and the bg colour
    // for the whole row.
    holder.taskNameText.setBackgroundColor(fgColors[bgState]);
    holder.dateLayout.setBackgroundColor(fgColors[bgState]);
    holder.punchRootLayout.setBackgroundColor(bgColors[bgState]);

    holder.dateText.setText(model.getDate());
    // The task label and the date header are never visible together.
    holder.taskNameText.setVisibility(showDetails ? View.GONE : View.VISIBLE);
    holder.dateLayout.setVisibility(showDetails ? View.VISIBLE : View.GONE);
    bindPunchRow(holder, model);

    holder.punchRootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (showDetails) {
          Intent intent = new Intent(context, DisplayPunchActivity.class);
          intent.putExtra("RowId", rowId);
          // This is the adapter's taskId, which is -1 in all-tasks mode, not the record's task id.
          intent.putExtra("TaskId", taskId);
          intent.putExtra("TrackerId", model.getTrackerId());
          context.startActivity(intent);
        } else {
          punchDialog.show(context, model, taskNames);
        }
      }
    });
  }

  private void bindPunchRow(PunchViewHolder holder, TrackerRecord model) {
    // day state 301 marks a day with attendance recorded
    if ((model.getInTime() != -1 || model.getOutTime() != -1)
        && (model.getDayState() == 301)) {
      // A time of -1 means unset. For example, an in-time with out-time -1 is a session still in
      // progress.
      if (model.getOutTime() == -1) {
        // if in-time is set but out-time is not yet set
        holder.punchDataLayout.setVisibility(View.VISIBLE);
        holder.noDataText.setVisibility(View.GONE);
        holder.diffLayout.setVisibility(View.GONE);
        holder.dayOfWeekText.setText(AppUtil.getDayName(model.getDayOfWeek()));
        holder.timeTexts[0].setText(AppUtil.formatTime(model.getInTime()));
        if (!showDetails) {
          // The running duration runs from the in-time to the current clock, so it only changes
          // when the row is bound again.
          DurationInfo dInfo = AppUtil.summarizeSession(taskDuration, model.getInTime(), System.currentTimeMillis());
          holder.timeTexts[2].setText(dInfo.getTotalDuration());
          holder.outTimeLayout.setVisibility(View.GONE);
          holder.durationLayout.setVisibility(View.VISIBLE);
        } else {
          holder.outTimeLayout.setVisibility(View.VISIBLE);
          holder.durationLayout.setVisibility(View.GONE);
          // The out-time slot reuses the missing-punch text.
          holder.timeTexts[1].setText(context.getResources().getString(R.string.punch_not_found));
        }
      } else {
        // Every view's visibility is set again because the holder may be recycled from a row in
        // another state.
        holder.punchDataLayout.setVisibility(View.VISIBLE);
        holder.noDataText.setVisibility(View.GONE);
        holder.outTimeLayout.setVisibility(View.VISIBLE);
        holder.durationLayout.setVisibility(View.VISIBLE);
        holder.dayOfWeekText.setText(AppUtil.getDayName(model.getDayOfWeek()));
        holder.timeTexts[0].setText(AppUtil.formatTime(model.getInTime()));
        holder.timeTexts[1].setText(AppUtil.formatTime(model.getOutTime()));
        // In all-tasks mode the duration is read from this row's task and stored in the
        // shared field.
        if (taskId == -1) {
          taskDuration = taskDb.getTaskConfig(model.getTaskId()).getDuration();
        }
        DurationInfo dInfo = AppUtil.summarizeSession(taskDuration, model.getInTime(), model.getOutTime());
        holder.timeTexts[2].setText(dInfo.getTotalDuration());
        // A duration of -1 has no target, so the difference and extra rows are hidden.
        if (taskDuration != -1) {
          holder.timeTexts[3].setText(dInfo.getDifferenceDuration());
          holder.timeTexts[4].setText(dInfo.getDifferenceLabel());
          holder.diffLayout.setVisibility(View.VISIBLE);
        } else {
          holder.diffLayout.setVisibility(View.GONE);
        }
      }
    } else {
      // This branch covers a record with no in or out time, or a state other than 301.
      holder.punchDataLayout.setVisibility(View.GONE);
      holder.noDataText.setVisibility(View.VISIBLE);

      // The day of week comes from the record's date string, not from getDayOfWeek.
      int dow = AppUtil.getDayOfWeekNumber(model.getDate());
      Log.e("DispPunchAdapter", "date : " + model.getDate() + " -- DOW : " + dow + " -- Day : "
          + AppUtil.getDayName(dow));
      holder.dayOfWeekText.setText(AppUtil.getDayName(dow));
      // The status text depends on both the day of week and the day state.
      holder.noDataText.setText(getDayStatus(dow, model.getDayState()));
    }
    // The description row is shown only for a non-null, non-empty description.
    if (model.getDescription() != null && !model.getDescription().equals("")) {
      holder.descriptionLayout.setVisibility(View.VISIBLE);
      holder.descriptionText.setText(model.getDescription());
    } else {
      holder.descriptionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Leave (303) takes precedence. A day listed in trackingDays, or any day when the list is null,
   * reads as a missing punch. State 302 or an unlisted day reads as week off.
   */
  private String getDayStatus(int dow, int dayState) {
    // Example: with trackingDays [2, 3], day 1 with state 0 reads as week off, day 2 with state 0
    // as punch not found, and any day with state 303 as on leave.
    String dayName;
    // day state 303 marks a leave, 302 a week off
    if (dayState == 303) {
      dayName = context.getResources().getString(R.string.on_leave);
    } else if (dayState != 302
        && (trackingDays == null || trackingDays.contains(dow))) {
      dayName = context.getResources().getString(R.string.punch_not_found);
    } else {
      dayName = context.getResources().getString(R.string.week_off);
    }
    return dayName;
  }

  @Override
  public int getItemCount() {
    // The count follows the backing list's size at the time of the call.
    return items.size();
  }

  /**
   * A non-static inner class, so each holder keeps a reference to its adapter.
   */
  class PunchViewHolder extends RecyclerView.ViewHolder {
    LinearLayout punchRootLayout;
    LinearLayout punchDataLayout;
    LinearLayout durationLayout;
    LinearLayout outTimeLayout;
    LinearLayout diffLayout;
    LinearLayout descriptionLayout;
    RelativeLayout dateLayout;
    TextView[] timeTexts;
    TextView dateText;
    TextView dayOfWeekText;
    TextView noDataText;
    TextView descriptionText;
    TextView taskNameText;

    PunchViewHolder(View row) {
      super(row);
      dateLayout = row.findViewById(R.id.dateLayout);
      punchRootLayout = row.findViewById(R.id.punchRootLayout);

      outTimeLayout = row.findViewById(R.id.layoutOutTime);
      diffLayout = row.findViewById(R.id.layoutDiff);
      durationLayout = row.findViewById(R.id.durationTimeLayout);
      punchDataLayout = row.findViewById(R.id.punchDataLayout);
      descriptionLayout = row.findViewById(R.id.descriptionLayout);
      dateText = row.findViewById(R.id.txtVwDate);
      dayOfWeekText = row.findViewById(R.id.txtVwDayOfWeek);
      noDataText = row.findViewById(R.id.txtVwNoData);
      descriptionText = row.findViewById(R.id.txtVwDescription);
      // Slot order is 0 in, 1 out, 2 total duration, 3 difference, 4 difference label, and
      // bindPunchRow depends on this order.
      timeTexts = new TextView[5];
      timeTexts[0] = row.findViewById(R.id.txtVwInTime);
      timeTexts[1] = row.findViewById(R.id.txtVwOutTime);
      timeTexts[2] = row.findViewById(R.id.txtVwDuration);
      timeTexts[3] = row.findViewById(R.id.txtVwDiffTime);
      timeTexts[4] = row.findViewById(R.id.txtVwExtraShortTime);
      taskNameText = row.findViewById(R.id.txtVwTaskName);
    }
  }
}
