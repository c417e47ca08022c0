/*
 * End-to-end tests of exporting the database to an encrypted zip named by date under TimeTracker
 * on external storage, and of restoring it through Replace or Merge via the file chooser. Each
 * test starts with two tasks and three punches written directly. The activities run under
 * Robolectric, and AsyncTask bodies go to one real worker thread. finishTasks must follow every
 * export or recovery, so the background work and its onPostExecute are done before anything is
 * checked. Results are compared as sorted text rows read through a separate PathDbHelper.
 */
package com.renrinix.timetracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.TestSupport;
import com.renrinix.timetracker.fileexplorer.FileChooser;

import app.prefs.AppPreferences;
import app.timetracker.PathDbHelper;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackupRecoverTest {

    private Application app;
    private TimeTrackerDbHelper db;
    private File zip;
    /** AsyncTasks run here, on a real worker thread; one thread keeps them in order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        // Without this, the preferences and FileProvider folders cached from an earlier test's
        // application would be used.
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        db = new TimeTrackerDbHelper(app);
        // Routes AsyncTask bodies to the worker that finishTasks waits on.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // The path the export is expected to write, named by today's date in yyyyMMdd form.
        zip = new File(Environment.getExternalStorageDirectory(), "TimeTracker/TimeTrackerDb-"
                + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + ".zip");
        // In the fresh database, Office gets id 1 and Gym gets id 2; later tests delete task 2 and
        // count on these ids.
        int office = TestSupport.addTask(app, "Office", 480, "2,3,4,5,6", 101, 20240101);
        int gym = TestSupport.addTask(app, "Gym", 60, "1,7", -1, 20240102);
        punch(office, 20240103, 1000L, 2000L);
        // This punch has out time -1, so restore must carry that value as well as real times.
        punch(office, 20240104, 3000L, -1L);
        punch(gym, 20240104, 5000L, 6000L);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /**
     * A minimal punch that sets only the id, task, date text and times, which is all that stored()
     * compares.
     */
    private void punch(int task, int trackerId, long in, long out) {
        TrackerRecord r = new TrackerRecord();
        r.setTrackerId(trackerId);
        r.setTaskId(task);
        r.setDate("d" + trackerId);
        r.setInTime(in);
        r.setOutTime(out);
        db.insertTracker(r);
    }

    /** Waits for the queued AsyncTask bodies, then runs their onPostExecute. */
    private void finishTasks() throws Exception {
        // An empty job on a single-thread executor finishes only after every job queued before it,
        // so get() waits for all AsyncTask bodies. idle() then runs the onPostExecute calls they
        // posted to the main looper.
        worker.submit(() -> { }).get(20, TimeUnit.SECONDS);
        TestSupport.idle();
    }

    private static void touch(View v) {
        // A down event and then an up event at the view's origin, so touch listeners see a
        // complete tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BackupDatabaseActivity export() throws Exception {
        // setup() brings the activity to its resumed state before the export text is touched.
        BackupDatabaseActivity backup = Robolectric.buildActivity(BackupDatabaseActivity.class).setup().get();
        touch(backup.findViewById(R.id.textViewExport));
        finishTasks();
        return backup;
    }

    /** Presses Merge or Replace and picks TimeTracker/fileName in the file chooser. */
    private RecoverDatabaseActivity recover(int button, String fileName) throws Exception {
        RecoverDatabaseActivity recover = Robolectric.buildActivity(RecoverDatabaseActivity.class).setup().get();
        touch(recover.findViewById(button));
        // Robolectric records the chooser launch instead of starting it, so the test builds
        // FileChooser itself from that intent.
        ShadowActivity.IntentForResult started = shadowOf(recover).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, started.intent).setup().get();
        // From the storage root, the chooser first opens the TimeTracker/ folder row and then
        // clicks the file's row, which finishes it with the path extras.
        for (String name : new String[] {"TimeTracker/", fileName}) {
            ListView list = chooser.findViewById(R.id.listViewFiles);
            // Scans the adapter's row texts for the name; if the name is missing, the scan runs
            // past the end and the test fails with an index error.
            int row = 0;
            while (!name.equals(list.getAdapter().getItem(row))) row++;
            list.performItemClick(null, row, row);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Hands the chooser's result back to the recover screen as if the chooser had returned;
        // the work it starts completes in finishTasks.
        shadowOf(recover).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        finishTasks();
        return recover;
    }

    /** Every stored task and punch as text, a punch named by its task; task ids in {@code ids}. */
    private List<String> stored(List<Integer> ids) {
        // A separate PathDbHelper opens the app's database file by folder and name and reads what
        // is on disk after a restore.
        File file = app.getDatabasePath("TimeTrackerDb");
        PathDbHelper reader = new PathDbHelper(app, file.getParent(), file.getName());
        Map<Integer, String> names = new HashMap<>();
        List<String> rows = new ArrayList<>();
        for (TaskConfig t : reader.getAllTaskConfigs()) {
            ids.add(t.getTaskId());
            names.put(t.getTaskId(), t.getName());
            rows.add("task " + t.getName() + " " + t.getDuration() + " " + t.getTrackingDays());
        }
        for (TrackerRecord r : reader.getAllTrackers()) {
            // Punches are labelled by task name rather than task id, so tasks that Merge gives new
            // ids still match the exported rows.
            rows.add(names.get(r.getTaskId()) + " " + r.getTrackerId() + " " + r.getInTime() + "-" + r.getOutTime());
        }
        // Sorting makes the comparison ignore the order in which the helper returns rows.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void exportWritesAnEncryptedZipThatBackupThenShowsAndShares() throws Exception {
        BackupDatabaseActivity first = export();
        assertEquals(app.getString(R.string.backup_msg4), text(first, R.id.textViewTitle));
        assertEquals(View.GONE, first.findViewById(R.id.textViewExport).getVisibility());
        ZipFile archive = new ZipFile(zip);
        assertTrue(archive.isEncrypted());
        FileHeader entry = (FileHeader) archive.getFileHeaders().get(0);
        assertEquals(1, archive.getFileHeaders().size());
        assertEquals("TimeTrackerDb", entry.getFileName());
        // The archive holds only the raw database file, whose unpacked size must equal the live
        // file's size.
        assertEquals(app.getDatabasePath("TimeTrackerDb").length(), entry.getUncompressedSize());

        // A second visit finds the existing zip and shows its path instead of offering export
        // again.
        BackupDatabaseActivity again = Robolectric.buildActivity(BackupDatabaseActivity.class).setup().get();
        assertEquals(app.getString(R.string.backup_msg1), text(again, R.id.textViewTitle));
        assertEquals(zip.getPath(), text(again, R.id.textViewPath));
        shadowOf(again).clickMenuItem(R.id.menuShare);
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse("file://" + zip.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void replaceRestoresExactlyTheExportedTasksAndPunches() throws Exception {
        List<String> exported = stored(new ArrayList<>());
        export();
        // Changes made after the export: Gym and its punches are deleted, punch 1 is altered and
        // Home is added; Replace must undo all of them.
        db.deleteTaskConfig(2);
        db.deleteTrackersByTask(2);
        db.updateTrackerOutput(1, 9999L, "changed");
        punch(TestSupport.addTask(app, "Home", 30, "1", -1, 20240105), 20240105, 7000L, 8000L);

        RecoverDatabaseActivity recover = recover(R.id.textViewReplace, zip.getName());
        assertEquals(zip.getPath(), text(recover, R.id.textViewPath));
        assertEquals("Records from the database is imported!", ShadowToast.getTextOfLatestToast());
        // Home is gone, Gym is back and punch 1 has its exported times.
        assertEquals(exported, stored(new ArrayList<>()));
    }

    @Test
    public void replacePinsTheFirstImportedTaskSoTheDashboardAndTimeSheetOpen() throws Exception {
        // Gym is pinned before the export; after Replace, the pin must be the first task stored,
        // which is Office.
        AppPreferences.getInstance(app).setPinTaskId(2);
        export();

        recover(R.id.textViewReplace, zip.getName());
        List<Integer> ids = new ArrayList<>();
        stored(ids);
        assertEquals(ids.get(0).intValue(), AppPreferences.getInstance(app).getPinTaskId());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.fabAddItemPunch).performClick();
        TestSupport.idle();
        assertEquals("Office", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnrTaskName)).getSelectedItem());
        TimeSheetActivity sheet = Robolectric.buildActivity(TimeSheetActivity.class).setup().get();
        assertEquals("Office", ((Spinner) sheet.findViewById(R.id.spnrTaskName)).getSelectedItem());
    }

    @Test
    public void mergeAddsTheBackupTasksUnderNewIdsWithTheirPunches() throws Exception {
        List<String> exported = stored(new ArrayList<>());
        export();
        // clearAll leaves only Home, so Merge must produce Home's rows plus the exported ones.
        db.clearAll();
        int home = TestSupport.addTask(app, "Home", 30, "1", -1, 20240105);
        punch(home, 20240105, 7000L, 8000L);
        List<String> expected = stored(new ArrayList<>());
        expected.addAll(exported);
        Collections.sort(expected);

        recover(R.id.textViewMerge, zip.getName());
        List<Integer> ids = new ArrayList<>();
        // Home stays first in the id list, followed by the two copies.
        assertEquals(expected, stored(ids));
        // Office and Gym had ids 1 and 2, Home 3: the copies get the next ones.
        assertEquals(Arrays.asList(home, 4, 5), ids);
    }

    @Test
    public void aFileThatIsNotABackupIsRejectedAndNothingChanges() throws Exception {
        List<String> before = stored(new ArrayList<>());
        // A plain text file in the backup folder, picked the same way as a real backup.
        File notes = new File(Environment.getExternalStorageDirectory(), "TimeTracker/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "not a backup".getBytes());

        recover(R.id.textViewReplace, "notes.txt");
        assertEquals("Sorry! It is an invalid database file.", ShadowToast.getTextOfLatestToast());
        // A rejected file must leave every task and punch as it was.
        assertEquals(before, stored(new ArrayList<>()));
    }
}
