/*
 * Lists the configured tasks from the database in a RecyclerView and lets the user add one blank
 * task row at a time. setupViews runs once in onCreate and wires the add button; loadTasks runs on
 * every onResume, reads the tasks again and replaces the adapter. The static fabEnabled flag
 * blocks a second blank row until the list is reloaded. A hint screen opens once on its own and
 * again on demand from the help menu.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;
import app.util.AppUtil;
import app.adapter.TaskListAdapter;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;

import com.github.clans.fab.FloatingActionButton;
import com.renrinix.timetracker.R;

import java.util.ArrayList;

public class ConfigurationActivity extends AppCompatActivity {
    TaskListAdapter taskAdapter;
    RecyclerView recyclerView;
    TextView emptyView;
    FloatingActionButton addButton;
    /**
     * Static, so its value is shared by all instances and outlives any one activity.
     */
    public static boolean fabEnabled;
    TimeTrackerDbHelper dbHelper;
    ArrayList<TaskConfig> tasks;
    Context context;

    private void setupViews() {
        this.dbHelper = new TimeTrackerDbHelper(this.context);
        fabEnabled = true;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.emptyView = findViewById(R.id.txtVwNoItems);
        this.emptyView.setText(this.context.getResources().getString(R.string.notask_error));
        this.addButton = findViewById(R.id.fabAddItemTask);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press while a blank row is pending shows a snackbar instead of adding
                // another row.
                if (fabEnabled) {
                    fabEnabled = false;
                    // A null entry at position 0 becomes a new, empty row at the top, which the
                    // list then scrolls to.
                    taskAdapter.addTask(0, null);
                    recyclerView.smoothScrollToPosition(0);
                    emptyView.setVisibility(View.GONE);
                    return;
                }
                AppUtil.showSnackbar(findViewById(R.id.rootLayout), context.getString(R.string.fab_disable));
            }
        });
    }

    private void loadTasks() {
        this.tasks = this.dbHelper.getTaskConfigs();
        // The reload drops any unsaved blank row, so the add button works again.
        fabEnabled = true;
        // With no stored tasks, the list holds a single null row so an empty entry appears at
        // once, and adding is blocked because that row is already pending.
        if (this.tasks == null) {
            fabEnabled = false;
            this.tasks = new ArrayList<>();
            this.tasks.add(0, null);
        }
        // A new adapter on each resume discards the previous one's state, including any unsaved
        // row.
        this.taskAdapter = new TaskListAdapter(this.context, findViewById(R.id.rootLayout), this.tasks, this.emptyView);
        this.recyclerView.setAdapter(this.taskAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        this.context = this;
        setupViews();
        AppPreferences appPreferences = AppPreferences.getInstance(this.context);
        appPreferences.setConfigTaskMarked(false);
        // The flag is cleared before the hint starts, so the automatic hint shows only once.
        if (appPreferences.isDispHint()) {
            appPreferences.clearDispHint();
            Intent intent = new Intent(this.context, ConfigurationHintActivity.class);
            intent.putExtra("isDispNext", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuHelp) {
            Intent intent = new Intent(this.context, ConfigurationHintActivity.class);
            intent.putExtra("isDispNext", true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so setupViews has already created dbHelper and recyclerView.
        loadTasks();
    }
}
