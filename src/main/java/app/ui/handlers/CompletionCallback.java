/*
 * A single-method callback that is called when an operation finishes and receives no result.
 */
package app.ui.handlers;

public interface CompletionCallback {
    void onFinished();
}
