/*
 * Callback contract for saving a new record or updating an existing one.
 */
package app.listener;

public interface RecordListener {
    void onRecordSaved(int taskId, long timeStamp, int dayState, String description);

    void onRecordUpdated(int recordId, long timeStamp, String description);
}
