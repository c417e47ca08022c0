package app.timetracker;

/**
 * A read-only value: all fields are set once in the constructor and only exposed through getters.
 * Hours and minutes are held as separate ints.
 */
public class TaskSummary {
	
	private int taskId;
	private String name;
	private int state;
	private String label;
	private int count;
	private int hours;
	private int minutes;
	private String note;
	
	public TaskSummary(int taskId, String name, int state, String label, int count, int hours, int minutes, String note) {
		this.taskId = taskId;
		this.name = name;
		this.state = state;
		this.label = label;
		this.count = count;
		this.hours = hours;
		this.minutes = minutes;
		this.note = note;
	}
	
	public String getLabel() {
		return label;
	}

	public int getState() {
		return state;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public String getNote() {
		return note;
	}

}
