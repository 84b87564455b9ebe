/*
 * Applies a decoded video frame as the cover preview, but only if the activity's progress is still
 * near the frame's targetFraction. It recycles the bitmap it replaces, or the new frame itself
 * when that frame is discarded.
 */
package app.ui.handlers;

import android.graphics.Bitmap;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

public final class CoverFrameUpdater implements Runnable {
    public final ProfileVideoCoverFrameActivity activity;
    public final double targetFraction;
    public final Bitmap frame;

    public CoverFrameUpdater(ProfileVideoCoverFrameActivity activity, double targetFraction, Bitmap frame) {
        this.activity = activity;
        this.targetFraction = targetFraction;
        this.frame = frame;
    }

    @Override
    public final void run() {
        ProfileVideoCoverFrameActivity activity = this.activity;
        // With progress 0.50, a frame for 0.40 (off by 0.10) is kept, and one for 0.35 (off by
        // 0.15) is recycled.
        double abs = Math.abs(activity.progress - targetFraction);
        Bitmap frame = this.frame;
        // A frame decoded for a position too far from the current one is discarded.
        if (abs > 0.12d) {
            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
                return;
            }
            return;
        }
        Bitmap cover = activity.coverBitmap;
        // The old cover is recycled unless it is the same bitmap being set again; recycling that
        // one would destroy the image about to be shown.
        if (cover != null && cover != frame && !cover.isRecycled()) {
            activity.coverBitmap.recycle();
        }
        activity.coverBitmap = frame;
        activity.videoPreviewImageView.setImageBitmap(frame);
        // A null frame clears the image but leaves the cover text showing; 8 is View.GONE.
        if (activity.coverBitmap != null) {
            activity.coverTextView.setVisibility(8);
        }
    }
}
