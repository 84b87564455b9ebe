/*
 * Hides a placeholder cover image once a MediaPlayer reports that video rendering has started, so
 * the first frame shows through. Both variants do the same work, and the variant only picks which
 * branch runs.
 */
package app.ui.handlers;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class CoverHideInfoListener implements MediaPlayer.OnInfoListener {
    public final int variant;
    public final ImageView coverView;

    public CoverHideInfoListener(ImageView imageView, int variant) {
        this.variant = variant;
        this.coverView = imageView;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        ImageView imageView = this.coverView;
        switch (this.variant) {
            case 0:
                // Hide the cover once the first video frame is rendered
                if (what == 3) {
                    int none = CoverVideoView.NONE;
                    if (imageView != null) {
                        // GONE (8) removes the cover from layout, and clearing the drawable drops
                        // the view's reference to the image; a null cover view is skipped.
                        imageView.setVisibility(8);
                        imageView.setImageDrawable(null);
                    }
                }
                // Returning false leaves the info event unhandled, and every info code other than
                // 3 passes through with no effect.
                return false;
            default:
                int requestCode = ProfileVideoDetailActivity.REQUEST_CODE;
                if (what == 3) {
                    int none = CoverVideoView.NONE;
                    if (imageView != null) {
                        imageView.setVisibility(8);
                        imageView.setImageDrawable(null);
                    }
                }
                return false;
        }
    }
}
