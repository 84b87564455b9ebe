/*
 * One prepared listener for five targets chosen by action: 0 a VideoSplashView, 1 an
 * AudioSceneView, 2 a CoverVideoView, 3 a plain VideoView, and any other value a
 * VideoItemViewHolder2 in a video feed. Each branch casts the target to its type, so action and
 * target must match or a ClassCastException follows.
 */
package app.ui;

import app.ui.handlers.VideoItemViewHolder2;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.NativeVideoFeedActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int action;
    public final Object target;

    public VideoPreparedListener(int type, Object target) {
        this.action = type;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        Object target = this.target;
        switch (action) {
            case 0 -> {
                VideoSplashView splash = (VideoSplashView) target;
                // Splash: shows the skip button, plays once, scales to fill with cropping, and
                // records the video size before applyVideoScale. Each step has its own try, so a
                // failure does not block the start.
                try {
                    splash.skipButton.setVisibility(View.VISIBLE);
                    mp.setLooping(false);
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception ignored) {
                }
                try {
                    splash.videoWidth = mp.getVideoWidth();
                    splash.videoHeight = mp.getVideoHeight();
                    splash.applyVideoScale();
                } catch (Exception ignored) {
                }
                try {
                    mp.start();
                } catch (Exception ignored) {
                }
            }
            case 1 -> {
                AudioSceneView ev = (AudioSceneView) target;
                try {
                    // If start fails, the player is released, a message is shown and the panel
                    // refreshed, and the duration callback is skipped.
                    mp.start();
                } catch (Exception e) {
                    ev.releasePlayer();
                    // string resource id of the playback failure message
                    String resString = ev.getResString(2131887974);
                    ev.showToast(resString);
                    ev.updateScenePanel();
                    return;
                }
                ev.onAudioDurationKnown(mp);
            }
            case 2 -> {
                CoverVideoView splash = (CoverVideoView) target;
                // The size is read before the surface, layout and size updates that depend on it.
                splash.videoWidth = mp.getVideoWidth();
                splash.videoHeight = mp.getVideoHeight();
                try {
                    mp.setVolume(splash.volumeLeft, splash.volumeRight);
                } catch (Exception ignored) {
                }
                splash.attachSurface();
                splash.updateVideoLayout();
                splash.notifyVideoSize();
                splash.hideTexture();
                // With neither autoStart nor a pending play request, it only seeks to a saved
                // resumePosition above 0 and stays paused. Otherwise it starts and clears
                // playPending. onPreparedCallback runs last in both cases.
                if (!splash.autoStart && !splash.playPending) {
                    int start = splash.resumePosition;
                    if (start > 0) {
                        try {
                            splash.seekTo(start, null);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    splash.startPlayback();
                    splash.playPending = false;
                }
                Runnable cb = splash.onPreparedCallback;
                if (cb != null) cb.run();
            }
            case 3 -> ((VideoView) target).start();
            default -> {
                VideoItemViewHolder2 holder = (VideoItemViewHolder2) target;
                // Feed item: the spinner and cover are hidden and the video loops.
                holder.progressBar.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.GONE);
                mp.setLooping(true);
                // Plays only if the holder position equals the activity's retryCount. Otherwise the player
                // is paused.
                int currentRetry = holder.getBindingAdapterPosition();
                NativeVideoFeedActivity activity = (NativeVideoFeedActivity) holder.listener.owner;
                int activeRetry = activity.retryCount;
                if (currentRetry == activeRetry) {
                    mp.start();
                    holder.playing = true;
                    // The play icon is hidden only when playback starts; the paused branch leaves
                    // it as it is.
                    holder.playIcon.setVisibility(View.GONE);
                } else {
                    mp.pause();
                    holder.playing = false;
                }
            }
        }
    }
}
