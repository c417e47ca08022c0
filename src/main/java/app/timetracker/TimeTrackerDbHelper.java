/*
 * Owns the app's SQLite database "TimeTrackerDb" at version 1. onCreate makes a configuration
 * table keyed by TaskId and a tracker table keyed by TrackerRowId; tracker rows point back to a
 * task through TaskId and are grouped by TrackerId. Each public method opens the database, runs
 * one query or write, closes it and returns plain TaskConfig or TrackerRecord objects, so callers
 * share no open handle or cursor. Readers map columns by position, which ties them to the column
 * order in onCreate. A lookup that finds nothing returns null for objects and lists and -1 for ids
 * and states.
 */
package app.timetracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;

public class TimeTrackerDbHelper extends SQLiteOpenHelper {

	public TimeTrackerDbHelper(Context context) {
		super(context, "TimeTrackerDb", null, 1);
	}
	
	/**
	 * Returns true for a null cursor or one with zero rows, and closes the cursor in the zero-row
	 * case, so callers close it only on the non-empty path.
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
	 * Times are stored as integers but read through getString, which gives their decimal text:
	 * 5400000 becomes "5400000" and parses back to 5400000L. NULL yields -1, and text that is not
	 * a whole number makes Long.parseLong throw.
	 */
	private long parseLong(String value) {
		return value == null ? -1L : Long.parseLong(value);
	}
	
	/**
	 * Changes only TaskTrackingState of the matching config row. An unknown taskId updates no row
	 * and raises no error.
	 */
	public void updateTrackingState(int taskId, boolean trackingState) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		// Tracking state is stored as 111 (true) or 112 (false)
		ContentValues cv = new ContentValues();
		cv.put("TaskTrackingState", trackingState ? 111 : 112);
		database.update("TimeTrackerConfigTable", cv, "TaskId = " + taskId, null);
		
		database.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// This column order is what every positional read depends on. In the config table: 0
		// TaskId, 1 config date, 2 name, 3 background state, 4 duration, 5 days, 6 cycle, 7
		// tracking state. In the tracker table: 0 row id through 10 description. TaskName,
		// TaskTrackingDays, TrackerDate and TrackerDescription have no declared type, so SQLite
		// keeps whatever storage class is inserted.
		db.execSQL("CREATE TABLE TimeTrackerConfigTable(TaskId INTEGER PRIMARY KEY AUTOINCREMENT," +
				"TaskConfigDate INTEGER, " +
				"TaskName, " +
				"TaskBackgroundState INTEGER, " +
				"TaskTrackingDuration INTEGER, " +
				"TaskTrackingDays, " +
				"TaskTrackingCycle INTEGER, " +
				"TaskTrackingState INTEGER)");
		
