package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

/**
 * Each mode is one step of the detail player's lifecycle. The polling modes repost themselves on
 * the host activity's handler.
 */
public final class VideoDetailRunnable implements Runnable {
    public final int mode;
    public final ProfileVideoViewHolder detail;

    public VideoDetailRunnable(ProfileVideoViewHolder detail, int i) {
        this.mode = i;
        this.detail = detail;
    }

    @Override
    public final void run() {
        ProfileVideoViewHolder detail = this.detail;
        switch (this.mode) {
            case 0:
                {
                    detail.stopPlayback();
                    detail.resetProgress();
                    return;
                }
            case 1:
                {
                    CoverVideoView videoView = detail.videoView;
                    boolean playing = detail.playing;
                    VideoDetailRunnable progressRunnable = detail.progressRunnable;
                    FeedAdapter adapter = detail.adapter;
                    // Polls every 200 ms while playing. It skips the update during a seek or
                    // before preparation but keeps polling. It stops once playing is false.
                    if (playing && !detail.seeking && detail.prepared) {
                        try {
                            int duration = videoView.getDuration();
                            int currentPosition = videoView.getCurrentPosition();
                            // Guards against dividing by 0. Progress is scaled to 0–1000, so 45000
                            // of 180000 ms gives 250.
                            if (duration > 0) {
                                detail.setProgress((int) (currentPosition * 1000.0F / duration));
                            }
                        } catch (Exception e) {
                        }
                        ((ProfileVideoDetailActivity) adapter.host).handler.postDelayed(progressRunnable, 200L);
                    } else if (playing) {
                        ((ProfileVideoDetailActivity) adapter.host).handler.postDelayed(progressRunnable, 200L);
                    }
                    return;
                }
            case 2:
                {
                    FeedAdapter adapter = detail.adapter;
                    ProfileVideoDetailActivity host = (ProfileVideoDetailActivity) adapter.host;
                    boolean userPaused = host.userPaused;
                    VideoDetailRunnable reportRunnable = detail.viewReportRunnable;
                    // Retries every 200 ms until reported. Rescheduling stops when the user
                    // pauses, playback stops, the item is missing, or the view was already
                    // reported. A player exception just waits for the next poll.
                    if (!userPaused && !detail.viewReported && detail.item != null && detail.playing && !detail.released) {
                        try {
                            // report the view once playback has passed three seconds
                            if (detail.videoView.getCurrentPosition() >= 3000L) {
                                detail.reportView(detail.item);
                                detail.viewReported = true;
                                // Returning here skips the repost, so the report is sent once per
                                // viewReported reset.
                                return;
                            }
                        } catch (Exception e) {
                        }
                        ((ProfileVideoDetailActivity) adapter.host).handler.postDelayed(reportRunnable, 200L);
                    } else if (detail.playing && !detail.viewReported && detail.item != null && !userPaused) {
                        host.handler.postDelayed(reportRunnable, 200L);
                    }
                    return;
                }
            case 3:
                detail.seeking = false;
                return;
            case 4:
                // A late run after preparation or playback start does nothing, so the spinner is
                // not shown over a playing video.
                if (detail.attached && !detail.prepared && !detail.playing) {
                    View loadingView = detail.loadingView;
                    loadingView.setVisibility(0);
                    loadingView.bringToFront();
                }
                return;
            case 5:
                if (detail.attached && detail.playing && !detail.released && detail.coverView.getVisibility() == 0) {
                    // Waits for the first rendered frame, re-checking every 160 ms while the cover
                    // is still visible.
                    if (!detail.videoView.hasRenderedFirstFrame()) {
                        ((ProfileVideoDetailActivity) detail.adapter.host).handler.postDelayed(detail.coverFadeRunnable, 160L);
                    } else {
                        detail.fadeOutCover();
                    }
                }
                return;
            case 6:
                detail.stopPlayback();
                return;
            case 7:
                detail.resetProgress();
                return;
            case 8:
                {
                    ImageView coverView = detail.coverView;
                    coverView.setVisibility(8);
                    // Alpha is restored after hiding, so the next time the cover is shown it is
                    // fully opaque.
                    coverView.setAlpha(1.0F);
                    return;
                }
            case 9:
                detail.hintView.setVisibility(8);
                return;
            case 10:
                {
                    // Prepared handler. Playback starts only if the view is attached, is the
                    // current page, is not released, the user has not paused, and the page is
                    // visible. Otherwise the video is paused and the play button is shown.
                    detail.prepared = true;
                    detail.loadingView.setVisibility(8);
                    detail.applyVideoScale();
                    CoverVideoView videoView = detail.videoView;
                    detail.fitVideoSize(videoView.getDisplayVideoWidth(), videoView.getDisplayVideoHeight());
                    boolean attached = detail.attached;
                    FeedAdapter adapter = detail.adapter;
                    boolean shouldPlay;
                    if (attached) {
                        int position = detail.c();
                        ProfileVideoDetailActivity host = (ProfileVideoDetailActivity) adapter.host;
                        shouldPlay = position == host.currentIndex && !detail.released && !host.userPaused && host.pageVisible;
                    } else {
                        shouldPlay = false;
                    }
                    detail.updatePlayState();
                    if (shouldPlay) {
                        try {
                            videoView.startVideo();
                            detail.playing = true;
                            detail.playButton.setVisibility(8);
                            detail.showPlayButton(false, false);
                            detail.onPlaybackStarted();
                            ((ProfileVideoDetailActivity) adapter.host).handler.postDelayed(detail.coverFadeRunnable, 700L);
                        } catch (Exception e) {
                            detail.playing = false;
                            detail.updatePlayState();
                        }
                    } else {
                        videoView.pauseVideo();
                        detail.playing = false;
                        detail.showPlayButton(true, false);
                    }
                    return;
                }
            default:
                // Fades the cover only if the view is still attached and playing and has not been
                // released since it was posted.
                if (detail.attached && detail.playing && !detail.released) {
                    detail.fadeOutCover();
                    detail.loadingView.setVisibility(8);
                }
                return;
        }
    }
}
