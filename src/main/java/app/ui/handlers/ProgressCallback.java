package app.ui.handlers;

/**
 * Interface that reports a change as two int values.
 */
public interface ProgressCallback {
    void onChanged(int first, int second);
}
