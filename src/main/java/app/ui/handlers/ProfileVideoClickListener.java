/*
 * Handles clicks on ProfileVideoDetailActivity's fullscreen controls, using fullscreenPending as
 * the shared switch between the title bar and the overlay. Mode 0 leaves fullscreen, and modes 1
 * and 2 swap which of the two is shown. Mode 3 toggles playback and shows the title bar. Any other
 * mode leaves fullscreen or, outside fullscreen, finishes the activity.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

/**
 * Click handlers for ProfileVideoDetailActivity's fullscreen-mode controls:
 * leaving fullscreen, toggling the title bar / overlay, play/pause, and
 * leaving fullscreen or finishing the activity.
 */
public final class ProfileVideoClickListener implements View.OnClickListener {
    public final ProfileVideoDetailActivity activity;
    public final int mode;

    public ProfileVideoClickListener(ProfileVideoDetailActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        ProfileVideoDetailActivity a = activity;
        switch (mode) {
            case 0: {
                a.releaseFullscreen(true);
                return;
            }
            case 1: {
                // Outside fullscreen the click is ignored.
                if (a.inFullscreenMode) {
                    // true shows the title bar and hides the overlay, and false does the reverse,
                    // so each tap swaps them.
                    a.fullscreenPending = !a.fullscreenPending;
                    View tb = a.titleBarView;
                    if (tb != null) tb.setVisibility(a.fullscreenPending ? View.VISIBLE : View.GONE);
                    View ol = a.overlayView;
                    if (ol != null) ol.setVisibility(a.fullscreenPending ? View.GONE : View.VISIBLE);
                    a.updatePlayPauseIcon();
                }
                return;
            }
            case 2: {
                if (a.inFullscreenMode) {
                    a.fullscreenPending = !a.fullscreenPending;
                    View tb = a.titleBarView;
                    if (tb != null) tb.setVisibility(a.fullscreenPending ? View.VISIBLE : View.GONE);
                    View ol = a.overlayView;
                    if (ol != null) ol.setVisibility(a.fullscreenPending ? View.GONE : View.VISIBLE);
                    a.updatePlayPauseIcon();
                }
                return;
            }
            case 3: {
                if (a.inFullscreenMode && a.fullscreenVideoView != null) {
                    try {
                        if (a.fullscreenVideoView.isPlayerPlaying()) {
                            a.fullscreenVideoView.pausePlayback();
                        } else {
                            a.fullscreenVideoView.play();
                        }
                        // After a play or pause, the title bar is forced visible and the overlay
                        // hidden, whatever fullscreenPending held before.
                        a.fullscreenPending = true;
                        View tb = a.titleBarView;
                        if (tb != null) tb.setVisibility(View.VISIBLE);
                        View ol = a.overlayView;
                        if (ol != null) ol.setVisibility(View.GONE);
                    } catch (Exception ignored) {}
                    // The icon is refreshed even when the player call threw.
                    a.updatePlayPauseIcon();
                }
                return;
            }
            default: {
                // This acts like a back button: in fullscreen the first click only leaves
                // fullscreen, and the next click finishes the activity.
                if (a.inFullscreenMode) {
                    a.releaseFullscreen(true);
                } else {
                    a.finish();
                }
                return;
            }
        }
    }
}