		db.execSQL("CREATE TABLE TimeTrackerTable(TrackerRowId INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"TrackerId INTEGER, " +
				"TaskId INTEGER, " +
				"TrackerDayState INTEGER, " +
				"TrackerDate, " +
				"TrackerMonth INTEGER, " +
				"TrackerDayOfWeek INTEGER, " +
				"TrackerWeekNo INTEGER, " +
				"TrackerInTime INTEGER, " +
				"TrackerOutTime INTEGER, " +
				"TrackerDescription)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**
	 * Maps TaskId to TaskName for configs whose TaskTrackingState is 112, the value
	 * updateTrackingState writes for false. Returns null when no config matches.
	 */
	public SparseArray<String> getActiveTaskNames() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT TaskId, TaskName FROM TimeTrackerConfigTable WHERE TaskTrackingState = 112", null);
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			SparseArray<String> activeTasks = new SparseArray<String>();
			for(int i = 0; i < cursor.getCount(); i++) {
				activeTasks.put(cursor.getInt(0), cursor.getString(1));
				cursor.moveToNext();
			}
			
			cursor.close();
			database.close();
			
			return activeTasks;
		}
	}
	
	/**
	 * Counts tracker rows of the task, not distinct tracker ids. COUNT(*) always returns exactly
	 * one row, so a task with no rows yields 0 from the count itself, and the early 0 return
	 * applies only to a null cursor.
	 */
	public int countTrackers(int taskId) {

		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM TimeTrackerTable WHERE TaskId = " + taskId, null);
		if(isEmptyCursor(cursor)) {
			return 0;
		} else {
			cursor.moveToFirst();
			int count = cursor.getInt(0);

			cursor.close();
			database.close();

			return count;
		}
	}
	
	/**
	 * Both ids must match the same row; a rowId that belongs to another tracker gives null.
	 */
	public TrackerRecord getTracker(int trackerId, int rowId) {

        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerTable WHERE TrackerId = " + trackerId + " AND TrackerRowId = " + rowId, null);
        if(isEmptyCursor(cursor)) {
            return null;
        } else {
            cursor.moveToFirst();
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

            cursor.close();
            database.close();

            return row;
        }
    }

	/**
	 * Collects every row that shares the tracker id, in the query's row order. TaskId is not
	 * filtered here. Returns null when no row matches.
	 */
	public ArrayList<TrackerRecord> getTrackersByTrackerId(int trackerId) {

		SQLiteDatabase database = getWritableDatabase();
		ArrayList<TrackerRecord> rows = null;
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerTable WHERE TrackerId = " + trackerId, null);
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			rows = new ArrayList<TrackerRecord>();
			cursor.moveToFirst();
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
	
	/**
	 * TaskId is left out so that SQLite assigns the next autoincrement key. The return value is
	 * that key cast to int, or -1 when SQLiteDatabase.insert fails.
	 */
	public int insertTaskConfig(TaskConfig taskConfig) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("TaskConfigDate", taskConfig.getConfigDate());
		cv.put("TaskName", taskConfig.getName());
		cv.put("TaskBackgroundState", taskConfig.getBackgroundState());
		cv.put("TaskTrackingDuration", taskConfig.getDuration());
		cv.put("TaskTrackingDays", taskConfig.getTrackingDays());
		cv.put("TaskTrackingCycle", taskConfig.getTrackingCycle());
		cv.put("TaskTrackingState", taskConfig.getTrackingState());
		
		long rowId = database.insert("TimeTrackerConfigTable", null, cv);
		
		database.close();
		return (int)rowId;
	}
	
	/**
	 * Only whether any row exists matters; isEmptyCursor decides the answer and no row is read.
	 */
	public boolean hasTaskConfigs() {
		
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerConfigTable", null);
		
		if(isEmptyCursor(cursor)) {
			return false;
		} else {
			cursor.close();
			database.close();

			return true;
		}
	}
	
	/**
	 * With no ORDER BY, the list is the reverse of whatever order SQLite returns, starting at
	 * moveToLast and stepping back once per row: ids returned as 1, 2, 3 give [3, 2, 1].
	 */
	public ArrayList<TaskConfig> getTaskConfigs() {
		
		SQLiteDatabase database = getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerConfigTable", null);
		
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			// Newest configurations first
			cursor.moveToLast();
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
				cursor.moveToPrevious();
			}

			cursor.close();
			database.close();

			return taskConfigs;
		}
	}
	
	/**
	 * Removes only the config row. Its tracker rows stay until deleteTrackersByTask is called with
	 * the same id.
	 */
	public void deleteTaskConfig(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		database.execSQL("DELETE FROM TimeTrackerConfigTable WHERE TaskId = " + taskId);
		
		database.close();
	}
	
	public void deleteTrackersByTask(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		database.execSQL("DELETE FROM TimeTrackerTable WHERE TaskId = " + taskId);
		
		database.close();
	}
	
	/**
	 * Deletes a single row by its primary key; other rows with the same tracker id remain.
	 */
	public void deleteTrackerRow(int trackerRowId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		database.execSQL("DELETE FROM TimeTrackerTable WHERE TrackerRowId = " + trackerRowId);
		
		database.close();
	}
	
	/**
	 * Empties both tables but keeps them. Because the keys are AUTOINCREMENT, SQLite does not
	 * reuse earlier ids, so the next task or tracker row gets an id above any used before.
	 */
	public void clearAll() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		database.execSQL("DELETE FROM TimeTrackerTable");
		database.execSQL("DELETE FROM TimeTrackerConfigTable");
		
		database.close();
	}
	
	/**
	 * TrackerRowId is left for SQLite to assign. TrackerId is copied from the record, so the
	 * caller chooses which tracker group the row joins. Returns the new row id as an int, or -1 on
	 * failure.
	 */
	public int insertTracker(TrackerRecord data) {

		SQLiteDatabase database = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("TrackerId", data.getTrackerId());
		cv.put("TaskId", data.getTaskId());
		cv.put("TrackerDayState", data.getDayState());
		cv.put("TrackerDate", data.getDate());
		cv.put("TrackerMonth", data.getMonth());
		cv.put("TrackerDayOfWeek", data.getDayOfWeek());
		cv.put("TrackerWeekNo", data.getWeekNo());
		cv.put("TrackerInTime", data.getInTime());
		cv.put("TrackerOutTime", data.getOutTime());
		cv.put("TrackerDescription", data.getDescription());

		long rowId = database.insert("TimeTrackerTable", null, cv);

		database.close();
		return (int) rowId;
	}
	
	/**
	 * Builds a TaskConfig from the matching row using the same column positions as getTaskConfigs.
	 * Returns null when the id is unknown.
	 */
	public TaskConfig getTaskConfig(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerConfigTable WHERE TaskId = " + taskId, null);
		if(isEmptyCursor(cursor)) {
			return null; 
		} else {
			cursor.moveToFirst();
			TaskConfig taskConfig = new TaskConfig();

			taskConfig.setTaskId(cursor.getInt(0));
			taskConfig.setConfigDate(cursor.getInt(1));
			taskConfig.setName(cursor.getString(2));
			taskConfig.setBackgroundState(cursor.getInt(3));
			taskConfig.setDuration(cursor.getInt(4));
			taskConfig.setTrackingDays(cursor.getString(5));
			taskConfig.setTrackingCycle(cursor.getInt(6));
			taskConfig.setTrackingState(cursor.getInt(7));
			
			cursor.close();
			database.close();
			
			return taskConfig;
		}
	}
	
	/**
	 * Reads column 2, TaskName. Returns null when no row has the id, and also when the stored name
	 * is NULL.
	 */
	public String getTaskName(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT * FROM TimeTrackerConfigTable WHERE TaskId = " + taskId, null);
		if(isEmptyCursor(cursor)) {
			return null; 
		} else {
			cursor.moveToFirst();
			
			String name = cursor.getString(2);
			
			cursor.close();
			database.close();
			
			return name;
		}
	}
	
	/**
	 * Column 3 is TaskBackgroundState; -1 means no config row has this id.
	 */
	public int getBackgroundState(int taskId) {

		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = database.rawQuery(
				"SELECT * FROM TimeTrackerConfigTable"
						+ " WHERE TaskId = " + taskId, null);
		if (isEmptyCursor(cursor)) {
			return -1;
		} else {
			cursor.moveToFirst();

			int state = cursor.getInt(3);

			cursor.close();
			database.close();

			return state;
		}
	}
	
	/**
	 * Returns the raw TaskTrackingState, which updateTrackingState sets to 111 or 112, or -1 when
	 * the task id is unknown.
	 */
	public int getTrackingState(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT TaskTrackingState FROM TimeTrackerConfigTable WHERE TaskId = " + taskId, null);
		if(isEmptyCursor(cursor)) {
			return -1;
		} else {
			cursor.moveToFirst();
			
			int state = cursor.getInt(0);
			
			cursor.close();
			database.close();
			
			return state;
		}
	}
	
	/**
	 * Overwrites every column except TaskId in the row chosen by the taskId argument. The taskId
	 * field of the passed config is not used.
	 */
	public void updateTaskConfig(TaskConfig taskConfig, int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("TaskConfigDate", taskConfig.getConfigDate());
		cv.put("TaskName", taskConfig.getName());
		cv.put("TaskBackgroundState", taskConfig.getBackgroundState());
		cv.put("TaskTrackingDuration", taskConfig.getDuration());
		cv.put("TaskTrackingDays", taskConfig.getTrackingDays());
		cv.put("TaskTrackingCycle", taskConfig.getTrackingCycle());
		cv.put("TaskTrackingState", taskConfig.getTrackingState());

		database.update("TimeTrackerConfigTable", cv, "TaskId = " +  taskId, null);
		
		database.close();	
	}

	/**
	 * Changes only the day state, the in and out times and the description. The row's tracker id,
	 * task id and date columns keep their stored values.
	 */
	public void updateTrackerRow(TrackerRecord trackerRecord, int rowId) {

		SQLiteDatabase database = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("TrackerDayState", trackerRecord.getDayState());
		cv.put("TrackerInTime", trackerRecord.getInTime());
		cv.put("TrackerOutTime", trackerRecord.getOutTime());
		cv.put("TrackerDescription", trackerRecord.getDescription());

		database.update("TimeTrackerTable", cv, "TrackerRowId = " +  rowId, null);

		database.close();
	}
	
	/**
	 * Sets the out time and description of one row and leaves TrackerInTime and all other columns
	 * as they are.
	 */
	public void updateTrackerOutput(int rowId, long outputTime, String description) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("TrackerOutTime", outputTime);
		cv.put("TrackerDescription", description);
		
		database.update("TimeTrackerTable", cv, "TrackerRowId = " + rowId, null);
		
		database.close();	
	}
	
	/**
	 * Picks the highest TrackerId among the task's rows: tracker ids 2, 7 and 4 give 7. Returns -1
	 * when the task has no tracker rows.
	 */
	public int getLastTrackerId(int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT TrackerId FROM TimeTrackerTable WHERE TaskId = " + taskId + " ORDER BY TrackerId DESC LIMIT 1", null);
		if(isEmptyCursor(cursor)) {
			return -1;
		} else {
			cursor.moveToFirst();
			int lastTrackerId = cursor.getInt(0);
			
			cursor.close();
			database.close();
			
			return lastTrackerId;
		}
	}
	
	/**
	 * Same mapping as getActiveTaskNames, but without the tracking-state filter. TaskId is the
	 * primary key, so each key is put once.
	 */
	public SparseArray<String> getTaskNames() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT TaskId, TaskName FROM TimeTrackerConfigTable", null);
		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			SparseArray<String> taskNames = new SparseArray<String>();
			for(int i = 0; i < cursor.getCount(); i++) {
				taskNames.put(cursor.getInt(0), cursor.getString(1));
				cursor.moveToNext();
			}
		
			cursor.close();
			database.close();
			
			return taskNames;	
		}
	}
	
	/**
	 * Returns the TaskId of the first row SQLite yields, with no ORDER BY. Returns -1 when the
	 * table is empty.
	 */
	public int getFirstTaskId() {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor = database.rawQuery("SELECT TaskId FROM TimeTrackerConfigTable", null);
		if(isEmptyCursor(cursor)) {
			return -1;
		} else {
			cursor.moveToFirst();
			int firstTaskId = cursor.getInt(0);
		
			cursor.close();
			database.close();
			
			return firstTaskId;	
		}	
	}
	
	/**
	 * Returns one task's rows grouped by tracker id, or null when none match. period is compared
	 * with the week or month column; in the all-rows branch it is not used.
	 */
	public SparseArray<ArrayList<TrackerRecord>> getTrackersByPeriod(int viewMode, int period, int taskId) {
		
		SQLiteDatabase database = getWritableDatabase();
		
		Cursor cursor;
		
		// viewMode 1 filters by week number, 2 by month, anything else returns all trackers of the task
		if (viewMode == 1)
        {
			cursor = database.rawQuery("SELECT * FROM TimeTrackerTable WHERE TrackerWeekNo = " + period + " AND TaskId = " + taskId, null);
        }
		else
		{
			if (viewMode == 2)
			{
				 cursor = database.rawQuery("SELECT * FROM TimeTrackerTable WHERE TrackerMonth = " + period + " AND TaskId = " + taskId, null);
			}
			else
			{
				cursor = database.rawQuery("SELECT * FROM TimeTrackerTable WHERE TaskId = " + taskId, null);
			}
		}

		if(isEmptyCursor(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			// Rows grouped by tracker id
			SparseArray<ArrayList<TrackerRecord>> rows = new SparseArray<ArrayList<TrackerRecord>>();
			
			for(int i = 0; i < cursor.getCount(); i++) {
				
				TrackerRecord row = new TrackerRecord();
				
				int trackerId = cursor.getInt(1);
				
				row.setRowId(cursor.getInt(0));
				row.setTrackerId(trackerId);
				row.setTaskId(cursor.getInt(2));
				row.setDayState(cursor.getInt(3));
				row.setDate(cursor.getString(4));
				row.setMonth(cursor.getInt(5));
				row.setDayOfWeek(cursor.getInt(6));
				row.setWeekNo(cursor.getInt(7));
				row.setInTime(parseLong(cursor.getString(8)));
				row.setOutTime(parseLong(cursor.getString(9)));
				row.setDescription(cursor.getString(10));

				// A tracker id's list is created at its first row and reused after that. Rows with
				// tracker ids 3, 5, 3 give {3: [first, third], 5: [second]}, and each list keeps
				// the query's order.
				ArrayList<TrackerRecord> rowArray;
				if(rows.get(trackerId) == null) {
					rowArray = new ArrayList<TrackerRecord>();
				} else {
					rowArray = rows.get(trackerId);
				}
				
				rowArray.add(row);
				// Needed to store a newly created list; for an existing list it puts the same
				// reference again.
				rows.put(trackerId, rowArray);
				
				cursor.moveToNext();
			}
			
			cursor.close();	
			database.close();

			return rows;
		}
	}
}
