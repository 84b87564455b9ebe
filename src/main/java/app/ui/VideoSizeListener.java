/*
 * Passes MediaPlayer video size changes to the view given at construction. Mode 0 treats that view
 * as a VideoSplashView and reapplies its scale.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.raldevan.app.ui.CoverVideoView;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int mode;
    public final FrameLayout target;

    public VideoSizeListener(FrameLayout target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        switch (this.mode) {
            case 0:
                ((VideoSplashView) target).videoWidth = width;
                ((VideoSplashView) target).videoHeight = height;
                ((VideoSplashView) target).applyVideoScale();
                break;
            // Every mode other than 0 ends up here, so the target has to be a CoverVideoView or
            // the cast throws. Its layout is updated before the size is announced.
            default:
                ((CoverVideoView) target).videoWidth = width;
                ((CoverVideoView) target).videoHeight = height;
                ((CoverVideoView) target).updateVideoLayout();
                ((CoverVideoView) target).notifyVideoSize();
                break;
        }

    }
}
