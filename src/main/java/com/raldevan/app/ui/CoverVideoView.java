/*
 * Plays one video from a Uri through a MediaPlayer into a TextureView held inside this
 * FrameLayout. It sizes the texture to crop or fit the view, and rotates frames whose metadata
 * says 90 or 270 degrees. setVideoUri or play leads to prepareVideo, which needs a set Uri,
 * surfaceReady and an available texture. The prepared, size, info, error and seek listeners are
 * separate classes that receive this view and work on its public fields. The texture stays
 * transparent until dispatchPendingCallbacks reveals it. resumePosition caches the playback
 * position, so position reads and the seek before a start keep working while seeking or when there
 * is no player.
 */
package com.raldevan.app.ui;

import app.ui.VideoPreparedListener;
import app.ui.VideoSizeListener;
import app.ui.SurfaceTextureListenerImpl;
import app.ui.MediaErrorListener2;

import app.runner.UiTaskRunnable;

import app.ui.handlers.VideoSeekListener;
import app.ui.handlers.MediaInfoListener;
import app.ui.handlers.ProgressCallback;
import app.ui.handlers.CompletionCallback;
import app.ui.handlers.PlaybackTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Objects;

import ble.BleLogger;

public class CoverVideoView extends FrameLayout {
    /**
     * Zero, used as the empty value for sizes, positions, rotation and the frame count.
     */
    public static final int NONE = 0;
    public final TextureView textureView;
    public Uri videoUri;
    public int videoWidth;
    public int videoHeight;
    public int rotation;
    public boolean looping = true;
    public boolean autoStart = true;
    /**
     * 2 means fit inside the view, set by setFitContain(true); any other value is handled as a
     * center crop.
     */
    public int fitMode = 1;
    /**
     * Only has an effect in fit mode; crop mode always centers.
     */
    public boolean alignBottom;
    public ProgressCallback videoSizeListener;
    public MediaPlayer.OnInfoListener infoListener;
    public CompletionCallback playbackErrorListener;
    public Runnable onFirstFrameCallback;
    public Runnable onPreparedCallback;
    public Runnable onSeekCompleteCallback;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    /**
     * Last known position in milliseconds, never negative. It is returned while seeking or when no
     * player exists, and startPlayback seeks to it before starting.
     */
    public int resumePosition;
    /**
     * True between seekTo and the seek's end; saveCurrentPosition does nothing while it is set, so
     * the seek target is not overwritten.
     */
    public boolean seeking;
    public boolean playPending;
    public boolean skipRotationProbe;
    /**
     * Volumes are kept here so they can be applied again to a player created later or after a
     * pause.
     */
    public float volumeLeft = 1f;
    public float volumeRight = 1f;
    public boolean surfaceReady;
    /**
     * Set by startPlayback and consumed once by dispatchPendingCallbacks.
     */
    public boolean firstFramePending;
    public int frameCount;
    public boolean frameReady;
    /**
     * When set together with pendingCallback, the next dispatch pauses the player and runs
     * pendingCallback instead of onFirstFrameCallback; applyVolume clears both.
     */
    public boolean callbackPending;
    public PlaybackTask pendingCallback;

