/*
 * Backs up the app's database file into a compressed, AES-256-encrypted zip in a folder on
 * external storage, shows where the newest backup is, and offers to share it. On create,
 * showLastBackup scans that folder and fills the title, path and time views and exportedFilePath.
 * Releasing the export button starts an ExportTask, which shows a progress dialog, zips the
 * database on a background thread, then updates the views and exportedFilePath on the UI thread.
 * The share menu reads exportedFilePath, so it can only share once a backup has been found or
 * made.
 */
package com.renrinix.timetracker.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;
import app.util.AppUtil;

import com.renrinix.timetracker.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BackupDatabaseActivity extends AppCompatActivity {
    /**
     * Holds the result of exportDatabase: a path relative to external storage, or null when the
     * export failed.
     */
    String exportedFileName;
    /**
     * Absolute path of the backup that the share action sends; null until one is found or
     * exported.
     */
    String exportedFilePath;
    String lastBackupName;
    TextView exportButton;
    TextView titleView;
    TextView pathView;
    TextView timeView;
    Context context;
    int primaryColor;

    private String exportDatabase() {
        String exportedFileName = null;
        String folderName = "TimeTracker";
        String appFolderPath = Environment.getExternalStorageDirectory() + File.separator + folderName;
        File f = new File(appFolderPath);
        f.mkdirs();
        try {
            String currentDBPath = "TimeTrackerDb";
            File inFile = this.context.getDatabasePath(currentDBPath);
            // The name joins the database name and an eight-digit year-month-day stamp, giving
            // TimeTrackerDb-<stamp>.zip; two exports on the same day get the same name.
            exportedFileName = currentDBPath + "-" + getDateStamp() + ".zip";
            ZipFile zipFile = new ZipFile(appFolderPath + File.separator + exportedFileName);
            // Compressed, password-encrypted archive
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            zipFile.addFile(inFile, parameters);
        } catch (ZipException de) {
            de.printStackTrace();
            // Nulling the folder name is the failure signal: any exception leads to the null
            // return below.
            folderName = null;
        } catch (Exception e) {
            e.printStackTrace();
            folderName = null;
        }
        if (folderName != null) {
            // Returns a path relative to external storage, such as
            // TimeTracker/TimeTrackerDb-<stamp>.zip, which the task later prefixes with the
            // storage root.
            return folderName + File.separator + exportedFileName;
        }
        return null;
    }

    private void setButtonBackground(View btnView, int bgColor, int borderColor, int borderWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The 16dp corner radius makes the rectangle a rounded button.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(bgColor);
        // Stroke width and corner radius are given in dp and converted here, so the button keeps
        // the same shape at any screen density.
        gradientDrawable.setStroke(dpToPx(borderWidth), borderColor);
        gradientDrawable.setCornerRadius(dpToPx(16));
        btnView.setBackground(gradientDrawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        this.context = this;
        this.exportedFilePath = null;
        AppPreferences.getInstance(this).setBackupMarked(false);
        this.exportButton = findViewById(R.id.textViewExport);
        this.titleView = findViewById(R.id.textViewTitle);
        this.pathView = findViewById(R.id.textViewPath);
        this.timeView = findViewById(R.id.textViewTime);
        this.primaryColor = this.context.getResources().getColor(R.color.colorPrimary);
        // Color 0 is fully transparent, so the idle button is a 1dp outline in the primary color.
        setButtonBackground(this.exportButton, 0, this.primaryColor, 1);
        // An empty VM policy turns off every VM-wide StrictMode detection for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Must run after the views above are found, because it writes to them.
        showLastBackup();
        this.exportButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setButtonBackground(v, primaryColor, primaryColor, 2);
                ((TextView) v).setTextColor(Color.WHITE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setButtonBackground(v, 0, primaryColor, 1);
                ((TextView) v).setTextColor(primaryColor);
                // An AsyncTask runs only once, so each export gets its own task
                new ExportTask().execute();
            }
            // Returning true consumes every touch, so both the pressed look and the export come
            // only from the down and up events handled here.
            return true;
        });
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 1.5 gives 1.5 +
        // 0.5 = 2.0, so 2 pixels; 16dp at 1.5 gives 24.5, truncated to 24.
        return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private String getDateStamp() {
        // Formats with slashes and then strips them, leaving only digits, year first; the English
        // locale keeps them as Western digits.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis())).replaceAll("/", "");
    }

    private void showLastBackup() {
        String backupDirName = "TimeTracker";
        File backupDir = new File(Environment.getExternalStorageDirectory() + File.separator + backupDirName);
        File[] filesList = backupDir.listFiles();
        // A missing or unreadable folder makes listFiles return null, which is handled like an
        // empty folder.
        if (filesList == null || filesList.length <= 0) {
            this.titleView.setText(this.context.getResources().getString(R.string.backup_msg3));
            this.timeView.setVisibility(View.GONE);
            this.pathView.setVisibility(View.GONE);
            return;
        }
        File lastBackup = null;
        long maxTime = 0;
        for (File file : filesList) {
            // Only regular files whose names contain the database name and a .7z or .zip part
            // count as backups, and the newest modification time wins.
            if (!file.isDirectory() && file.getName().contains("TimeTrackerDb")) {
                if (file.getName().contains(".7z") || file.getName().contains(".zip")) {
                    long fileTime = file.lastModified();
                    // The comparison is strict and starts from 0, so among equal times the first
                    // listed file is kept and a file that reports time 0 is never picked.
                    if (maxTime < fileTime) {
                        lastBackup = file;
                        maxTime = fileTime;
                    }
                }
            }
        }
        if (lastBackup != null) {
            DateFormat df = DateFormat.getDateTimeInstance();
            String timeString = df.format(new Date(lastBackup.lastModified()));
            this.lastBackupName = lastBackup.getName();
            // Stores the absolute path so the share action can send this backup before any new
            // export.
            this.exportedFilePath = backupDir + File.separator + lastBackup.getName();
            this.titleView.setText(this.context.getResources().getString(R.string.backup_msg1));
            this.pathView.setText(this.exportedFilePath);
            this.timeView.setText(this.context.getResources().getString(R.string.backup_msg2).concat(" " + timeString));
            return;
        }
        // Reached when the folder has files but none of them qualifies; shows the same empty
        // message as above.
        this.titleView.setText(this.context.getResources().getString(R.string.backup_msg3));
        this.timeView.setVisibility(View.GONE);
        this.pathView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuShare) {
            // Falls back to a snackbar when no backup path is known yet.
            if (this.exportedFilePath != null) {
                AppUtil.shareZipFile(this.context, this.exportedFilePath, this.lastBackupName);
            } else {
                AppUtil.showSnackbar(findViewById(R.id.rootLayout), this.context.getResources().getString(R.string.backup_msg3));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private class ExportTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the task on the UI thread, so onPreExecute can show it before the
         * background work starts.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread and writes the outer field that onPostExecute reads
            // afterwards.
            exportedFileName = exportDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            titleView.setText(context.getResources().getString(R.string.backup_msg4));
            // Title and visibility change even on failure, in which case the path view keeps its
            // earlier text.
            pathView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            if (exportedFileName == null) {
                Toast.makeText(context, context.getResources().getString(R.string.backup_msg5), Toast.LENGTH_SHORT).show();
                return;
            }
            pathView.setText(exportedFileName);
            // Prefixes the relative result with the storage root, matching the absolute form that
            // showLastBackup stores.
            exportedFilePath = Environment.getExternalStorageDirectory() + File.separator + exportedFileName;
            // Hidden after a success, so another export needs the screen to be opened again.
            exportButton.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("\tExporting Database...");
            this.progressDialog.show();
        }
    }
}
