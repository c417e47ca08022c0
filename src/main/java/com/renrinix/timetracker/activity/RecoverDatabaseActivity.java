/*
 * Restores task configurations and tracker records from a zip archive the user picks, either
 * merging them into the app's data or replacing it. Touching the merge or replace button sets
 * mergeMode and opens FileChooser. Its result supplies the archive's folder and name, and
 * copyDatabase extracts the archive into the TimeTracker folder on external storage. On success,
 * ImportTask runs importRecords off the UI thread. importRecords reads the extracted database
 * through PathDbHelper and writes it through TimeTrackerDbHelper, remapping task ids so that
 * tracker records follow their tasks.
 */
package com.renrinix.timetracker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrinix.timetracker.R;
import com.renrinix.timetracker.fileexplorer.FileChooser;

import app.timetracker.PathDbHelper;
import app.timetracker.TaskConfig;
import app.timetracker.TimeTrackerDbHelper;
import app.timetracker.TrackerRecord;
import app.prefs.AppPreferences;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;

public class RecoverDatabaseActivity extends AppCompatActivity {

    /**
     * Filled from the FileChooser result and joined with the file separator to find the archive.
     */
    String sourcePath, sourceFileName;
    Context context;
    TextView mergeText, replaceText;
    int colorPrimary;
    /**
     * Written on the UI thread by the touch listener and read later by importRecords on the
     * background thread: true keeps existing data, false clears it first.
     */
    boolean mergeMode;

    /**
     * Relies on context already being set, which onCreate does before calling this.
     */
    private void initViews() {
        mergeText = findViewById(R.id.textViewMerge);
        replaceText = findViewById(R.id.textViewReplace);
        colorPrimary = context.getResources().getColor(R.color.colorPrimary);
        styleButton(mergeText,0,colorPrimary,1);
        styleButton(replaceText,0,colorPrimary,1);
        mergeText.setOnTouchListener(new ToggleTouchListener());
        replaceText.setOnTouchListener(new ToggleTouchListener());
        mergeText.setTextColor(colorPrimary);
        replaceText.setTextColor(colorPrimary);
    }

    /**
     * Draws a rounded rectangle with 16dp corners; a fill of 0 is fully transparent, giving an
     * outline-only button.
     */
    private void styleButton(View v, int fillColor, int strokeColor, int strokeSize){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(fillColor);
        gd.setStroke(dpToPx(strokeSize), strokeColor);
        gd.setCornerRadius(dpToPx(16));
        v.setBackground(gd);
    }



    /**
     * Returns true for every event, so it consumes the whole gesture: highlight on press, then
     * restore the style, set the mode and open the chooser on release.
     */
    class ToggleTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                styleButton(v,colorPrimary,colorPrimary,2);
                ((TextView)v).setTextColor(Color.WHITE);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){

                v.performClick();
                styleButton(v,0,colorPrimary,1);
                ((TextView)v).setTextColor(colorPrimary);
                // Both buttons open the same chooser with request code 1, which onActivityResult
                // matches; only the mode differs.
                switch (v.getId()) {
                    case R.id.textViewMerge : mergeMode = true; break;
                    case R.id.textViewReplace : mergeMode = false; break;
                }
                Intent chooseFileIntent = new Intent(context, FileChooser.class);
                startActivityForResult(chooseFileIntent, 1);
            }
            return true;
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 1dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2px.
     */
    private int dpToPx(float dp){
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px+0.5f);
    }

    /**
     * Extracts the chosen archive into the TimeTracker folder; returns 0 on success, and -1 after
     * showing a toast when the zip library throws ZipException.
     */
    public int copyDatabase(){

        String destFolderPath = Environment.getExternalStorageDirectory() + File.separator
                + "TimeTracker";
        File destDir = new File(destFolderPath);
        // Creates the folder if it is missing; the boolean result is ignored.
        destDir.mkdirs();
        String fs = File.separator;

        String srcFileName = sourcePath + fs + sourceFileName;
        String destFileName = Environment.getExternalStorageDirectory() + fs + "TimeTracker";

        Log.e("RecoverDBActivity", "Source : "+srcFileName + " -- destination : "+destFileName);

        try {
            ZipFile databaseFile  = new ZipFile(srcFileName);
            // Encrypted archives are opened with a fixed password set before extraction.
            if(databaseFile.isEncrypted()) {
                databaseFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            }
            databaseFile.extractAll(destFileName);
        } catch (ZipException e) {
            Toast.makeText(context,"Sorry! It is an invalid database file.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    private void importRecords(){

        String appHomePath = Environment.getExternalStorageDirectory() + File.separator
                + "TimeTracker";
        PathDbHelper pdh = new PathDbHelper(context, appHomePath, "TimeTrackerDb");
        TimeTrackerDbHelper ttdh = new TimeTrackerDbHelper(context);

        // Replace mode empties the app's data before any inserts, so only recovered records
        // remain.
        if(!mergeMode)
            ttdh.clearAll();

        // maps task ids of the recovered database to the newly inserted ids
        SparseIntArray taskIDMap = new SparseIntArray();
        int oldTaskID;

        ArrayList<TaskConfig> taskList = pdh.getAllTaskConfigs();
        if(taskList != null){
            for(int i=0; i<taskList.size(); i++){
                oldTaskID = taskList.get(i).getTaskId();
                // The insert returns a new id, which can differ from the recovered one, hence the
                // map.
                int newTaskID = ttdh.insertTaskConfig(taskList.get(i));
                taskIDMap.put(oldTaskID, newTaskID);
                // The first imported task becomes the pinned task when no pin is set yet (-1), or
                // in replace mode, where the old pin went with the cleared tasks.
                if(i == 0 && (!mergeMode || AppPreferences.getInstance(context).getPinTaskId() == -1))
                    AppPreferences.getInstance(context).setPinTaskId(newTaskID);
            }
        }

        ArrayList<TrackerRecord> trackRecList = pdh.getAllTrackers();
        if(trackRecList != null){
            for(int i=0; i<trackRecList.size(); i++){
                TrackerRecord tr = trackRecList.get(i);
                int trTaskID = tr.getTaskId();
                // SparseIntArray.get returns 0 for an id that is not in the map, so a tracker
                // whose task was not among the recovered configs gets task id 0.
                tr.setTaskId(taskIDMap.get(trTaskID));
                ttdh.insertTracker(tr);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                sourcePath = data.getStringExtra("GetPath");
                sourceFileName = data.getStringExtra("GetFileName");
                // The import starts only when extraction succeeded; otherwise the path label stays
                // unchanged.
                if(copyDatabase() != -1){
                    ((TextView)findViewById(R.id.textViewPath)).setText(sourcePath.concat(File.separator + sourceFileName));
                    new ImportTask().execute();
                }
            }
        }
    }

    /**
     * Shows a progress dialog while importRecords runs on a worker thread; the dialog is shown in
     * onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private class ImportTask extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog;

        ImportTask(){
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Database reads and writes happen here, off the UI thread.
            importRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Toast.makeText(context, "Records from the database is imported!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tImporting Database...");
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        context = this;
        initViews();
    }
}
