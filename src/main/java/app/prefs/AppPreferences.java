/*
 * Wraps the private "TimeTrackerPref" SharedPreferences file in a process-wide singleton with
 * typed getters and setters for an app version, a pinned task id, a display-hint flag and a set of
 * boolean marker flags. Getters return a default when a key is absent: -1 for the two integers,
 * true for the hint and false for every marker. Each setter opens an editor, writes one key and
 * calls apply, so the new value is readable from memory at once while the disk write happens in
 * the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper class to handle all the Shared Preferences operations.
 */
public class AppPreferences {
  /**
   * Static, and assigned only by the constructor, so the file opened on the first getInstance call
   * serves the whole process.
   */
  private static SharedPreferences prefs;
  private static AppPreferences instance;
  /**
   * Replaced on every setter call; it only ever holds the most recent editor.
   */
  private SharedPreferences.Editor editor;

  /**
   * These strings are the stored key names, so renaming one loses the value already saved under
   * it.
   */
  private String appVersionKey = "appVersion";
  private String pinTaskIdKey = "PinTaskId";
  private String dispHintKey = "isDispHint";
  private String configTaskMarkerKey = "isConfigTaskMarker";
  private String backupMarkerKey = "isBackupMarker";
  private String feedbackMarkerKey = "isFeedbackMarker";
  private String shareMarkerKey = "isShareMarker";
  private String rateMarkerKey = "isRateMarker";
  private String ourAppsMarkerKey = "isOurAppsMarker";
  private String helpMarkerKey = "isHelpMarker";
  private String aboutUsMarkerKey = "isAboutUsMarker";

  private AppPreferences(Context context) {
    prefs = context.getSharedPreferences("TimeTrackerPref", Context.MODE_PRIVATE);
  }

  /**
   * The check-then-create step is not synchronized. The context is only used to open the file and
   * is not stored.
   */
  public static AppPreferences getInstance(Context context) {
    if (instance == null) {
      instance = new AppPreferences(context);
    }
    return instance;
  }

  public int getAppVersion() {
    // Returns -1 when no version has been saved yet.
    return prefs.getInt(appVersionKey, -1);
  }

  public int getPinTaskId() {
    return prefs.getInt(pinTaskIdKey, -1);
  }

  public boolean isAboutUsMarked() {
    return prefs.getBoolean(aboutUsMarkerKey, false);
  }

  public boolean isBackupMarked() {
    return prefs.getBoolean(backupMarkerKey, false);
  }

  public boolean isConfigTaskMarked() {
    return prefs.getBoolean(configTaskMarkerKey, false);
  }

  public boolean isDispHint() {
    // Defaults to true, so the hint stays on until clearDispHint is called.
    return prefs.getBoolean(dispHintKey, true);
  }

  public boolean isFeedbackMarked() {
    return prefs.getBoolean(feedbackMarkerKey, false);
  }

  public boolean isHelpMarked() {
    return prefs.getBoolean(helpMarkerKey, false);
  }

  public boolean isOurAppsMarked() {
    return prefs.getBoolean(ourAppsMarkerKey, false);
  }

  public boolean isRateMarked() {
    return prefs.getBoolean(rateMarkerKey, false);
  }

  public boolean isShareMarked() {
    return prefs.getBoolean(shareMarkerKey, false);
  }

  public void setAboutUsMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(aboutUsMarkerKey, flag);
    // apply updates the in-memory value at once and writes to disk asynchronously, with no result
    // reported.
    editor.apply();
  }

  public void setAppVersion(int appVersion) {
    editor = prefs.edit();
    editor.putInt(appVersionKey, appVersion);
    editor.apply();
  }

  public void setBackupMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(backupMarkerKey, flag);
    editor.apply();
  }

  public void setConfigTaskMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(configTaskMarkerKey, flag);
    editor.apply();
  }

  /**
   * The only writer of the hint key, and it can only set it to false.
   */
  public void clearDispHint() {
    editor = prefs.edit();
    editor.putBoolean(dispHintKey, false);
    editor.apply();
  }

  public void setFeedbackMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(feedbackMarkerKey, flag);
    editor.apply();
  }

  public void setHelpMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(helpMarkerKey, flag);
    editor.apply();
  }

  public void setOurAppsMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(ourAppsMarkerKey, flag);
    editor.apply();
  }

  public void setPinTaskId(int pinTaskId) {
    editor = prefs.edit();
    editor.putInt(pinTaskIdKey, pinTaskId);
    editor.apply();
  }

  public void setRateMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(rateMarkerKey, flag);
    editor.apply();
  }

  public void setShareMarked(boolean flag) {
    editor = prefs.edit();
    editor.putBoolean(shareMarkerKey, flag);
    editor.apply();
  }
}
