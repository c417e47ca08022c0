package app.listener;

/**
 * Receives notice when a record is saved and when an existing record is updated.
 */
public interface RecordListener {
    void onRecordSaved(int dateKey, long timeStamp, String date);

    void onRecordUpdated(int recordId, long timeStamp, int seconds, String workStatus);
}
