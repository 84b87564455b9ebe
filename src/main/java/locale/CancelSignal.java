/*
 * Holds cancel state and a single cancel listener, where a listener set after cancellation is
 * invoked immediately.
 */
package locale;

import androidx.core.os.CancellationSignal.OnCancelListener;

public final class CancelSignal {
    public boolean canceled;
    public OnCancelListener cancelListener;
    public boolean cancelInProgress;
    public final void setCancelListener(final OnCancelListener listener) {
        synchronized (this) {
            // Blocks while a cancel is in progress, ignoring interrupts and rechecking the flag;
            // setting the same listener again returns without calling it.
            while (cancelInProgress) { try { wait(); } catch (InterruptedException ignored) {} }
            if (cancelListener == listener) return; cancelListener = listener; if (!canceled || listener == null) return; }
        // Already canceled: notify the new listener right away.
        listener.onCancel();
    }
}
