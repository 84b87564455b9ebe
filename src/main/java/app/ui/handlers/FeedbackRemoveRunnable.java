/*
 * Deferred action on the feedback screen for one image position: kind 0 opens a preview of it, and
 * any other kind removes that image and redraws the thumbnails.
 */
package app.ui.handlers;

import com.raldevan.app.ui.FeedbackActivity;

import java.util.ArrayList;

public final class FeedbackRemoveRunnable implements Runnable {
    public final int kind;
    public final FeedbackActivity activity;
    public final int position;

    public FeedbackRemoveRunnable(FeedbackActivity feedbackActivity, int i, int i2) {
        this.kind = i2;
        this.activity = feedbackActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        int i = this.position;
        FeedbackActivity feedbackActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i2 = FeedbackActivity.DEFAULT_TYPE;
                feedbackActivity.openPreview(i, false);
                break;
            default:
                // Removal is skipped while a send is in progress and for a position outside 0 to
                // size minus one. For example, position 3 with three images removes nothing.
                if (!feedbackActivity.sending.get() && i >= 0) {
                    ArrayList arrayList = feedbackActivity.imageUris;
                    if (i < arrayList.size()) {
                        arrayList.remove(i);
                        feedbackActivity.refreshThumbnails();
                    }
                }
                break;
        }
    }
}
