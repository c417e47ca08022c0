/*
 * Holds one row of TimeTrackerTable, with fields in the table's column order; both database
 * helpers fill it from cursor positions 0 to 10. inTime and outTime hold -1 when the stored column
 * is NULL, because the readers map NULL that way. rowId is the table's autoincrement key, while
 * several rows can share one trackerId, which getTrackersByPeriod groups by.
 */
package app.timetracker;

public class TrackerRecord {

	private int rowId;
	private int trackerId;
	private int taskId;
	private int dayState;
	/**
	 * Kept as text, because TrackerDate has no declared type and is read with getString.
	 */
	private String date;
	private int month;
	private int dayOfWeek;
	private int weekNo;
	private long inTime;
	private long outTime;
	private String description;

	public int getTaskId() {
		return taskId;
	}
	public String getDate() {
		return date;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public int getDayState() {
		return dayState;
	}

	public String getDescription() {
		return description;
	}

	public int getTrackerId() {
		return trackerId;
	}

	public long getInTime() {
		return inTime;
	}

	public int getMonth() {
		return month;
	}

	public long getOutTime() {
		return outTime;
	}

	public int getRowId() {
		return rowId;
	}

	public int getWeekNo() {
		return weekNo;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public void setDayState(int dayState) {
		this.dayState = dayState;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTrackerId(int trackerId) {
		this.trackerId = trackerId;
	}

	public void setInTime(long inTime) {
		this.inTime = inTime;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setOutTime(long outTime) {
		this.outTime = outTime;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setWeekNo(int weekNo) {
		this.weekNo = weekNo;
	}
}
