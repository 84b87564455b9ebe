/*
 * Dispatches messages along one of three paths, chosen by the mode fixed at construction. Mode 0
 * does the recording thread's work for a TextureEncoder held through a weak reference: it builds
 * and tears down the EncoderCore, the EGL context, the window surface and the filter, draws and
 * submits each frame with its presentation time, and quits the looper. Mode 1 forwards dialog
 * button clicks and dismiss requests, and any other mode falls through to the base Handler. Within
 * mode 0 the start message must be handled before any frame, context or stop message, since each
 * of those reads objects that start creates.
 */
package app.encode;

import app.media.EncoderCore;
import app.mall.QrEncoder;

import android.content.DialogInterface;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;

public final class EncoderHandler extends Handler {

    /**
     * Fixed per instance: 0 serves a TextureEncoder thread, 1 serves dialog events, and any other
     * value (the EncoderCore constructor uses 2) takes the default branch.
     */
    public final int mode;

    /**
     * Mode 0 expects a WeakReference to a TextureEncoder and mode 1 a WeakReference to a
     * DialogInterface; the two-argument constructor stores an EncoderCore directly.
     */
    public Object owner;

    /**
     * Binds to the calling thread's Looper, so it must run on a thread where Looper.prepare() has
     * already been called, as TextureEncoder.run does; owner must be set separately.
     */
    public EncoderHandler(int mode) {

        this.mode = mode;
    }

