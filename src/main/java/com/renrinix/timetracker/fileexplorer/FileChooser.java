/*
 * Lists one folder of external storage at a time, starting at the storage root: folders first,
 * sorted by name and shown with a trailing slash, then files sorted by name. Tapping a folder
 * lists that folder, and tapping the ".." row lists the parent. Tapping a file ends the activity
 * with RESULT_OK and an intent that carries the current folder and the file name. The entries list
 * and the adapter are filled in step, so a tapped row's position indexes the File it shows.
 */
package com.renrinix.timetracker.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrinix.timetracker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Browses external storage and returns the chosen file's folder ("GetPath") and name ("GetFileName"). */
public class FileChooser extends AppCompatActivity {

    private Context context;
    private File rootDir;
    private File currentDir;
    /**
     * Runs in step with the adapter's strings: index i holds the File behind row i, or null for
     * the ".." row.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        context = this;
        pathView = findViewById(R.id.txtVwCurrentPath);
        ListView listView = findViewById(R.id.listViewFiles);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(entries.get(position)));
        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        ArrayList<File> dirs = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null when the folder can't be read; that case lists as empty instead
        // of throwing.
        File[] listed = dir.listFiles();
        for (File f : listed == null ? new File[0] : listed) {
            (f.isDirectory() ? dirs : files).add(f);
        }
        // Case-insensitive, so "b.txt" and "A.txt" show as A.txt, then b.txt.
        Collections.sort(dirs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        entries.clear();
        adapter.clear();
        // A null entry stands for "..", shown only below the storage root.
        if (!dir.equals(rootDir) && dir.getParentFile() != null) {
            entries.add(null);
            adapter.add("..");
        }
        for (File d : dirs) {
            entries.add(d);
            adapter.add(d.getName() + "/");
        }
        for (File f : files) {
            entries.add(f);
            adapter.add(f.getName());
        }
    }

    /**
     * A null entry is added only below the root, so moving up through it never goes past the
     * storage root.
     */
    private void onEntryClicked(File entry) {
        if (entry == null) {
            showDir(currentDir.getParentFile());
        } else if (entry.isDirectory()) {
            showDir(entry);
        } else {
            Intent result = new Intent();
            result.putExtra("GetPath", currentDir.getAbsolutePath());
            result.putExtra("GetFileName", entry.getName());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
