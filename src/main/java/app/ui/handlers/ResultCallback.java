package app.ui.handlers;

import app.mall.MediaItem;

/**
 * Callback that delivers a {@link MediaItem} or reports cancellation.
 */
public interface ResultCallback {
    /**
     * Receives the chosen item.
     */
    void onResult(MediaItem item);
    /**
     * Called instead of onResult when nothing was chosen.
     */
    void onCancel();
}
