package app.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.raldevan.app.ui.CoverVideoView;

import app.deeplink.DeepLinkUtils;
import callbacks.MultiCallback;
import camera.TexturePreview;
import concurrent.Completer;
import futures.AudioEncoderUtils;
import viewfinder.PreviewController;
import viewfinder.PreviewItem;

/**
 * One listener serving four target types by mode: 0 VideoSplashView, 1 CoverVideoView, 2
 * PreviewController, and 3 or any other value TexturePreview. The target must match the mode or
 * the casts fail.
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
            case 1:
                ((CoverVideoView) target).surfaceReady = true;
                ((CoverVideoView) target).releaseSurface();
                if (((CoverVideoView) target).mediaPlayer != null) {
                    ((CoverVideoView) target).attachSurface();

                    try {
                        // A pending play resumes only when auto start is set. Otherwise a saved
                        // position is sought while the texture is hidden. playPending is cleared
                        // either way, even if starting throws.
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
                // Mode 2 treats a new texture like a size change, so its preview size is set on
                // first availability too.
                this.onSurfaceTextureSizeChanged(texture, width, height);
                break;
            case 3:
            default:
                DeepLinkUtils.logDebug("TextureViewImpl", "SurfaceTexture available. Size: " + width + "x" + height);
                ((TexturePreview) target).surfaceTexture = texture;
                // If a surface release is still pending, the deferred surface is closed instead of
                // a new one being provided.
                if (((TexturePreview) target).releaseFuture != null) {
                    TexturePreview preview = (TexturePreview) target;
                    DeepLinkUtils.logDebug("TextureViewImpl", "Surface invalidated " + preview.surfaceRequest);
                    preview.surfaceRequest.deferredSurface.close();
                } else {
                    ((TexturePreview) target).tryProvideSurface();
                }
        }

    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true tells TextureView to release the SurfaceTexture. False leaves the texture
        // unreleased.
        boolean result = true;
        switch (this.mode) {
            case 0:
                ((VideoSplashView) target).prepared = false;
                ((VideoSplashView) target).releasePlayer();
                break;
            case 1:
                ((CoverVideoView) target).surfaceReady = false;
                ((CoverVideoView) target).firstFramePending = false;
                ((CoverVideoView) target).frameCount = 0;
                ((CoverVideoView) target).frameReady = false;
                if (((CoverVideoView) target).mediaPlayer != null) {
                    // The position and the playing state are saved so that the next available
                    // callback can resume or seek back.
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
                // Mode 2 never lets TextureView release the texture.
                result = false;
                break;
            case 3:
            default:
                TexturePreview preview = (TexturePreview) target;
                preview.surfaceTexture = null;
                if (preview.releaseFuture != null) {
                    // Keep the texture until the pending surface release has finished
                    AudioEncoderUtils.addCallback(preview.releaseFuture, new MultiCallback(this, texture, false, 20), DeepLinkUtils.getMainExecutor(preview.parent.getContext()));
                    // The texture is kept until the pending release completes, so TextureView must
                    // not release it now.
                    preview.detachedTexture = texture;
                    result = false;
                } else {
                    DeepLinkUtils.logDebug("TextureViewImpl", "SurfaceTexture about to be destroyed");
                }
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
            case 2:
                PreviewItem size = new PreviewItem(width, height);
                ((PreviewController) target).previewItem = size;
                ((PreviewController) target).refresh();
                break;
            case 3:
            default:
                DeepLinkUtils.logDebug("TextureViewImpl", "SurfaceTexture size changed: " + width + "x" + height);
        }

    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                CoverVideoView view = (CoverVideoView) target;
                // Frames are counted only while the first frame is awaited and no seek is running.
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
            case 3:
            default:
                // getAndSet clears the completer, so each one is completed at most once even
                // though this runs on every frame.
                Completer completer = (Completer) ((TexturePreview) target).pendingCompleter.getAndSet(null);
                if (completer != null) {
                    completer.set(null);
                }
        }

    }
}
