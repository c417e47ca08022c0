/*
 * Reads the time tracker's two tables from a database file at a directory and name given by the
 * caller. It turns each row of TimeTrackerConfigTable into a TaskConfig and each row of
 * TimeTrackerTable into a TrackerRecord. onCreate and onUpgrade do nothing, so both tables must
 * already exist in that file, with the column order that TimeTrackerDbHelper.onCreate declares.
 * Each getter opens the database, walks the cursor front to back and returns a list, or null when
 * the table is empty.
 */
package app.timetracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

public class PathDbHelper extends SQLiteOpenHelper {

	public PathDbHelper(Context context, String path, String dbName) {
		// The name given to SQLiteOpenHelper is a full path: directory "/x" and name "t.db" give
		// "/x/t.db", so the file is opened there instead of in the app's default database folder.
		super(context, path + File.separator + dbName, null, 1);
	}
	
	/**
	 * Returns true for a null cursor or one with zero rows, and closes the cursor in the zero-row
	 * case, so callers close it themselves only on the non-empty path.
	 */
	private boolean isEmptyCursor(Cursor cursor) {
		
		if(cursor == null) {
			return true;
		} else {
			if(cursor.getCount() == 0) {
				cursor.close();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * In and out times are read as text and parsed. A NULL column yields -1, and text that is not
	 * a whole number makes Long.parseLong throw NumberFormatException.
	 */
	private long parseLong(String value) {
		return value == null ? -1L : Long.parseLong(value);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**
	 * Keeps the query's row order, whereas TimeTrackerDbHelper.getTaskConfigs walks the same table
	 * backwards.
	 */
	public ArrayList<TaskConfig> getAllTaskConfigs() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerConfigTable", null);
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			ArrayList<TaskConfig> taskConfigs = new ArrayList<TaskConfig>();
			for(int i = 0; i < cursor.getCount(); i++) {
				TaskConfig taskConfig = new TaskConfig();
				
				taskConfig.setTaskId(cursor.getInt(0));
				taskConfig.setConfigDate(cursor.getInt(1));
				taskConfig.setName(cursor.getString(2));
				taskConfig.setBackgroundState(cursor.getInt(3));
				taskConfig.setDuration(cursor.getInt(4));
				taskConfig.setTrackingDays(cursor.getString(5));
				taskConfig.setTrackingCycle(cursor.getInt(6));
				taskConfig.setTrackingState(cursor.getInt(7));
				
				taskConfigs.add(taskConfig);
				cursor.moveToNext();
			}
			
			cursor.close();
			database.close();
			
			return taskConfigs;
		}
	}
	
	public ArrayList<TrackerRecord> getAllTrackers() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerTable", null);
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();		
			ArrayList<TrackerRecord> rows = new ArrayList<TrackerRecord>();
			for(int i = 0; i < cursor.getCount(); i++) {
				TrackerRecord row = new TrackerRecord();
				
				row.setRowId(cursor.getInt(0));
				row.setTrackerId(cursor.getInt(1));
				row.setTaskId(cursor.getInt(2));
				row.setDayState(cursor.getInt(3));
				row.setDate(cursor.getString(4));
				row.setMonth(cursor.getInt(5));
				row.setDayOfWeek(cursor.getInt(6));
				row.setWeekNo(cursor.getInt(7));
				row.setInTime(parseLong(cursor.getString(8)));
				row.setOutTime(parseLong(cursor.getString(9)));
				row.setDescription(cursor.getString(10));

				rows.add(row);
				cursor.moveToNext();
			}
			
			cursor.close();	
			database.close();
			
			return rows;
		}
	}
}
