package app.recording;

/**
 * Listener for record time update events
 */
public interface RecordTimeListener {
    /**
     * Invoked from RecordTimerTask.run, on the thread of the Timer that runs that task.
     */
    void updateRecordTime();
}