    /**
     * Binds to the given looper and selects mode 2, with the EncoderCore as owner.
     */
    public EncoderHandler(EncoderCore encoderCore, Looper looper) {
        super(looper);
        this.mode = 2;
        this.owner = encoderCore;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (mode) {

            case 0: {

                int i = msg.what;
                Object localObject = msg.obj;
                // The weak reference lets the TextureEncoder be collected while messages are still
                // queued; once the reference is cleared, each message is dropped with a warning.
                TextureEncoder localTextureEncoder = (TextureEncoder) ((WeakReference) owner).get();

                if (localTextureEncoder == null) {
                    Log.w("TextureEncoderCB", "EncoderHandler.handleMessage: encoder is null");
                    return;
                }

                switch (i) {

                    // Replaces the filter on this thread: the old one is destroyed first, and a
                    // non-null new one is created and sized to the current width and height before
                    // the next frame uses it.
                    case 624: {
                        GpuFilter newFilter = (GpuFilter) msg.obj;
                        if (localTextureEncoder.filter != null) {
                            localTextureEncoder.filter.destroy();
                        }
                        localTextureEncoder.filter = newFilter;
                        if (localTextureEncoder.filter != null) {
                            localTextureEncoder.filter.create();
                            localTextureEncoder.filter.setSize(localTextureEncoder.width, localTextureEncoder.height);
                        }
                        break;
                    }

                    // Start message: obj carries the EGL context and the frame size.
                    case 0: {

                        ActivityRef activityRef = (ActivityRef) localObject;
                        Log.d("TextureEncoderCB", "handleStartRecording " + activityRef);
                        EGLContext eglContext = activityRef.eglContext;
                        int width = activityRef.width;
                        int height = activityRef.height;
                        try {
                            // A failure building the encoder is rethrown unchecked, which ends
                            // handleMessage on the encoder thread.
                            localTextureEncoder.encoderCore = new EncoderCore(width, height,
                                    localTextureEncoder.renderConfig);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        localTextureEncoder.width = width;
                        localTextureEncoder.height = height;
                        // The new EglCore is built on the EGL context passed in the start message.
                        EglCore eglCore = new EglCore(eglContext);
                        localTextureEncoder.eglCore = eglCore;

                        Surface inputSurface = (Surface) localTextureEncoder.encoderCore.inputSurface;
                        // The QrEncoder holds the window surface: extra is the EGLSurface, data is
                        // the EglCore whose display it uses, cache is the encoder's input Surface,
                        // and reversed is set true so that stop releases that Surface.
                        QrEncoder qrEncSurface = new QrEncoder();
                        qrEncSurface.extra = EGL14.EGL_NO_SURFACE;
                        qrEncSurface.data = eglCore;
                        qrEncSurface.createWindowSurface(inputSurface);
                        qrEncSurface.cache = inputSurface;
                        qrEncSurface.reversed = true;
                        localTextureEncoder.windowSurface = qrEncSurface;
                        qrEncSurface.makeCurrent();
                        // filterMode 2 records that the filter came from otherFilter, so a later
                        // context change reloads it from the same source.
                        localTextureEncoder.filterMode = 2;
                        GpuFilter startFilter = OverlayController.getInstance().otherFilter;
                        localTextureEncoder.filter = startFilter;

                        if (startFilter != null) {
                            startFilter.create();
                            localTextureEncoder.filter.setSize(localTextureEncoder.width, localTextureEncoder.height);
                        }
                        break;
                    }

                    // Stop message: frees the EncoderCore's image reader, its queues and its
                    // pending messages, then the window surface, the EGL context and the filter.
                    case 1: {

                        Log.d("TextureEncoderCB", "handleStopRecording");
                        EncoderCore encoderCore = localTextureEncoder.encoderCore;
                        Log.d("ImageEncoderCoreCB", "releasing encoder objects");
                        ImageReader imageReader = (ImageReader) encoderCore.imageReader;
                        if (imageReader != null) {
                            imageReader.close();
                            encoderCore.imageReader = null;
                        }
                        encoderCore.imageQueue.clear();
                        encoderCore.frameQueue.clear();
                        ((EncoderHandler) encoderCore.handler).removeMessages(0);
                        encoderCore.handler = null;
                        encoderCore.callback = null;

                        QrEncoder windowSurface = localTextureEncoder.windowSurface;
                        if (windowSurface != null) {
                            // The EGL surface is destroyed while the EglCore still holds the
                            // display; releasing the EglCore first would leave no display to pass
                            // here.
                            EGL14.eglDestroySurface(
                                    (EGLDisplay) ((EglCore) windowSurface.data).display,
                                    (EGLSurface) windowSurface.extra);
                            windowSurface.extra = EGL14.EGL_NO_SURFACE;
                            Surface surface = (Surface) windowSurface.cache;
                            if (surface != null) {
                                // The Surface is released only when reversed is set, which the
                                // start path always does.
                                if (windowSurface.reversed) {
                                    surface.release();
                                }
                                windowSurface.cache = null;
                            }
                            localTextureEncoder.windowSurface = null;
                        }

                        if (localTextureEncoder.eglCore != null) {
                            localTextureEncoder.eglCore.release();
                            localTextureEncoder.eglCore = null;
                        }

                        if (localTextureEncoder.filter != null) {
                            localTextureEncoder.filter.destroy();
                            localTextureEncoder.filter = null;
                        }
                        break;
                    }

                    // Frame message from onFrameAvailable. The mask on arg2 stops the low word's
                    // sign from spreading: for a timestamp of 0x1_8000_0000, arg1 is 1 and arg2 is
                    // -2147483648, and only with the mask does the rebuilt value come back to
                    // 0x1_8000_0000 rather than -2147483648.
                    case 2: {

                        // presentation time is split into the high and low 32 bits of the message args
                        long l = (long) msg.arg1 << 32 | msg.arg2 & 0xFFFFFFFFL;
                        float[] tex = (float[]) localObject;

                        // The filter runs only after setYuvBuffer has set filterActive, and it
                        // draws from the planes and sizes that call stored.
                        if (localTextureEncoder.filterActive
                                && localTextureEncoder.filter != null) {
                            localTextureEncoder.filter.process(localTextureEncoder.frameIndex,
                                    localTextureEncoder.vertexBuffer,
                                    localTextureEncoder.texCoordBuffer,
                                    localTextureEncoder.yStride,
                                    localTextureEncoder.uvStride,
                                    localTextureEncoder.planeY,
                                    localTextureEncoder.planeU,
                                    localTextureEncoder.planeV);
                        }

                        QrEncoder timedSurface = localTextureEncoder.windowSurface;
                        // The presentation time is set before the swap, so the encoder's input
                        // surface receives this frame with that timestamp.
                        EGLExt.eglPresentationTimeANDROID(
                                (EGLDisplay) ((EglCore) timedSurface.data).display,
                                (EGLSurface) timedSurface.extra, l);
                        QrEncoder swapSurface = localTextureEncoder.windowSurface;
                        // A failed swap is only logged; the frame is lost and the loop keeps
                        // running.
                        if (!EGL14.eglSwapBuffers(
                                (EGLDisplay) ((EglCore) swapSurface.data).display,
                                (EGLSurface) swapSurface.extra)) {
                            Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
                        }
                        break;
                    }
                    // Quitting the looper lets TextureEncoder.run return from Looper.loop() and
                    // reset its state; stopRecording queues this after the stop message, so
                    // cleanup runs first.
                    case 5: {
                        Looper.myLooper().quit();
                        break;
                    }
                    // Context change: the EGL surface and context are torn down and rebuilt on the
                    // new context around the same input Surface, which is why a cleared cache
                    // cannot be handled.
                    case 4: {

                        EGLContext eglContext = (EGLContext) msg.obj;
                        QrEncoder oldSurface = localTextureEncoder.windowSurface;
                        EGL14.eglDestroySurface(
                                (EGLDisplay) ((EglCore) oldSurface.data).display,
                                (EGLSurface) oldSurface.extra);
                        oldSurface.extra = EGL14.EGL_NO_SURFACE;
                        localTextureEncoder.eglCore.release();
                        EglCore eglCore = new EglCore(eglContext);
                        localTextureEncoder.eglCore = eglCore;
                        QrEncoder windowSurface = localTextureEncoder.windowSurface;
                        Surface surface = (Surface) windowSurface.cache;
                        if (surface == null) {
                            throw new RuntimeException("not yet implemented for SurfaceTexture");
                        }
                        windowSurface.data = eglCore;
                        windowSurface.createWindowSurface(surface);
                        localTextureEncoder.windowSurface.makeCurrent();

                        // The filter is fetched again from the OverlayController according to
                        // filterMode and created in the new context; any other filterMode keeps
                        // the current filter.
                        if (localTextureEncoder.filterMode == 1) {
                            localTextureEncoder.filter = OverlayController.getInstance().filter;
                        } else if (localTextureEncoder.filterMode == 2) {
                            localTextureEncoder.filter = OverlayController.getInstance().otherFilter;
                        }

                        if (localTextureEncoder.filter != null) {
                            localTextureEncoder.filter.create();
                            localTextureEncoder.filter.setSize(localTextureEncoder.width, localTextureEncoder.height);
                        }
                        break;
                    }
                    // Stores arg1, the value setTextureId sends, as the first argument of every
                    // later filter.process call.
                    case 3: {
                        localTextureEncoder.frameIndex = msg.arg1;
                        break;
                    }
                    // Any other code throws on the encoder thread.
                    default: {
                        throw new RuntimeException("Unhandled msg what=" + i);
                    }
                }
                break;
            }
            case 1: {
                // Dialog mode: what -1, -2 and -3 are the DialogInterface button codes (positive,
                // negative, neutral), passed to the listener in obj together with the dialog held
                // by owner. A what of 1 dismisses the dialog in obj, and other codes are ignored.
                switch (msg.what) {
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener) msg.obj).
                                onClick((DialogInterface) ((WeakReference) owner).get(), msg.what);
                        break;
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
                break;
            }
            default: {
                // Mode 2, and any mode other than 0 and 1, defers to the base Handler.
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Object callback = ((EncoderCore) owner).callback;
                }
            }
        }
    }
}
