/*
 * Dispatches a click on the video feed fragment by action code. Codes 0 and 1 toggle the detail
 * panel while in fullscreen, code 2 leaves fullscreen, and any other code pauses or resumes the
 * fullscreen video. Branches that change the panel or playback then call updatePlayPauseButton so
 * the button matches the new state. Outside fullscreen, only code 2 does anything.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.CoverVideoView;

public final class PlaybackToggleListener implements View.OnClickListener {
    public final VideoFeedFragment player;
    public final int action;

    public PlaybackToggleListener(VideoFeedFragment videoFeedFragment, int action) {
        this.action = action;
        this.player = videoFeedFragment;
    }

    @Override
    public final void onClick(View view) {
        VideoFeedFragment player = this.player;
        switch (this.action) {
            case 0:
                if (player.fullscreen) {
                    player.setDetailVisible(!player.detailVisible);
                    player.updatePlayPauseButton();
                    return;
                }
                return;
            case 1:
                if (player.fullscreen) {
                    player.setDetailVisible(!player.detailVisible);
                    player.updatePlayPauseButton();
                    return;
                }
                return;
            case 2:
                player.exitFullscreen(true);
                return;
            default:
                if (player.fullscreen) {
                    CoverVideoView coverVideoView = player.fullscreenView;
                    // A null fullscreen view returns without refreshing the button.
                    if (coverVideoView != null) {
                        // Pausing and resuming both show the detail panel. Any exception from the
                        // player is swallowed and the button is refreshed afterwards either way,
                        // so it shows whatever state the player ended in.
                        try {
                            if (coverVideoView.isPlayerPlaying()) {
                                player.fullscreenView.pausePlayback();
                                player.setDetailVisible(true);
                            } else {
                                player.fullscreenView.play();
                                player.setDetailVisible(true);
                            }
                        } catch (Exception e) {
                        }
                        player.updatePlayPauseButton();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
