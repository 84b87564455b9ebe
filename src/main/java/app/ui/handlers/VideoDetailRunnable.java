/*
 * Runs one step of a video item's playback on its VideoDetailPresenter, chosen by mode: layout
 * steps, two 200 ms polling loops, cover and loading view changes, and the handling of a prepared
 * player. Mode 1 updates the progress slider and reposts showCoverTask; mode 2 watches for the
 * three-second mark and reposts hideCoverTask; both post on the host activity's mainHandler and
 * stop reposting when their conditions fail. The presenter's started, prepared, ended, stopped,
 * coverShown and adRequested flags are the shared state that decides which steps act.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class VideoDetailRunnable implements Runnable {
    public final int mode;
    public final VideoDetailPresenter detail;

    public VideoDetailRunnable(VideoDetailPresenter detail, int i) {
        this.mode = i;
        this.detail = detail;
    }

    @Override
    public final void run() {
        VideoDetailPresenter detail = this.detail;
        switch (this.mode) {
            case 0:
                {
                    detail.layoutVideo();
                    detail.alignInfoPanel();
                    return;
                }
            case 1:
                {
                    CoverVideoView videoView = detail.videoView;
                    boolean playing = detail.started;
                    Runnable progressRunnable = detail.showCoverTask;
                    FeedAdapter adapter = detail.host;
                    // Progress is read only while started and prepared with the cover not shown,
                    // but the task is reposted whenever started is true, so the loop ends only
                    // once started becomes false.
                    if (playing && !detail.coverShown && detail.prepared) {
                        try {
                            int duration = videoView.getDuration();
                            int currentPosition = videoView.getCurrentPosition();
                            // The slider scale is 0 to 1000: 30000 ms of a 120000 ms video gives
                            // 250. Player exceptions are ignored, so the repost below still
                            // happens.
                            if (duration > 0) {
                                detail.setProgressValue((int) (currentPosition * 1000.0F / duration));
                            }
                        } catch (Exception e) {
                        }
                        ((ProfileVideoDetailActivity) adapter.owner).mainHandler.postDelayed(progressRunnable, 200L);
                    } else if (playing) {
                        ((ProfileVideoDetailActivity) adapter.owner).mainHandler.postDelayed(progressRunnable, 200L);
                    }
                    return;
                }
            case 2:
                {
                    FeedAdapter adapter = detail.host;
                    ProfileVideoDetailActivity host = (ProfileVideoDetailActivity) adapter.owner;
                    boolean userPaused = detail.stopped;
                    Runnable reportRunnable = detail.hideCoverTask;
                    // The position check needs all of these: not stopped, not yet reported, a
                    // product set, and the player started and prepared.
                    if (!userPaused && !detail.adRequested && detail.product != null && detail.started && detail.prepared) {
                        try {
                            // report the view once playback has passed three seconds
                            if (detail.videoView.getCurrentPosition() >= 3000L) {
                                // Setting adRequested and returning without a repost ends the
                                // loop, so bindProduct runs at most once per adRequested reset.
                                detail.bindProduct(detail.product);
                                detail.adRequested = true;
                                return;
                            }
                        } catch (Exception e) {
                        }
                        host.mainHandler.postDelayed(reportRunnable, 200L);
                    } else if (detail.started && !detail.adRequested && detail.product != null && !userPaused) {
                        host.mainHandler.postDelayed(reportRunnable, 200L);
                    }
                    return;
                }
            case 3:
                detail.coverShown = false;
                return;
            case 4:
                // The loading view shows only when ended is true and the player has neither
                // prepared nor started; bringToFront places it above its siblings.
                if (detail.ended && !detail.prepared && !detail.started) {
                    View loadingView = detail.loadingView;
                    loadingView.setVisibility(0);
                    loadingView.bringToFront();
                }
                return;
            case 5:
                if (detail.ended && detail.started && !detail.stopped && detail.coverImage.getVisibility() == 0) {
                    // If the video texture is not yet visible, the check is tried again in 160 ms
                    // through delayedShowTask; otherwise the cover fades out now.
                    if (!detail.videoView.isTextureVisible()) {
                        ((ProfileVideoDetailActivity) detail.host.owner).mainHandler.postDelayed(detail.delayedShowTask, 160L);
                    } else {
                        detail.fadeOutCover();
                    }
                }
                return;
            case 6:
                detail.layoutVideo();
                return;
            case 7:
                detail.alignInfoPanel();
                return;
            case 8:
                {
                    ImageView coverView = detail.coverImage;
                    coverView.setVisibility(8);
                    // Alpha is restored to 1 after hiding, so a cover that was faded is fully
                    // opaque the next time it is shown.
                    coverView.setAlpha(1.0F);
                    return;
                }
            case 9:
                detail.placeholderView.setVisibility(8);
                return;
            case 10:
                {
                    // prepared is set first, so the polling in modes 1 and 2 can start reading the
                    // player.
                    detail.prepared = true;
                    detail.loadingView.setVisibility(8);
                    detail.applyCachedSize();
                    CoverVideoView videoView = detail.videoView;
                    // The cached size is applied first, then replaced by the display size the
                    // prepared video reports.
                    detail.setVideoSize(videoView.getDisplayVideoWidth(), videoView.getDisplayVideoHeight());
                    boolean attached = detail.ended;
                    FeedAdapter adapter = detail.host;
                    boolean shouldPlay;
                    if (attached) {
                        // Plays only if this item is the pager's current page, is not stopped and
                        // the host is resumed; with ended false it never plays here.
                        int position = detail.getBindingAdapterPosition();
                        ProfileVideoDetailActivity host = (ProfileVideoDetailActivity) adapter.owner;
                        shouldPlay = position == host.viewPager.getCurrentItem() && !detail.stopped && host.resumed;
                    } else {
                        shouldPlay = false;
                    }
                    if (shouldPlay) {
                        // The prepared player starts through playVideo, which hides the controls
                        // and fades the cover once the first frame is shown.
                        detail.playVideo();
                    } else {
                        // Otherwise the player is paused, started is cleared, which also stops the
                        // mode 1 loop, and the controls are shown.
                        videoView.pausePlayback();
                        detail.started = false;
                        detail.setControlsVisible(true, false);
                    }
                    return;
                }
            default:
                // Fades the cover and hides the loading view only while ended and started are true
                // and stopped is false.
                if (detail.ended && detail.started && !detail.stopped) {
                    detail.fadeOutCover();
                    detail.loadingView.setVisibility(8);
                }
                return;
        }
    }
}
