/*
 * Runs one step for a FavoritesController's feed video, chosen by kind. Kinds 0, 1 and 2 are
 * polls. They reschedule on the owning VideoFeedFragment's mainHandler by reposting the
 * controller's stored task (hideCoverTask, showControlsTask or hideLoadingTask), so
 * removeCallbacks on that task stops the loop. Other kinds toggle the cover, loading view, play
 * button and layout. Kind 11 handles a prepared player. The flags stopped, playing, pausedByUser,
 * prepared, coverVisible and controlsHidden are shared with the controller and drive every branch.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.CoverVideoView;

// Playback tasks of a feed item, selected by kind
public final class PlaybackTask implements Runnable {
    public final FavoritesController controller;
    public final int kind;

    public PlaybackTask(final FavoritesController fvh,int kind) {
        this.kind = kind;
        this.controller = fvh;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                final FavoritesController fivh = this.controller;
                final CoverVideoView cvv = fivh.videoView;
                boolean hasVideo = fivh.playing;
                PlaybackTask checker = fivh.hideCoverTask;
                FeedAdapter vfa = fivh.adapter;
                // Progress is updated only when the cover is hidden and the player is prepared,
                // scaled to 0–1000 of the duration. For example, position 1500 of 6000 gives 250,
                // and a zero duration skips the update. Polling repeats every 200 ms while
                // playing, even when no update is made, and ends once playing is false.
                if (hasVideo && !fivh.coverVisible && fivh.prepared) {
                    try {
                        int dur = cvv.getDuration();
                        int pos = cvv.getCurrentPosition();
                        if (dur > 0) fivh.setProgress((int)(pos * 1000f / dur));
                    } catch (Exception ex) { /* ignore */ }
                    ((VideoFeedFragment) vfa.owner).mainHandler.postDelayed(checker, 200);
                } else if (hasVideo) {
                    ((VideoFeedFragment) vfa.owner).mainHandler.postDelayed(checker, 200);
                }
                break;
            case 1:
                final FavoritesController mivh = this.controller;
                boolean trak = mivh.controlsHidden;
                PlaybackTask ctlcheck = mivh.showControlsTask;
                FeedAdapter vcFA = mivh.adapter;
                // Once playback reaches 3000 ms with pendingData set, the product is bound and
                // controlsHidden is set, which ends the loop. Before that point the check repeats
                // every 200 ms. The loop also ends when playing stops or controlsHidden is set.
                if (!trak && mivh.pendingData != null && mivh.playing && !mivh.pausedByUser) {
                    try {
                        if (mivh.videoView.getCurrentPosition() >= 3000L) {
                            mivh.bindProduct(mivh.pendingData);
                            mivh.controlsHidden = true;
                            return;
                        }
                    } catch (Exception ex) { /* ignore */ }
                    ((VideoFeedFragment) vcFA.owner).mainHandler.postDelayed(ctlcheck, 200);
                } else if (mivh.playing && !trak) {
                    ((VideoFeedFragment) vcFA.owner).mainHandler.postDelayed(ctlcheck, 200);
                }
                break;
            case 2:
                final FavoritesController vvh = this.controller;
                final CoverVideoView cv = vvh.videoView;
                // Kind 2 acts only while stopped and playing are set, the user has not paused and
                // the cover is still visible. Otherwise the poll ends.
                if (!vvh.stopped || !vvh.playing || vvh.pausedByUser) return;
                if (vvh.coverImage.getVisibility() != View.VISIBLE) return;
                try {
                    int pos = cv.getCurrentPosition();
                    boolean tv = cv.isTextureVisible();
                    PlaybackTask loader = vvh.hideLoadingTask;
                    FeedAdapter vcFa = vvh.adapter;
                    // With the texture hidden, the cover is removed once the player is playing or
                    // has reached 50 ms. In that case the texture is also forced opaque and the
                    // first-frame tracking reset. Otherwise kind 2 retries after 80 ms. With the
                    // texture visible, the threshold is 40 ms and the retry delay 50 ms.
                    if (!tv) {
                        if (cv.isPlayerPlaying() || pos >= 50) {
                            cv.firstFramePending = false; cv.frameCount = 0;
                            View tv2 = cv.textureView; if (tv2 != null) tv2.setAlpha(1f);
                            vvh.hideCover();
                        } else {
                            ((VideoFeedFragment) vcFa.owner).mainHandler.postDelayed(loader, 80);
                        }
                    } else {
                        if (pos >= 40 || cv.isPlayerPlaying()) {
                            vvh.hideCover();
                        } else if (vvh.stopped && vvh.playing) {
                            ((VideoFeedFragment) vcFa.owner).mainHandler.postDelayed(loader, 50);
                        }
                    }
                } catch (Exception ignored) {
                    // Any player error ends the wait by forcing the texture visible and hiding the
                    // cover, so the cover does not stay up.
                    cv.firstFramePending = false; cv.frameCount = 0;
                    View tv2 = cv.textureView; if (tv2 != null) tv2.setAlpha(1f);
                    vvh.hideCover();
                }
                break;
            case 3:
                this.controller.coverVisible = false;
                break;
            case 4:
                final FavoritesController tivh = this.controller;
                // The loading view is shown only when stopped is set and the player is neither
                // prepared nor playing. bringToFront lifts it above its sibling views.
                if (tivh.stopped && !tivh.prepared && !tivh.playing) {
                    View lv = tivh.loadingView;
                    lv.setVisibility(View.VISIBLE);
                    lv.bringToFront();
                }
                break;
            case 5:
                this.controller.playButton.setVisibility(View.GONE);
                break;
            case 6:
                final FavoritesController vivh = this.controller;
                // Kind 6 performs the same forced reveal as kind 2's error path, without any
                // position check.
                if (!vivh.stopped || !vivh.playing || vivh.pausedByUser) return;
                final CoverVideoView vcv = vivh.videoView;
                vcv.firstFramePending = false; vcv.frameCount = 0;
                View vtv = vcv.textureView; if (vtv != null) vtv.setAlpha(1f);
                vivh.hideCover();
                break;
            case 7:
                final FavoritesController thivh = this.controller;
                if (!thivh.stopped && !thivh.playing) thivh.hideCover();
                break;
            case 8:
                this.controller.layoutVideo();
                break;
            case 9:
                this.controller.adjustTitleMargin();
                break;
            case 10:
                final FavoritesController fth = this.controller;
                fth.layoutVideo();
                fth.adjustTitleMargin();
                break;
            case 11:
                final FavoritesController tfith = this.controller;
                // Kind 11 runs once the player is prepared. It marks the player prepared, hides
                // loading, applies the volume and sizes the video from the display dimensions.
                tfith.prepared = true;
                tfith.loadingView.setVisibility(View.GONE);
                tfith.updateVolume();
                final CoverVideoView tcv = tfith.videoView;
                tfith.applyVideoSize(tcv.getDisplayVideoWidth(), tcv.getDisplayVideoHeight());
                // Autoplay happens only when stopped is set, this holder sits at the fragment's
                // currentIndex, the fragment allows playback and the user has not paused.
                if (tfith.stopped && tfith.getPosition() == ((VideoFeedFragment) tfith.adapter.owner).currentIndex && ((VideoFeedFragment) tfith.adapter.owner).isPlaybackAllowed() && !tfith.pausedByUser) {
                    if (tcv.isTextureVisible()) tfith.hideCover();
                    try {
                        tcv.play();
                        tfith.playing = true;
                        tfith.pauseButton.setVisibility(View.GONE);
                        tfith.setExpanded(false, false);
                        tfith.startProgressUpdates();
                        // If the texture is hidden or the cover still shows after play starts,
                        // hideLoadingTask is posted to run after 280 ms.
                        if (!tcv.isTextureVisible() || tfith.coverImage.getVisibility() == View.VISIBLE) {
                            ((VideoFeedFragment) tfith.adapter.owner).mainHandler.postDelayed(tfith.hideLoadingTask, 280);
                        }
                    } catch (Exception e) {
                        // If play throws, playing is reset to false and the cover is shown again.
                        tfith.playing = false;
                        tfith.showCover();
                    }
                    return;
                }
                // Without autoplay, kind 7 runs at once when the texture shows a frame. Otherwise
                // the player is muted, kind 7 is stored as pendingCallback, the frame tracking is
                // reset, the texture is hidden and the player is started silently.
                tfith.playing = false;
                PlaybackTask hideCoverRun = new PlaybackTask(tfith,7);
                if (tcv.mediaPlayer != null) {
                    if (tcv.isTextureVisible() && !tcv.firstFramePending) {
                        hideCoverRun.run();
                    } else {
                        tcv.applyVolume();
                        tcv.pendingCallback = hideCoverRun;
                        tcv.callbackPending = true;
                        try {
                            tcv.mediaPlayer.setVolume(0f, 0f);
                            tcv.resumePosition = 0;
                            tcv.frameCount = 0;
                            tcv.frameReady = false;
                            tcv.firstFramePending = true;
                            tcv.hideTexture();
                            if (!tcv.mediaPlayer.isPlaying()) tcv.mediaPlayer.start();
                        } catch (Exception e) {
                            // If the silent start throws, the stored volumeLeft/volumeRight levels
                            // are reapplied so the player is not left muted.
                            tcv.applyVolume();
                            try {
                                tcv.mediaPlayer.setVolume(tcv.volumeLeft, tcv.volumeRight);
                            } catch (Exception ignored) {}
                        }
                    }
                }
                break;
            default:
                final FavoritesController fivhw = this.controller;
                // The default kind hides the cover and the loading view, but only while stopped
                // and playing are set and the user has not paused.
                if (!fivhw.stopped || !fivhw.playing || fivhw.pausedByUser) return;
                fivhw.hideCover();
                fivhw.loadingView.setVisibility(View.GONE);
                break;
        }
    }
}
