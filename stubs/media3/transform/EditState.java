package transform;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for media3-transformer's Transformer (not served by any registry; a video encoder this
 * host doesn't have), under the name the minified build gave it. An export can't run here: it ends
 * with an ExportException, delivered on the main looper as the real one delivers its results.
 */
public final class EditState {

    /** What the caller hears when an export ends. */
    public interface Listener {
        void onCompleted(EncodeCallback item);

        void onError(EncodeCallback item, ExportException error);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public EditState(Listener listener) {
        this.listener = listener;
    }

    public void start(EncodeCallback item, String outputPath) {
        handler.post(() -> {
            if (!cancelled) {
                listener.onError(item, new ExportException("no video encoder on this host: " + outputPath));
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
