/*
 * Runs UI-side work for ProfileVideoDetailActivity chosen by mode. Mode 0 refreshes the fullscreen
 * seek bar and time label and reschedules hideControlsTask, and mode 1 resumes fullscreen
 * playback. Modes 2 to 4 and the default report a page selection and record a view. Mode 5 ends a
 * seek so that mode 0 updates the bar again, and mode 6 shows a saved toast.
 */
package app.ui.handlers;

import com.raldevan.app.ui.ProfileVideoDetailActivity;
import app.util.ToastHelper;

/**
 * Runnables for ProfileVideoDetailActivity: fullscreen progress updates and
 * playback resume, page selection, seek-release cleanup and the saved-image
 * toast. Keyed on a mode integer.
 */
public final class ProfileVideoProgressTask implements Runnable {
    public final ProfileVideoDetailActivity activity;
    public final int mode; // 0 = update progress, 1 = resume fullscreen playback, 2 = select current page, 3/4/default = select first page, 5 = seek-release cleanup, 6 = toast saved to gallery

    public ProfileVideoProgressTask(ProfileVideoDetailActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        ProfileVideoDetailActivity a = activity;
        switch (mode) {
            case 0: {
                if (a.inFullscreenMode && a.fullscreenVideoView != null) {
                    // The update is skipped while seeking so that the bar doesn't fight the user's
                    // drag. Mode 5 clears the flag.
                    if (!a.isSeeking && a.progressSeekBar != null && a.timeLabel != null) {
                        try {
                            int duration = a.fullscreenVideoView.getDuration();
                            int current = a.fullscreenVideoView.getCurrentPosition();
                            if (duration > 0) {
                                // Progress uses a 0 to 1000 scale, so 30000 ms played of 120000 ms
                                // gives 250. A zero duration leaves the bar unchanged but still
                                // updates the label.
                                a.progressSeekBar.setProgress((int) (current * 1000.0F / duration));
                            }
                            a.timeLabel.setText(ProfileVideoDetailActivity.formatTime(current) + " / " + ProfileVideoDetailActivity.formatTime(duration));
                        } catch (Exception ignored) {}
                    }
                    a.updatePlayPauseIcon();
                    // hideControlsTask is rescheduled 200 ms later on each run, but only while in
                    // fullscreen.
                    a.delayHandler.postDelayed(a.hideControlsTask, 200L);
                }
                return;
            }
            case 1: {
                if (a.inFullscreenMode && a.fullscreenVideoView != null) {
                    try {
                        a.fullscreenVideoView.play();
                        a.delayHandler.post(a.hideControlsTask);
                        a.updatePlayPauseIcon();
                    } catch (Exception ignored) {}
                }
                return;
            }
            case 2: {
                // This reports whichever page the pager currently shows, not a fixed page.
                int position = a.viewPager.getCurrentItem();
                if (a.adapter != null) {
                    a.adapter.onPageSelected(position);
                }
                a.recordVideoView(position);
                return;
            }
            case 3: {
                if (a.adapter != null) {
                    a.adapter.onPageSelected(0);
                }
                a.recordVideoView(0);
                return;
            }
            case 4: {
                if (a.adapter != null) {
                    a.adapter.onPageSelected(0);
                }
                a.recordVideoView(0);
                return;
            }
            case 5: {
                a.isSeeking = false;
                return;
            }
            case 6: {
                ToastHelper.showToast(a, "已保存到相册", 0);
                return;
            }
            // This does the same work as modes 3 and 4, but without their adapter null check.
            default: {
                a.adapter.onPageSelected(0);
                a.recordVideoView(0);
                return;
            }
        }
    }
}
