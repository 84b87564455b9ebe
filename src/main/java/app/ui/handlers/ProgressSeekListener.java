/*
 * One seek bar listener for five targets, chosen by kind: 0 is VideoFeedFragment's fullscreen
 * player, 1 is a feed FavoritesController, 2 is ProfileVideoDetailActivity's fullscreen player, 3
 * is a VideoDetailPresenter, and any other kind is a SettingsPanelView brightness slider. For the
 * video kinds, progress is read as thousandths of the duration. Drags update time labels or the
 * holder's progress, touch start cancels the pending hide or progress task, and touch stop seeks
 * and posts that task again after 1600 ms. The brightness kind clamps to 0..10, saves the level
 * per device code and sends a hex command over BleManager.
 */
package app.ui.handlers;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import app.background.SettingsPanelView;
import app.runner.UiTaskRunnable;
import ble.BleManager;
import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import app.prefs.AppPrefs;
import app.request.PendingRequest;

import java.util.Locale;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    /**
     * Cast on each event to the type its kind expects, so a kind paired with the wrong object
     * throws ClassCastException on the first event.
     */
    public final Object target;

    public ProgressSeekListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private final void notifyProgress(SeekBar seekBar, int i, boolean z) {
    }

    private final void notifyTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                // Only user drags change the label, so progress set from code leaves it alone.
                if (fromUser) {
                    VideoFeedFragment videoFeedFragment = (VideoFeedFragment) this.target;
                    CoverVideoView coverVideoView = videoFeedFragment.fullscreenView;
                    if (coverVideoView != null) {
                        int duration = coverVideoView.getDuration();
                        if (duration > 0) {
                            TextView durationText = videoFeedFragment.timeText;
                            if (durationText != null) {
                                // Example: progress 250 on a 120000 ms video gives 250 / 1000 ×
                                // 120000 = 30000 ms on the left of " / ", with the full duration
                                // on the right. Both sides are formatted by formatDuration.
                                durationText.setText(VideoFeedFragment.formatDuration((int) (progress / 1000.0f * duration)) + " / "
                                        + VideoFeedFragment.formatDuration(duration));
                            }
                        }
                    }
                }
                return;
            case 1:
                ((FavoritesController) this.target).setProgress(progress);
                return;
            case 2:
                if (fromUser) {
                    ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) this.target;
                    CoverVideoView coverVideoView = profileVideoDetailActivity.fullscreenVideoView;
                    if (coverVideoView != null && profileVideoDetailActivity.timeLabel != null) {
                        int duration = coverVideoView.getDuration();
                        if (duration > 0) {
                            // Uses the same thousandths mapping as kind 0, but needs both the
                            // player and timeLabel, and a zero or negative duration leaves the
                            // label unchanged.
                            profileVideoDetailActivity.timeLabel.setText(ProfileVideoDetailActivity.formatTime((int) (progress / 1000.0f * duration)) + " / "
                                    + ProfileVideoDetailActivity.formatTime(duration));
                        }
                    }
                }
                return;
            case 3:
                ((VideoDetailPresenter) this.target).setProgressValue(progress);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0: {
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) this.target;
                // hideRequested is raised and the hide task is removed, so the controls stay on
                // screen for the whole drag.
                videoFeedFragment.hideRequested = true;
                videoFeedFragment.mainHandler.removeCallbacks(videoFeedFragment.hideControlsTask);
                return;
            }
            case 1: {
                FavoritesController feedItemHolder = (FavoritesController) this.target;
                // Marks the cover visible, cancels the holder's progress updater on the owning
                // VideoFeedFragment's handler and expands the controls for the drag.
                feedItemHolder.coverVisible = true;
                ((VideoFeedFragment) feedItemHolder.adapter.owner).mainHandler.removeCallbacks(feedItemHolder.updateProgressTask);
                feedItemHolder.setExpanded(true, true);
                return;
            }
            case 2: {
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) this.target;
                // isSeeking is raised and the progress task is removed, so the periodic update
                // does not move the bar under the finger.
                profileVideoDetailActivity.isSeeking = true;
                profileVideoDetailActivity.delayHandler.removeCallbacks(profileVideoDetailActivity.progressUpdateTask);
                return;
            }
            case 3: {
                VideoDetailPresenter profileVideoViewHolder = (VideoDetailPresenter) this.target;
                // Same steps as kind 1, except the handler belongs to the host's owner cast to
                // ProfileVideoDetailActivity.
                profileVideoViewHolder.coverShown = true;
                ((ProfileVideoDetailActivity) profileVideoViewHolder.host.owner).mainHandler.removeCallbacks(profileVideoViewHolder.resetTask);
                profileVideoViewHolder.setControlsVisible(true, true);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int i = this.kind;
        switch (i) {
            case 0:
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) this.target;
                CoverVideoView coverVideoView = videoFeedFragment.fullscreenView;
                FragmentTaskRunnable fragmentTaskRunnable = videoFeedFragment.hideControlsTask;
                // With no fullscreen player, the flag is cleared and nothing is sought.
                if (coverVideoView == null) {
                    videoFeedFragment.hideRequested = false;
                    return;
                }
                try {
                    int duration = coverVideoView.getDuration();
                    if (duration > 0) {
                        int progress = seekBar.getProgress();
                        videoFeedFragment.mainHandler.removeCallbacks(fragmentTaskRunnable);
                        videoFeedFragment.hideRequested = true;
                        // The hide task is removed before the seek and posted again 1600 ms later,
                        // so the controls fade after the jump. A zero duration or any exception
                        // clears hideRequested instead.
                        videoFeedFragment.fullscreenView.seekTo((int) ((progress / 1000.0f) * duration), new UiTaskRunnable(16, this));
                        videoFeedFragment.mainHandler.postDelayed(fragmentTaskRunnable, 1600L);
                        return;
                    }
                    videoFeedFragment.hideRequested = false;
                    return;
                } catch (Exception unused) {
                    videoFeedFragment.hideRequested = false;
                    return;
                }
            case 1:
                FavoritesController feedItemHolder = (FavoritesController) this.target;
                PlaybackTask playbackTask = feedItemHolder.updateProgressTask;
                FeedAdapter feedAdapter = feedItemHolder.adapter;
                CoverVideoView coverVideoView2 = feedItemHolder.videoView;
                // A seek is tried only when the holder is prepared. If it is not prepared, the
                // duration is zero or the call throws, coverVisible is reset.
                if (feedItemHolder.prepared) {
                    try {
                        int duration2 = coverVideoView2.getDuration();
                        if (duration2 > 0) {
                            int progress2 = seekBar.getProgress();
                            feedItemHolder.setProgress(seekBar.getProgress());
                            ((VideoFeedFragment) feedAdapter.owner).mainHandler.removeCallbacks(playbackTask);
                            feedItemHolder.coverVisible = true;
                            coverVideoView2.seekTo((int) ((progress2 / 1000.0f) * duration2), new UiTaskRunnable(17, this));
                            ((VideoFeedFragment) feedAdapter.owner).mainHandler.postDelayed(playbackTask, 1600L);
                        } else {
                            feedItemHolder.coverVisible = false;
                        }
                    } catch (Exception unused2) {
                        feedItemHolder.coverVisible = false;
                    }
                } else {
                    feedItemHolder.coverVisible = false;
                }
                boolean z = feedItemHolder.pausedByUser;
                // Controls stay expanded when the user paused or playback has not started. For
                // example, pausedByUser false and playing true collapses them.
                feedItemHolder.setExpanded(z || !feedItemHolder.playing, true);
                return;
            case 2:
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) this.target;
                CoverVideoView coverVideoView3 = profileVideoDetailActivity.fullscreenVideoView;
                if (coverVideoView3 == null) {
                    profileVideoDetailActivity.isSeeking = false;
                    return;
                }
                try {
                    int duration3 = coverVideoView3.getDuration();
                    if (duration3 > 0) {
                        int progress3 = seekBar.getProgress();
                        // isSeeking stays true through the seek, and progressUpdateTask is posted
                        // again after 1600 ms. A missing duration or an exception clears the flag.
                        profileVideoDetailActivity.isSeeking = true;
                        profileVideoDetailActivity.fullscreenVideoView.seekTo((int) ((progress3 / 1000.0f) * duration3), new UiTaskRunnable(22, this));
                        profileVideoDetailActivity.delayHandler.postDelayed(profileVideoDetailActivity.progressUpdateTask, 1600L);
                        return;
                    }
                    profileVideoDetailActivity.isSeeking = false;
                    return;
                } catch (Exception unused4) {
                    profileVideoDetailActivity.isSeeking = false;
                    return;
                }
            case 3:
                VideoDetailPresenter profileVideoViewHolder = (VideoDetailPresenter) this.target;
                Runnable videoDetailRunnable = profileVideoViewHolder.resetTask;
                FeedAdapter feedAdapter2 = profileVideoViewHolder.host;
                CoverVideoView coverVideoView4 = profileVideoViewHolder.videoView;
                // Mirrors kind 1 on the presenter's fields: prepared, coverShown, resetTask and
                // the host owner's handler.
                if (profileVideoViewHolder.prepared) {
                    try {
                        int duration4 = coverVideoView4.getDuration();
                        if (duration4 > 0) {
                            int progress4 = seekBar.getProgress();
                            profileVideoViewHolder.setProgressValue(seekBar.getProgress());
                            ((ProfileVideoDetailActivity) feedAdapter2.owner).mainHandler.removeCallbacks(videoDetailRunnable);
                            profileVideoViewHolder.coverShown = true;
                            coverVideoView4.seekTo((int) ((progress4 / 1000.0f) * duration4), new UiTaskRunnable(23, this));
                            ((ProfileVideoDetailActivity) feedAdapter2.owner).mainHandler.postDelayed(videoDetailRunnable, 1600L);
                        } else {
                            profileVideoViewHolder.coverShown = false;
                        }
                    } catch (Exception unused6) {
                        profileVideoViewHolder.coverShown = false;
                    }
                } else {
                    profileVideoViewHolder.coverShown = false;
                }
                boolean z2 = profileVideoViewHolder.stopped;
                // Keeps the controls shown when playback stopped or never started, in the same way
                // as kind 1.
                profileVideoViewHolder.setControlsVisible(z2 || !profileVideoViewHolder.started, true);
                return;
            default:
                // The level is clamped to 0..10 and written back to the bar, so it never rests
                // outside that range. For example, 14 becomes 10.
                int progress5 = seekBar.getProgress();
                int max = Math.max(0, Math.min(10, progress5));
                seekBar.setProgress(max);
                SettingsPanelView settingsPanelView = (SettingsPanelView) this.target;
                AppPrefs prefs = AppPrefs.getInstance(settingsPanelView.getContext());
                String str = settingsPanelView.code;
                // Saved under "light_white_brightness_" plus the panel's code. A null or empty
                // code skips saving, but the command below is still built and sent.
                if (str != null && !str.isEmpty()) {
                    int max2 = Math.max(0, Math.min(10, max));
                    ((SharedPreferences) prefs.data).edit().putInt("light_white_brightness_" + str, max2).apply();
                }
                String str2 = null;
                // The command comes from the first usable source: a hex prefix in the options'
                // data, else a per-level list in its request, else a hex template with a byte
                // index.
                AppPrefs appPrefs = (AppPrefs) settingsPanelView.options;
                if (appPrefs != null) {
                    int max3 = Math.max(0, Math.min(10, max));
                    String str3 = (String) appPrefs.data;
                    if (str3 != null && !str3.isEmpty()) {
                        // Brightness is sent inverted as a single hex byte
                        Locale locale = Locale.US;
                        // Example: level 3 with prefix "ab" gives 10 − 3 = 7, so the command is
                        // "ab07". Level 10 appends "00".
                        String format = String.format(locale, "%02x", Integer.valueOf((10 - max3) & 255));
                        str2 = str3 + format;
                    } else {
                        app.config.MetadataConfig pendingRequest = (app.config.MetadataConfig) appPrefs.request;
                        if (pendingRequest != null) {
                            int max4 = Math.max(0, Math.min(10, max3));
                            String[] strArr = (String[]) pendingRequest.values;
                            if (strArr != null && strArr.length > 0) {
                                // The level indexes the list, capped at the last entry. For
                                // example, level 10 with 4 entries uses index 3, and a null entry
                                // leaves no command.
                                String str4 = strArr[Math.min(max4, strArr.length - 1)];
                                if (str4 != null) {
                                    str2 = str4.trim();
                                }
                            } else {
                                String str5 = (String) pendingRequest.hex;
                                if (str5 != null && !str5.isEmpty()) {
                                    int i2 = pendingRequest.count;
                                    if (i2 >= 0) {
                                        // Replace the byte at the given index of the hex template
                                        String replace = str5.trim().replace(" ", "");
                                        // The template needs at least count + 1 bytes once spaces
                                        // are removed. For example, "aa bb cc" with count 1
                                        // becomes "aabbcc" and i3 is 2, so "aa" plus the level
                                        // byte (not inverted, e.g. "05" for 5) is passed to
                                        // appendFrom with offset 4.
                                        if (i2 >= 0 && replace.length() >= (i2 + 1) * 2) {
                                            int i3 = i2 * 2;
                                            String hexByte = String.format(Locale.US, "%02x", Integer.valueOf(max4 & 255));
                                            str2 = app.util.InlineHelpers.appendFrom(i3 + 2, replace,
                                                    new StringBuilder().append(replace.substring(0, i3)).append(hexByte));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sends only when a command was built and BleManager reports a connection. Any
                // exception from the send is caught here and does not leave the listener.
                if (str2 != null && !str2.isEmpty()) {
                    try {
                        BleManager bleManager = BleManager.getInstance(settingsPanelView.getContext());
                        if (bleManager != null && bleManager.isConnected()) {
                            bleManager.sendHex(str2, false, false);
                        }
                    } catch (Exception unused8) {
                    }
                }
                return;
        }
    }
}
