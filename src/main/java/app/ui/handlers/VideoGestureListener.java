/*
 * Handles taps for video views, acting on `target` according to `kind`: 0 is a
 * `FavoritesController`, 1 is a `VideoDetailPresenter`, and other kinds claim a double tap without
 * acting on it. A single tap toggles playback. A double tap makes sure playback is running, plays
 * a heart-burst animation on an overlay image, posts a follow-up task for when the animation ends,
 * and sends a like only if the item is not already liked. The controller's and presenter's playing
 * and liked flags decide each branch.
 */
package app.ui.handlers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.mall.VideoActionUiHelper;
import app.remote.ProgramApi;

import com.raldevan.app.ui.ProfileVideoDetailActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * GestureDetector listener for double-tap like on video.
 */
public final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final int kind;
	public final Object target;

	public VideoGestureListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		switch (kind) {
			case 0:
				return true;
			case 1:
				return true;
			default:
				return super.onDown(e);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		switch (kind) {
			case 0: {
				final FavoritesController holder = (FavoritesController) target;
				if (holder.playing) {
					holder.stopPlayback(true);
				} else {
					holder.startPlayback();
				}
				return true;
			}
			case 1: {
				final VideoDetailPresenter vp = ((VideoDetailPresenter) target);
				if (vp.started) {
					vp.stopVideo(true);
				} else {
					vp.playVideo();
				}
				return true;
			}
			default:
				return super.onSingleTapConfirmed(e);
		}
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		switch (kind) {
			case 0: {
				final FavoritesController holder = (FavoritesController) target;
				// A double tap resumes playback when it is stopped or paused by the user, and
				// never pauses it.
				if (!holder.playing) {
					holder.startPlayback();
				} else if (holder.pausedByUser) {
					holder.startPlayback();
				}
				float x = e.getX();
				float y = e.getY();
				final ImageView overlay = holder.playButton;
				VideoActionUiHelper.setLikeState(overlay, true);
				overlay.setVisibility(View.VISIBLE);
				overlay.setAlpha(1.0f);
				overlay.setScaleX(0.35f);
				overlay.setScaleY(0.35f);
				AnimatorSet burst = new AnimatorSet();
				// Four keyframes over 720ms make three 240ms steps. The scale overshoots from 0.35
				// to 1.12, dips to 0.96 and settles at 1.08, while alpha stays at 1 until the last
				// step fades it to 0.
				burst.playTogether(
						ObjectAnimator.ofFloat(overlay, View.SCALE_X, 0.35f, 1.12f, 0.96f, 1.08f),
						ObjectAnimator.ofFloat(overlay, View.SCALE_Y, 0.35f, 1.12f, 0.96f, 1.08f),
						ObjectAnimator.ofFloat(overlay, View.ALPHA, 1.0f, 1.0f, 1.0f, 0.0f));
				burst.setDuration(720L);
				burst.start();
				((VideoFeedFragment) holder.adapter.owner).mainHandler.postDelayed(new PlaybackTask(holder, 5), 720L);
				// Liking only happens when not already liked, so repeated double taps never
				// unlike.
				if (!holder.liked) holder.onLikeClick(false);
				return true;
			}
			case 1: {
				final VideoDetailPresenter vp = ((VideoDetailPresenter) target);
				// Playback restarts when the video was never started or was stopped.
				if (!vp.started || vp.stopped) {
					vp.playVideo();
				}
				final ImageView overlay = vp.overlayImage;
				// With no overlay image, the animation and the delayed task are skipped, but the
				// like request still runs.
				if (overlay != null) {
					VideoActionUiHelper.setLikeState(overlay, true);
					overlay.setVisibility(View.VISIBLE);
					overlay.setAlpha(1.0f);
					overlay.setScaleX(0.35f);
					overlay.setScaleY(0.35f);
					AnimatorSet burst = new AnimatorSet();
					burst.playTogether(
							ObjectAnimator.ofFloat(overlay, View.SCALE_X, 0.35f, 1.12f, 0.96f, 1.08f),
							ObjectAnimator.ofFloat(overlay, View.SCALE_Y, 0.35f, 1.12f, 0.96f, 1.08f),
							ObjectAnimator.ofFloat(overlay, View.ALPHA, 1.0f, 1.0f, 1.0f, 0.0f));
					burst.setDuration(720L);
					burst.start();
					((ProfileVideoDetailActivity) vp.host.owner).mainHandler.postDelayed(new VideoDetailRunnable(vp, 9), 720L);
				}
				if (!vp.liked) vp.requestLike(false);
				return true;
			}
			default: {
				// For other kinds, the double tap is consumed with no playback or like effect.
				Intrinsics.checkNotNullParameter(e, "e");
				float x = e.getX();
				((ProgramApi) target).getClass();
				float y = e.getY();
				return true;
			}
		}
	}
}
