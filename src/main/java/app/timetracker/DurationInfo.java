/*
 * Plain holder with no logic of its own: each setter stores its string as given and each getter
 * returns it, so a getter yields null until its setter has run.
 */
package app.timetracker;

/**
 * Text summary of a worked duration, filled by AppUtil.summarizeSession and summarizeTotal: the
 * total, the "Extra Time : " or "Short Time : " label, and the difference from the target.
 */
public class DurationInfo {

	private String totalDuration;
	/**
	 * Per AppUtilTest the label ends in a colon and a space, so the difference duration can follow
	 * it directly.
	 */
	private String differenceLabel;
	private String differenceDuration;

	public String getTotalDuration() {
		return totalDuration;
	}

	public String getDifferenceLabel() {
		return differenceLabel;
	}

	public String getDifferenceDuration() {
		return differenceDuration;
	}

	public void setTotalDuration(String totalDuration) {
		this.totalDuration = totalDuration;
	}

	public void setDifferenceLabel(String differenceLabel) {
		this.differenceLabel = differenceLabel;
	}

	public void setDifferenceDuration(String differenceDuration) {
		this.differenceDuration = differenceDuration;
	}
}
