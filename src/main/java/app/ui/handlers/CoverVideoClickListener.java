/*
 * Drives the CoverVideoView held in AppPrefs and records the playing state through setPlaying.
 * Action 0 always plays; any other action toggles between pause and play. setPlaying receives
 * false after play and true after pause.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.CoverVideoView;

import app.prefs.AppPrefs;

// Click handler for the cover video controls; the action index selects the behaviour.
public final class CoverVideoClickListener implements View.OnClickListener {

    public final int action;
    public final AppPrefs controller;

    public CoverVideoClickListener(AppPrefs controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        CoverVideoView videoView;
        AppPrefs prefs = controller;
        switch (action) {

            case 0: {
                videoView = (CoverVideoView) prefs.videoView;
                if (videoView != null) {
                    videoView.play();
                }
                // This runs even when no video view is attached, so the stored state is updated
                // without any playback.
                prefs.setPlaying(false);
                break;
            } default: {
                videoView = (CoverVideoView) prefs.videoView;
                // With no view attached, the default branch leaves the stored state unchanged.
                if (videoView != null) {
                    if (videoView.isPlayerPlaying()) {
                        videoView.pausePlayback();
                        prefs.setPlaying(true);
                    } else {
                        // The view is read again from prefs before play, and play is skipped if it
                        // is now null.
                        CoverVideoView videoView2 = (CoverVideoView) prefs.videoView;
                        if (videoView2 != null) {
                            videoView2.play();
                        }
                        prefs.setPlaying(false);
                    }
                }
                break;
            }
        }
    }
}
