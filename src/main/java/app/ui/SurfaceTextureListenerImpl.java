/*
 * Routes TextureView surface callbacks into a video view chosen by mode: 0 is a VideoSplashView
 * and 1 is a CoverVideoView. Mode 2 does nothing except return false from
 * onSurfaceTextureDestroyed, which tells TextureView not to release the SurfaceTexture itself. The
 * destroy callback saves playback state into the CoverVideoView, and the available callback uses
 * that state to resume.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.raldevan.app.ui.CoverVideoView;

import app.deeplink.DeepLinkUtils;

/**
 * One listener serving target types by mode: 0 VideoSplashView, 1 CoverVideoView. The target must
 * match the mode or the casts fail. The CameraX and zxing-android-embedded preview code that the
 * minified build merged here runs from the library itself.
 */
public final class SurfaceTextureListenerImpl implements TextureView.SurfaceTextureListener {
    public final Object target;
    public final int mode;

    public SurfaceTextureListenerImpl(int mode, Object target) {
        this.mode = mode;
        this.target = target;

    }

    private void handleTextureAvailable(SurfaceTexture texture) {
    }

    private void handleTextureDestroyed(SurfaceTexture texture) {
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        switch (this.mode) {
            // prepared is set before the player gets a new Surface. The video scale is applied
            // even when there is no player or no texture.
            case 0:
                ((VideoSplashView) target).prepared = true;

                try {
                    if (((VideoSplashView) target).player != null && texture != null) {
                        ((VideoSplashView) target).player.setSurface(new Surface(texture));
                    }
                } catch (Exception e) {
                }

                ((VideoSplashView) target).applyVideoScale();
                break;
            // releaseSurface runs first. Then, if a mediaPlayer exists, attachSurface runs;
            // otherwise prepareVideo is called.
            case 1:
                ((CoverVideoView) target).surfaceReady = true;
                ((CoverVideoView) target).releaseSurface();
                if (((CoverVideoView) target).mediaPlayer != null) {
                    ((CoverVideoView) target).attachSurface();

                    try {
                        // A pending play with autoStart restarts playback. Otherwise a saved
                        // position above 0 hides the texture and seeks there. playPending is
                        // cleared afterwards in both cases.
                        if (((CoverVideoView) target).playPending && ((CoverVideoView) target).autoStart) {
                            ((CoverVideoView) target).startPlayback();
                        } else if (((CoverVideoView) target).resumePosition > 0) {
                            ((CoverVideoView) target).hideTexture();
                            ((CoverVideoView) target).seekTo(((CoverVideoView) target).resumePosition, null);
                        }
                    } catch (Exception e) {
                    }

                    ((CoverVideoView) target).playPending = false;
                } else {
                    ((CoverVideoView) target).prepareVideo();
                }
                break;
            case 2:
                this.onSurfaceTextureSizeChanged(texture, width, height);
                break;
        }

    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets TextureView release the SurfaceTexture once this callback returns.
        boolean result = true;
        switch (this.mode) {
            case 0:
                ((VideoSplashView) target).prepared = false;
                ((VideoSplashView) target).releasePlayer();
                break;
            // Resets the frame-tracking fields so that the next surface waits for fresh frames
            // before dispatching callbacks.
            case 1:
                ((CoverVideoView) target).surfaceReady = false;
                ((CoverVideoView) target).firstFramePending = false;
                ((CoverVideoView) target).frameCount = 0;
                ((CoverVideoView) target).frameReady = false;
                if (((CoverVideoView) target).mediaPlayer != null) {
                    // Saves the position and whether the player was playing, so
                    // onSurfaceTextureAvailable can resume later. The player is then paused and
                    // detached from the surface.
                    try {
                        ((CoverVideoView) target).saveCurrentPosition();
                        ((CoverVideoView) target).playPending = ((CoverVideoView) target).mediaPlayer.isPlaying();
                        ((CoverVideoView) target).mediaPlayer.pause();
                        ((CoverVideoView) target).mediaPlayer.setSurface(null);
                    } catch (Exception e) {
                    }
                }

                ((CoverVideoView) target).releaseSurface();
                ((CoverVideoView) target).hideTexture();
                break;
            case 2:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        switch (this.mode) {
            case 0:
                ((VideoSplashView) target).applyVideoScale();
                break;
            case 1:
                int ignored = CoverVideoView.NONE;
                ((CoverVideoView) target).updateVideoLayout();
                break;
        }

    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                CoverVideoView view = (CoverVideoView) target;
                // Frames are counted only while firstFramePending is set and no seek is running.
                // With frameReady false, the first update brings frameCount to 1, below 2; the
                // second brings it to 2 and dispatches.
                if (view.firstFramePending && !view.seeking) {
                    ++view.frameCount;
                    // One frame is enough once a frame was already shown, otherwise wait for two
                    int needed;
                    if (view.frameReady) {
                        needed = 1;
                    } else {
                        needed = 2;
                    }

                    if (view.frameCount >= needed) {
                        view.dispatchPendingCallbacks();
                    }
                }
                break;
            case 2:
                break;
        }

    }
}
