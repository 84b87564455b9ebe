/*
 * Runnable with two behaviours: action 0 removes the chosen video and redraws the thumbnails, and
 * any other value opens the preview at index 0.
 */
package app.ui.handlers;

import com.raldevan.app.ui.FeedbackActivity;

public final class FeedbackTask implements Runnable {
    public final int action;
    public final FeedbackActivity activity;

    public FeedbackTask(FeedbackActivity feedbackActivity, int action) {
        this.action = action;
        this.activity = feedbackActivity;
    }

    @Override
    public final void run() {
        FeedbackActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // sending is read through get() and checked first; while a send is in progress the
                // video stays attached and the thumbnails are left alone.
                if (!activity.sending.get()) {
                    activity.videoUri = null;
                    activity.refreshThumbnails();
                    return;
                }
                return;
            default:
                int defaultType = FeedbackActivity.DEFAULT_TYPE;
                activity.openPreview(0, true);
                return;
        }
    }
}
