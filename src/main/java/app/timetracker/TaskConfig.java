/*
 * Holds one row of TimeTrackerConfigTable in mutable fields, each with a getter and a setter.
 * TimeTrackerDbHelper fills it column by column from a cursor and reads it back into ContentValues
 * for inserts and updates. insertTaskConfig leaves taskId out, because the table's autoincrement
 * key assigns it, so a newly built instance keeps 0 until something sets it.
 */
package app.timetracker;

public class TaskConfig {
	
	private int taskId;
	private int configDate;
	private String name;
	private int backgroundState;
	private int duration;
	private String trackingDays;
	private int trackingCycle;
	private int trackingState;
	
	public TaskConfig() {
		
	}
	
	public int getBackgroundState() {
		return backgroundState;
	}

	public int getConfigDate() {
		return configDate;
	}

	public int getDuration() {
		return duration;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getName() {
		return name;
	}

	public int getTrackingCycle() {
		return trackingCycle;
	}

	public String getTrackingDays() {
		return trackingDays;
	}

	public int getTrackingState() {
		return trackingState;
	}

	public void setBackgroundState(int backgroundState) {
		this.backgroundState = backgroundState;
	}

	public void setConfigDate(int configDate) {
		this.configDate = configDate;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTrackingCycle(int trackingCycle) {
		this.trackingCycle = trackingCycle;
	}

	public void setTrackingDays(String trackingDays) {
		this.trackingDays = trackingDays;
	}

	public void setTrackingState(int trackingState) {
		this.trackingState = trackingState;
	}
}
