package app.timetracker;

/**
 * A read-only value: all fields are set once in the constructor and only exposed through getters.
 * It describes one entry of the more-apps screen: the icon and poster are resource ids, and the
 * border and title colours are colour ints.
 */
public class TaskSummary {
	
	private int appType;
	private String name;
	private int iconResId;
	private String description;
	private int posterResId;
	private int borderColor;
	private int titleColor;
	private String videoUrl;
	
	public TaskSummary(int appType, String name, int iconResId, String description, int posterResId, int borderColor, int titleColor, String videoUrl) {
		this.appType = appType;
		this.name = name;
		this.iconResId = iconResId;
		this.description = description;
		this.posterResId = posterResId;
		this.borderColor = borderColor;
		this.titleColor = titleColor;
		this.videoUrl = videoUrl;
	}
	
	public String getDescription() {
		return description;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getAppType() {
		return appType;
	}

	public int getPosterResId() {
		return posterResId;
	}

	public String getName() {
		return name;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

}