    public CoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClipChildren(true);
        textureView = new TextureView(getContext());
        textureView.setOpaque(true);
        // The texture starts fully transparent so the black background shows until the first frame
        // is revealed.
        textureView.setAlpha(0f);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(textureView, layoutParams);
        // The listener receives this view so it can react to the texture's surface lifecycle.
        textureView.setSurfaceTextureListener(new SurfaceTextureListenerImpl(1, this));
    }

    /**
     * Sizes and centers the texture from the display size and fitMode. Example in fit mode:
     * container 1000x1000 and video 2000x1000 give an aspect of 2.0, at least the view's 1.0, so
     * the target is 1000 wide and round(1000/2.0) = 500 high.
     */
    public final void updateVideoLayout() {
        if (textureView == null) return;
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        // Returns with the old layout when the view is not measured yet or no video size is known.
        // releasePlayer zeroes the size, so nothing changes until a new size arrives.
        if (containerWidth <= 0 || containerHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int videoDisplayWidth = computeDisplayWidth();
        int videoDisplayHeight = computeDisplayHeight();
        if (videoDisplayWidth <= 0 || videoDisplayHeight <= 0) {
            return;
        }

        // Only 90 and 270 degree frames get a matrix. A 180 degree tag leaves the matrix as
        // identity, and -90 is normalized to 270.
        int correctRotation = 0;
        if (isRotated90()) {
            correctRotation = (this.rotation % 360 + 360) % 360;
        }

        // The aspects use display sizes, which are already swapped for rotated video, so the box
        // has the proportions of the picture as it will be seen.
        float videoAspect = (float) videoDisplayWidth / videoDisplayHeight;
        float viewAspect = (float) containerWidth / containerHeight;

        int targetWidth;
        int targetHeight;

        // The fit branch matches the wider side to the container. The crop branch below matches
        // the narrower side, so the texture overflows and the clipped parent cuts it off.
        if (fitMode == 2) { // FIT_CENTER(适应)
            if (videoAspect >= viewAspect) {
                targetWidth = containerWidth;
                targetHeight = Math.max(1, Math.round(containerWidth / videoAspect));
            } else {
                targetHeight = containerHeight;
                // The height is at least 1 when the width is derived through Math.max in the other
                // branch.
                targetWidth = BleLogger.scaledSize(containerHeight, videoAspect, 1);
            }
        } else { // CENTER_CROP(填满)
            if (videoAspect >= viewAspect) {
                targetHeight = containerHeight;
                targetWidth = BleLogger.scaledSize(containerHeight, videoAspect, 1);
            } else {
                targetWidth = containerWidth;
                targetHeight = Math.max(1, Math.round(containerWidth / videoAspect));
            }
        }

        LayoutParams layoutParams = (LayoutParams) textureView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(targetWidth, targetHeight);
        } else {
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
        }
        // Bottom alignment is honored only in fit mode, where the texture can be shorter than the
        // container.
        if (alignBottom && fitMode == 2) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        textureView.setLayoutParams(layoutParams);

        // 仅当视频本身是 90/270 横屏方向时，用 Matrix 显式做旋转+等比缩放
        Matrix matrix = new Matrix();
        // The buffer is stretched to the view bounds, so the matrix works in view coordinates:
        // centre the view on the origin, rotate, scale so the rotated frame fills the target box,
        // then move it to the box centre.
        if (correctRotation != 0) {
            float videoPreRotateWidth = videoWidth;
            float videoPreRotateHeight = videoHeight;
            float renderWidth = targetWidth;
            float renderHeight = targetHeight;
            matrix.postTranslate(-renderWidth / 2, -renderHeight / 2);
            matrix.postRotate(correctRotation);
            // After a 90 degree turn the w by h box becomes h by w; scaling x by w/h and y by h/w
            // brings it back. Example: a 1000x500 target rotates to 500x1000, then x is doubled
            // and y halved, giving 1000x500.
            matrix.postScale(renderWidth / renderHeight, renderHeight / renderWidth);
            matrix.postTranslate(renderWidth / 2, renderHeight / 2);
        }

        // An identity matrix is also set when there is no rotation, which clears any transform
        // left from a previous video.
        textureView.setTransform(matrix);
        textureView.invalidate();
    }

    public final void resetFrameState() {
        firstFramePending = false;
        frameCount = NONE;
        frameReady = false;
    }

    /**
     * Also drops any pending first-frame callback, so callers use it to cancel that before pausing
     * or switching videos. Volume errors from a player in a bad state are ignored.
     */
    public final void applyVolume() {
        callbackPending = false;
        pendingCallback = null;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                mp.setVolume(volumeLeft, volumeRight);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null, not an empty bitmap, when the texture has no content yet or the copy fails.
     */
    public final Bitmap captureFrame() {
        if (textureView == null) return null;
        try {
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap != null && bitmap.getWidth() > NONE && bitmap.getHeight() > NONE) {
                return bitmap;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Negative positions are ignored, so the cached value never goes below zero.
     */
    public final void saveCurrentPosition() {
        if (seeking) return;
        MediaPlayer mp = mediaPlayer;
        if (mp == null) return;
        try {
            int currentPosition = mp.getCurrentPosition();
            if (currentPosition >= NONE) {
                resumePosition = currentPosition;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For rotated video the stored width and height trade places. Both computeDisplay methods
     * return 0 while either size is unknown.
     */
    public final int computeDisplayHeight() {
        if (videoWidth <= NONE || videoHeight <= NONE) return NONE;
        if (isRotated90()) return videoWidth;
        return videoHeight;
    }

    public final int computeDisplayWidth() {
        if (videoWidth <= NONE || videoHeight <= NONE) return NONE;
        if (isRotated90()) return videoHeight;
        return videoWidth;
    }

    /**
     * While seeking, this returns the seek target instead of the player's stale position. A good
     * reading also refreshes the cache, and an exception falls back to the cache.
     */
    public int getCurrentPosition() {
        if (seeking) {
            return resumePosition;
        }
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return resumePosition;
        }
        try {
            int currentPosition = mp.getCurrentPosition();
            if (currentPosition >= NONE) {
                resumePosition = currentPosition;
            }
            return Math.max(NONE, currentPosition);
        } catch (Exception e) {
            return resumePosition;
        }
    }

    public int getDisplayVideoHeight() {
        return computeDisplayHeight();
    }

    public int getDisplayVideoWidth() {
        return computeDisplayWidth();
    }

    /**
     * Negative durations, as reported when the duration is unknown, and exceptions both become 0.
     */
    public int getDuration() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) return NONE;
        try {
            return Math.max(NONE, mp.getDuration());
        } catch (Exception e) {
            return NONE;
        }
    }

    public int getResumePosition() {
        return resumePosition;
    }

    /**
     * Keeps a still-valid Surface and builds a new one from the current SurfaceTexture only when
     * it is missing or invalid, releasing the old one first.
     */
    public final void attachSurface() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || !surfaceReady) return;
        if (textureView == null || !textureView.isAvailable()) return;
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture == null) return;
            if (surface == null || !surface.isValid()) {
                releaseSurface();
                surface = new Surface(surfaceTexture);
            }
            mp.setSurface(surface);
        } catch (Exception e) {
        }
    }

    public final void hideTexture() {
        if (textureView != null) {
            textureView.setAlpha(0f);
        }
    }

    public final boolean isPlayerPlaying() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return false;
        }
        try {
            return mp.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The texture counts as shown only when its alpha is near 1, as set by
     * dispatchPendingCallbacks, not during a partial fade.
     */
    public final boolean isTextureVisible() {
        return textureView != null && textureView.getAlpha() >= 0.99f;
    }

    /**
     * Runs at most once per startPlayback, because firstFramePending is cleared first. It reveals
     * the texture, then runs either onFirstFrameCallback or, when one is queued, pendingCallback
     * after pausing the player.
     */
    public final void dispatchPendingCallbacks() {
        if (!firstFramePending) return;
        firstFramePending = false;
        frameCount = NONE;
        if (textureView != null) {
            textureView.setAlpha(1f);
        }
        if (!callbackPending) {
            Runnable callback = onFirstFrameCallback;
            if (callback != null) {
                callback.run();
            }
            return;
        }
        callbackPending = false;
        PlaybackTask callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            Runnable plainCallback = onFirstFrameCallback;
            if (plainCallback != null) {
                plainCallback.run();
            }
            return;
        }
        try {
            MediaPlayer mp = mediaPlayer;
            // Pausing before the position is saved keeps the saved value from drifting past the
            // frame shown.
            if (mp != null && mp.isPlaying()) {
                mp.pause();
            }
            saveCurrentPosition();
            mp = mediaPlayer;
            if (mp != null) {
                mp.setVolume(volumeLeft, volumeRight);
            }
        } catch (Exception e) {
        }
        // Runs outside the try block, so a failure to pause or set the volume still delivers the
        // callback.
        callback.run();
    }

    public final void notifyVideoSize() {
        ProgressCallback listener = videoSizeListener;
        if (listener == null) return;
        int displayWidth = computeDisplayWidth();
        int displayHeight = computeDisplayHeight();
        // Listeners never receive zero sizes.
        if (displayWidth > NONE && displayHeight > NONE) {
            listener.onChanged(displayWidth, displayHeight);
        }
    }

    public final void pausePlayback() {
        playPending = false;
        applyVolume();
        MediaPlayer mp = mediaPlayer;
        if (mp == null) return;
        try {
            // Removing the seek listener stops a seek already in flight from calling back after
            // the pause; seeking is cleared next so saveCurrentPosition is not skipped.
            mp.setOnSeekCompleteListener(null);
            seeking = false;
            saveCurrentPosition();
            if (mp.isPlaying()) {
                mp.pause();
            }
        } catch (Exception ignored) {
        }
    }

    public final void releaseSurface() {
        if (surface == null) return;
        try {
            surface.release();
        } catch (Exception ignored) {
        }
        surface = null;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released before the surface; releasePlayer detaches the surface from the
        // player first.
        releasePlayer();
        releaseSurface();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateVideoLayout();
    }

    /**
     * Listeners are removed before reset and release so those calls cannot trigger callbacks into
     * this view. The finally block clears the player and size fields even when release throws.
     */
    public final void releasePlayer() {
        resetFrameState();
        seeking = false;
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            videoWidth = NONE;
            videoHeight = NONE;
            rotation = NONE;
            return;
        }
        try {
            mp.setOnPreparedListener(null);
            mp.setOnCompletionListener(null);
            mp.setOnErrorListener(null);
            mp.setOnInfoListener(null);
            mp.setOnVideoSizeChangedListener(null);
            mp.setOnSeekCompleteListener(null);
            try {
                mp.setSurface(null);
            } catch (Exception ignored) {
            }
            mp.reset();
            mp.release();
        } catch (Exception ignored) {
        } finally {
            mediaPlayer = null;
            videoWidth = NONE;
            videoHeight = NONE;
            rotation = NONE;
        }
    }

    /**
     * Without a player, playPending records the request and prepareVideo is attempted;
     * prepareVideo does nothing until a Uri, surfaceReady and an available texture are all
     * present.
     */
    public final void play() {
        if (mediaPlayer != null) {
            startPlayback();
            return;
        }
        playPending = true;
        prepareVideo();
    }

    public final void seekTo(int position, Runnable onComplete) {
        // The target is stored before anything else so getCurrentPosition reports it at once.
        // Negative positions become 0.
        resumePosition = Math.max(NONE, position);
        seeking = true;
        MediaPlayer mp = mediaPlayer;
        // With no player, or when the seek throws below, the seek counts as done and onComplete
        // runs at once, so callers always get their callback.
        if (mp == null) {
            seeking = false;
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        try {
            mp.setOnSeekCompleteListener(new VideoSeekListener(this, onComplete));
            // From API 26, SEEK_CLOSEST lands on the exact frame at the target, not on a nearby
            // sync frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo((long) resumePosition, MediaPlayer.SEEK_CLOSEST);
            } else {
                mp.seekTo(resumePosition);
            }
        } catch (Exception e) {
            seeking = false;
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * The values are stored even with no player, so applyVolume and dispatchPendingCallbacks can
     * apply them later.
     */
    public final void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            try {
                mp.setVolume(left, right);
            } catch (Exception e) {
            }
        }
    }

    public void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
        updateVideoLayout();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setFitContain(boolean fitContain) {
        fitMode = fitContain ? 2 : 1;
        updateVideoLayout();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.setLooping(looping);
        }
    }

    public void setOnFirstFrameCallback(Runnable callback) {
        onFirstFrameCallback = callback;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            // A player created afterwards gets its info listener from prepareVideo instead.
            mp.setOnInfoListener(new MediaInfoListener(this, 1));
        }
    }

    public void setOnPlaybackErrorListener(CompletionCallback listener) {
        playbackErrorListener = listener;
    }

    public void setOnPreparedCallback(Runnable callback) {
        onPreparedCallback = callback;
    }

    public void setOnSeekCompleteCallback(Runnable callback) {
        onSeekCompleteCallback = callback;
    }

    public void setOnVideoSizeListener(ProgressCallback listener) {
        videoSizeListener = listener;
        // The listener is called at once if a video size is already known.
        notifyVideoSize();
    }

    public void setResumePosition(int position) {
        resumePosition = Math.max(NONE, position);
    }

    public void setSkipRotationProbe(boolean skipRotationProbe) {
        this.skipRotationProbe = skipRotationProbe;
    }

    /**
     * Fully resets as clearVideo does, probes the rotation tag, then prepares. rotation is written
     * only after releasePlayer, because releasePlayer zeroes it. A missing tag, an unreadable
     * source or a non-numeric value leaves the rotation at 0.
     */
    public void setVideoUri(Uri uri) {
        videoUri = null;
        resumePosition = NONE;
        seeking = false;
        playPending = false;
        resetFrameState();
        applyVolume();
        hideTexture();
        releasePlayer();
        int rot = NONE;
        if (!skipRotationProbe) {
            Context ctx = getContext();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                try {
                    retriever.setDataSource(ctx, uri);
                    String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (s != null) {
                        rot = Integer.parseInt(s);
                    }
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e) {
            }
        }
        rotation = rot;
        // The Uri is set just before prepareVideo, which returns early without it.
        videoUri = uri;
        prepareVideo();
    }

    /**
     * The width >= height test skips the swap when the decoder already reports a portrait size.
     * Example: rotation 90 with 1920x1080 gives true; with 1080x1920 it gives false; -90
     * normalizes to 270 and counts.
     */
    public final boolean isRotated90() {
        int degree = (this.rotation % 360 + 360) % 360;
        boolean is90 = (degree == 90 || degree == 270);
        return is90 && videoWidth >= videoHeight;
    }

    public final void startPlayback() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) return;
        try {
            // 当前进度明显落后于恢复位置时，先跳转再播放
            if (resumePosition > NONE && !seeking) {
                int currentPosition;
                try {
                    currentPosition = mp.getCurrentPosition();
                } catch (Exception e) {
                    currentPosition = NONE;
                }
                if (currentPosition + 400 < resumePosition) {
                    // The texture is hidden during this seek so the old frame is not shown, and
                    // playback continues from the runnable passed as the completion.
                    hideTexture();
                    seekTo(resumePosition, new UiTaskRunnable(6, this));
                    return;
                }
            }
            // firstFramePending is set before start so the next dispatch can reveal the texture.
            boolean textureVisible = isTextureVisible();
            frameCount = NONE;
            frameReady = false;
            firstFramePending = true;
            if (!textureVisible) {
                hideTexture();
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // A texture that is already visible needs no new frame to be revealed, so the
            // callbacks run at once.
            if (textureVisible) {
                dispatchPendingCallbacks();
            }
        } catch (Exception e) {
        }
    }

    public final void clearVideo() {
        videoUri = null;
        resumePosition = NONE;
        seeking = false;
        playPending = false;
        resetFrameState();
        applyVolume();
        hideTexture();
        releasePlayer();
    }

    /**
     * Preconditions: a Uri, surfaceReady, an available texture and no existing player; the last
     * guard stops a second player from being created.
     */
    public final void prepareVideo() {
        if (videoUri == null || !surfaceReady) return;
        if (textureView == null || !textureView.isAvailable()) return;
        if (mediaPlayer != null) return;
        Uri uri = videoUri;
        try {
            mediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setLooping(looping);
            // Listeners are set before setDataSource and prepareAsync so no early event is missed.
            mediaPlayer.setOnErrorListener(new MediaErrorListener2(this, uri, 1));
            mediaPlayer.setOnInfoListener(new MediaInfoListener(this, 0));
            mediaPlayer.setOnPreparedListener(new VideoPreparedListener(2, this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this, 1));
            mediaPlayer.setDataSource(getContext(), uri);
            // The surface is attached before preparing so decoded frames have a target as soon as
            // playback starts.
            attachSurface();
            // Returns at once; the prepared listener handles the rest.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Objects.toString(uri);
            if (mediaPlayer != null) {
                // A setup failure is sent through the same error listener used for playback
                // errors, as an unknown IO error, before the half-built player is released.
                new MediaErrorListener2(this, uri, 1).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            releasePlayer();
        }
    }
}
