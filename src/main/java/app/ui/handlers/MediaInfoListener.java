/*
 * Wraps CoverVideoView's info callback. On info code 3 it marks frameReady, then forwards the
 * event to the view's own infoListener. Both kinds run the same code.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import com.raldevan.app.ui.CoverVideoView;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final int kind;
    public final CoverVideoView view;

    public MediaInfoListener(CoverVideoView coverVideoView, int i) {
        this.kind = i;
        this.view = coverVideoView;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        switch (this.kind) {
            case 0: {
                CoverVideoView coverVideoView = this.view;
                // MEDIA_INFO_VIDEO_RENDERING_START
                if (i == 3) {
                    coverVideoView.frameReady = true;
                }
                MediaPlayer.OnInfoListener onInfoListener = coverVideoView.infoListener;
                // The return value tells MediaPlayer whether the event was handled. It is false
                // when the view has no listener, and otherwise it is that listener's answer.
                return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, i, i2);
            }
            default: {
                CoverVideoView coverVideoView2 = this.view;
                if (i == 3) {
                    coverVideoView2.frameReady = true;
                }
                MediaPlayer.OnInfoListener onInfoListener = coverVideoView2.infoListener;
                return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, i, i2);
            }
        }
    }
}
