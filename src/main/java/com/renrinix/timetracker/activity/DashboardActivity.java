/*
 * Shows today's punch records and gives the entry points to the rest of the app. onCreate styles
 * the status bar, opens the database helper and preferences, builds the views and the drawer, and
 * stores the app version. onResume re-reads whether any task configurations exist, reloads today's
 * records into the list and refreshes the drawer badges. The floating button opens PunchTimeDialog
 * with the open task names. The dialog reports back through the RecordListener methods, which
 * write to the database and reload the list. The date fields are captured only in setupViews, so
 * every record saved during this activity's life carries the date on which it was created.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PunchListAdapter;
import app.dialog.PunchTimeDialog;
import app.listener.RecordListener;
import app.prefs.AppPreferences;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.util.AppUtil;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.renrinix.timetracker.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DashboardActivity extends AppCompatActivity implements RecordListener {

  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private RecyclerView recyclerView;
  /**
   * Refilled from getActiveTaskNames on each refresh while tasks exist; the punch dialog opens
   * only when this array is non-empty.
   */
  private SparseArray<String> openTaskNames;
  private PunchTimeDialog punchHelper;

  /**
   * currentDateText and the fields below are set once in setupViews and stamped on every record
   * saved by onRecordSaved.
   */
  private String currentDateText;
  private int currentMonth;
  private int currentDayOfWeek;
  private int currentWeek;
  private int trackerId;

  private boolean hasTasks;
  private TimeTrackerDbHelper database;

  private Context context;
  private AppPreferences prefs;

  /**
   * Static so that other screens can reuse it. It only takes effect on Lollipop and later: drawing
   * system bar backgrounds must be enabled and translucent status cleared for setStatusBarColor to
   * apply.
   */
  public static void configureStatusBar(Context ctx, Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
    }
  }

  /**
   * Method to setup views and inner fields
   */
  private void setupViews() {
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH is zero-based, so 1 is added; for example, March gives 2 + 1 = 3.
    currentMonth = calendar.get(Calendar.MONTH) + 1;
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; WEEK_OF_YEAR depends on the locale's
    // first day of the week.
    currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
    currentDateText = AppUtil.getCurrentDateString();
    // Key for today's records; loadTaskAdapter queries by it and onRecordSaved writes it into each
    // new record.
    trackerId = AppUtil.getTodayKey();
    Log.e("DashboardAct", "trackerId : " + trackerId);

    TextView textView = findViewById(R.id.txtVwCurrentDate);
    textView.setText(currentDateText);

    punchHelper = new PunchTimeDialog();
    punchHelper.setCallback(this);
    findViewById(R.id.fabAddItemPunch).setOnClickListener(v -> {
      // There are three outcomes: with tasks and open names the dialog opens; with no tasks a
      // snackbar offers to create one; with tasks but none open, a message is shown.
      if (hasTasks && openTaskNames != null && openTaskNames.size() > 0) {
        punchHelper.show(context, null, openTaskNames);
      } else if (!hasTasks) {
        showCreateTaskSnackbar();
      } else {
        AppUtil.showSnackbar(findViewById(R.id.drawer_layout), context.getString(R.string.noopentask_msg));
      }
    });

    findViewById(R.id.btnCreateTask).setOnClickListener( v ->
        startActivity(new Intent(context, ConfigurationActivity.class)));
  }

  private void refreshTaskList() {
    // hasTasks controls whether the punch button and the time sheet entries are available. It
    // is re-read on every resume.
    hasTasks = database.hasTaskConfigs();
    if (hasTasks) {
      openTaskNames = database.getActiveTaskNames();
      findViewById(R.id.layoutNoTask).setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      loadTaskAdapter();
    } else {
      recyclerView.setVisibility(View.GONE);
      // The no-items text is hidden as well, so only the no-task layout is visible.
      findViewById(R.id.txtVwNoItems).setVisibility(View.GONE);
      findViewById(R.id.layoutNoTask).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Method to show or hide the indicators of the navigation drawer menu items
   */
    private void displayMenuIndicators() {
        // Any exception here is printed and not rethrown; indicators after the failing item keep
        // their previous visibility.
        try {
            Log.e("DashboardActivity", "displayMenuIndicators > " +
                    "ConfigTask : " + prefs.isConfigTaskMarked() +
                    " - Backup : " + prefs.isBackupMarked() +
                    " - Feedback : " + prefs.isFeedbackMarked() +
                    " - Share : " + prefs.isShareMarked() +
                    " - Rate : " + prefs.isRateMarked() +
                    " - Apps : " + prefs.isOurAppsMarked() +
                    " - Help : " + prefs.isHelpMarked() +
                    " - AboutUs : " + prefs.isAboutUsMarked());


            // Each item's action view serves as its badge and is shown only while the matching
            // preference flag is marked.
            navigationView.getMenu().findItem(R.id.item_confgure_app).getActionView().setVisibility(prefs.isConfigTaskMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_backup).getActionView().setVisibility(prefs.isBackupMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_feedback).getActionView().setVisibility(prefs.isFeedbackMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_share_app).getActionView().setVisibility(prefs.isShareMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_rate_us).getActionView().setVisibility(prefs.isRateMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_more_apps).getActionView().setVisibility(prefs.isOurAppsMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_help).getActionView().setVisibility(prefs.isHelpMarked() ? View.VISIBLE : View.GONE);
            navigationView.getMenu().findItem(R.id.item_about_us).getActionView().setVisibility(prefs.isAboutUsMarked() ? View.VISIBLE : View.GONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

  private void loadTaskAdapter() {
    ArrayList<TrackerRecord> records = database.getTrackersByTrackerId(trackerId);
    // A null or empty result shows the no-items text in place of the list.
    if (records != null && records.size() > 0) {
      // The adapter gets the same punchHelper, so edits started from the list return through this
      // activity's RecordListener callbacks.
      PunchListAdapter mAdapter = new PunchListAdapter(
          context, records, punchHelper, database.getTaskNames(), false, -1);
      recyclerView.setAdapter(mAdapter);
      recyclerView.setVisibility(View.VISIBLE);
      findViewById(R.id.txtVwNoItems).setVisibility(View.GONE);
    } else {
      findViewById(R.id.txtVwNoItems).setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
  }

  private void showCreateTaskSnackbar() {
    Snackbar snackbar = Snackbar
        .make(findViewById(R.id.drawer_layout), context.getResources().getString(R.string.notask_error), Snackbar.LENGTH_LONG);
    // The action dismisses the snackbar before opening the configuration screen.
    snackbar.setAction(context.getResources().getString(R.string.create_task), v -> {
      snackbar.dismiss();
      startActivity(new Intent(context, ConfigurationActivity.class));
    });
    snackbar.show();
  }

  private void setupNavigationDrawer() {
    Toolbar toolBar = findViewById(R.id.toolbar);
    setSupportActionBar(toolBar);
    drawerLayout = findViewById(R.id.drawer_layout);

    navigationView =  findViewById(R.id.navigation_view);
    navigationView.setNavigationItemSelectedListener(
        item -> {
          // The drawer closes first for every item, including ones that only show a toast.
          drawerLayout.closeDrawers();
          switch (item.getItemId()) {

            case R.id.item_backup:
              startActivity(new Intent(context, BackupDatabaseActivity.class));
              break;
            case R.id.item_recover:
              startActivity(new Intent(context, RecoverDatabaseActivity.class));
              break;
            case R.id.item_time_graph:
              AppUtil.showToast(context, new Toast(context), "Time Graph Feature coming soon");
              break;
            case R.id.item_time_sheet:
              if (hasTasks) {
                startActivity(new Intent(context, TimeSheetActivity.class));
              } else {
                showCreateTaskSnackbar();
              }
              break;
            case R.id.item_confgure_app:
              startActivity(new Intent(context, ConfigurationActivity.class));
              break;
            case R.id.item_feedback:
              startActivity(new Intent(context, FeedbackActivity.class));
              break;
            case R.id.item_rate_us:
              AppUtil.rateApp(context);
              // Only rate and share clear their own badge flag here; the badge disappears when
              // displayMenuIndicators next runs on resume.
              prefs.setRateMarked(false);
              break;
            case R.id.item_share_app:
              AppUtil.shareImage(context, context.getString(R.string.share_time_tracker_app),
                  AppUtil.getShareLink(1002),
                  R.mipmap.time_tracker_poster);
              prefs.setShareMarked(false);
              break;
            case R.id.item_more_apps:
              startActivity(new Intent(context, OurAppsActivity.class));
              break;
            case R.id.item_help:
              startActivity(new Intent(context, ConfigurationHintActivity.class));
              break;
            case R.id.item_about_us:
              startActivity(new Intent(context, AboutUsActivity.class));
              break;


            default:
              break;
          }
          return true;
        });

    ActionBarDrawerToggle actionBarDrawerToggle =
        new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.open_drawer, R.string.close_drawer) {

          @Override
          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
          }

          @Override
          public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
          }
        };

    // The toggle listens to the drawer, and syncState aligns the toolbar icon with the drawer's
    // current open or closed state.
    drawerLayout.setDrawerListener(actionBarDrawerToggle);
    actionBarDrawerToggle.syncState();
  }

  private void updateAppVersion() {

    int currentAppVersion = prefs.getAppVersion();

    // The branch runs only when a stored version other than -1 is below 12, and it only logs.
    if (currentAppVersion != -1) {
      if (currentAppVersion < 12) {
        Log.e("DashboardActivity", "updateAppVersion > inside if");
      }
    }
    // Stored on every launch, so the check above can succeed only once after an older value was
    // stored.
    prefs.setAppVersion(12);
  }

  @Override
  public void onRecordUpdated(int id, long punchOutLong, String description) {
    // Writes the punch-out time and description for record id, then reloads the list so the change
    // shows at once.
    database.updateTrackerOutput(id, punchOutLong, description);
    loadTaskAdapter();
  }

  @Override
  public void onRecordSaved(
      int taskConfigurationId, long punchTime, int state, String description) {
    TrackerRecord record = new TrackerRecord();
    // The new record is tagged with today's key and the date fields captured when the activity was
    // created.
    record.setTrackerId(trackerId);
    record.setTaskId(taskConfigurationId);
    record.setDayState(state);
    record.setDate(currentDateText);
    record.setMonth(currentMonth);
    record.setDayOfWeek(currentDayOfWeek);
    record.setWeekNo(currentWeek);
    // The punch time is kept only for state 301. Every state stores -1 for punch-out, so a new
    // 301 punch is open.
    record.setInTime(state == 301 ? punchTime : -1);
    record.setOutTime(-1);
    record.setDescription(description);
    database.insertTracker(record);
    // Reloading rebuilds the adapter from the database, so the new record appears in the list.
    loadTaskAdapter();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);
    context = this;
    configureStatusBar(this, getWindow());
    database = new TimeTrackerDbHelper(context);
    prefs = AppPreferences.getInstance(context);

    setupViews();

    // Set here so that drawer and menu checks work from the start; onResume re-reads it through
    // refreshTaskList.
    hasTasks = database.hasTaskConfigs();

    setupNavigationDrawer();

    updateAppVersion();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_timesheet, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The time sheet opens only when task configurations exist; otherwise the user is offered task
    // creation.
    if (id == R.id.menuTimeSheet) {
      if (hasTasks) {
        startActivity(new Intent(context, TimeSheetActivity.class));
      } else {
        showCreateTaskSnackbar();
      }
    } else if (id == R.id.menuRefresh) {
      // Refresh repeats the same database reload that each resume performs.
      refreshTaskList();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs after returning from other screens, so tasks created or changed there show up in the
    // list.
    refreshTaskList();
    // Drawer badges are re-read each time because the rate and share actions clear their flags.
    displayMenuIndicators();
  }
}
