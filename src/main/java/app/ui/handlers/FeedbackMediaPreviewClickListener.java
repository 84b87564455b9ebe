/*
 * Handles taps on the video of FeedbackMediaPreviewActivity and keeps the play overlay
 * (controlView) shown only while the video is not playing. Action 0 pauses or resumes through the
 * view's MediaPlayer; any other action starts playback and hides the overlay. Nothing happens when
 * the activity has no video view.
 */
package app.ui.handlers;

import android.media.MediaPlayer;
import android.view.View;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.FeedbackMediaPreviewActivity;

// Click handler for the video controls of FeedbackMediaPreviewActivity; controlView is the play overlay.
public final class FeedbackMediaPreviewClickListener implements View.OnClickListener {

    public final View controlView;
    public final int action;
    public final FeedbackMediaPreviewActivity activity;

    public FeedbackMediaPreviewClickListener(FeedbackMediaPreviewActivity activity, View controlView, int action) {
        this.action = action;
        this.activity = activity;
        this.controlView = controlView;
    }

    @Override
    public final void onClick(View view) {
        FeedbackMediaPreviewActivity previewActivity = activity;
        View playControl = controlView;
        switch (action) {

            case 0: {
                CoverVideoView videoView = previewActivity.videoView;
                if (videoView != null) {
                    MediaPlayer player = videoView.mediaPlayer;
                    if (player != null) {
                        // Exceptions from pausing or starting are swallowed, and the overlay is
                        // still refreshed afterwards.
                        try {
                            if (player.isPlaying()) {
                                videoView.mediaPlayer.pause();
                            } else {
                                videoView.startPlayback();
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    // Visibility is read back from isPlayerPlaying after the toggle, even when
                    // there was no player: 8 (gone) while playing, 0 (visible) otherwise.
                    playControl.setVisibility(previewActivity.videoView.isPlayerPlaying() ? 8 : 0);
                }
                break;
            } default: {
                CoverVideoView videoView = previewActivity.videoView;
                if (videoView != null) {
                    videoView.play();
                    // The overlay is hidden right after play, without checking that playback
                    // actually started.
                    playControl.setVisibility(8);
                }
                break;
            }
        }
    }
}
