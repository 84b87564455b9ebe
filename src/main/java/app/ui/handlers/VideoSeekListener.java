/*
 * When a MediaPlayer seek completes, marks the video view as no longer seeking and stores the
 * player's current position as resumePosition when it is non-negative. It then runs the view's own
 * seek-complete callback, followed by the completion action given at construction.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import com.raldevan.app.ui.CoverVideoView;

public final class VideoSeekListener implements MediaPlayer.OnSeekCompleteListener {
    public final CoverVideoView videoView;
    public final Runnable completionAction;

    public VideoSeekListener(CoverVideoView videoView, Runnable completionAction) {
        this.videoView = videoView;
        this.completionAction = completionAction;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        CoverVideoView videoView = this.videoView;
        videoView.seeking = false;
        // getCurrentPosition can throw in invalid player states; the exception is swallowed so
        // both callbacks still run.
        try {
            int position = mp.getCurrentPosition();
            if (position >= 0) {
                videoView.resumePosition = position;
            }
        } catch (Exception ignored) {
        }
        Runnable callback = videoView.onSeekCompleteCallback;
        if (callback != null) {
            callback.run();
        }
        Runnable action = this.completionAction;
        if (action != null) {
            action.run();
        }
    }
}
