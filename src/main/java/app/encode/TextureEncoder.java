/*
 * Runs a dedicated looper thread that records GL frames, and forwards calls from other threads to
 * it as EncoderHandler messages. startRecording2 starts the thread and blocks on lock until run
 * has created the handler, then queues the start message. onFrameAvailable and the setters either
 * queue work or set fields that the encoder thread reads. stopRecording queues teardown and then
 * quit, after which run clears handler, ready and running so that recording can start again.
 */
package app.encode;

import app.media.EncoderCore;
import app.mall.QrEncoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class TextureEncoder implements Runnable {

    /**
     * Guards ready and running, and is the monitor startRecording2 waits on until run signals that
     * the handler exists.
     */
    public Object lock = new Object();
    /**
     * Volatile because it is written on the encoder thread and read without the lock by callers on
     * other threads.
     */
    public volatile EncoderHandler handler;
    public EglCore eglCore;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    public QrEncoder windowSurface;
    public FrameListener renderConfig;
    public EncoderCore encoderCore;

    public GpuFilter filter;

    public boolean filterActive;

    public int filterMode;

    public int frameIndex;
    public int width;
    public int height;

    public ByteBuffer planeY;
    public ByteBuffer planeU;
    public ByteBuffer planeV;

    public int yStride;
    public int uvStride;

    public boolean ready;
    public boolean running;

    @Override
    public void run() {

        // The looper must be prepared before the handler is built, since EncoderHandler(int) binds
        // to this thread's looper.
        Looper.prepare();
        synchronized (lock) {
            EncoderHandler encoderHandler = new EncoderHandler(0);
            encoderHandler.owner = new WeakReference<TextureEncoder>(this);
            handler = encoderHandler;
            ready = true;
            lock.notify();
        }

        // Blocks, handling messages, until the quit message stops the looper.
        Looper.loop();

        Log.d("TextureEncoderCB", "Encoder thread exiting");
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {

        synchronized (lock) {
            // Frames that arrive before the thread is ready are dropped.
            if (!ready) return;
        }

        float[] tex = new float[16];
        surfaceTexture.getTransformMatrix(tex);
        long timestamp = surfaceTexture.getTimestamp();

        // The handler is read again here because the thread may have exited after the check above.
        if (handler == null) return;

        // Every frame is sent with its timestamp split into a high word and a low word.
        handler.sendMessage(handler.obtainMessage(2, (int) (timestamp >> 32), (int) timestamp, tex));
    }

    public final void startRecording2(ActivityRef activityRef) {

        Log.d("TextureEncoderCB", "Encoder: startRecording()");
        synchronized (lock) {
            // A second start while a thread is running is ignored, keeping one encoder thread per
            // instance.
            if (running) {
                Log.w("TextureEncoderCB", "Encoder thread already running");
                return;
            }
            sharedContext = activityRef.eglContext;
            running = true;
            new Thread(this, "TextureEncoderCB").start();
            // Waits in a loop, so a wakeup without ready set waits again; interrupts are swallowed
            // and the wait continues.
            while (!ready)
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
        }

        // Sent only after the wait, so the handler exists when start is queued.
        handler.sendMessage(handler.obtainMessage(0, activityRef));
    }

    /** Releases the encoder's GL objects and ends its thread. */
    public final void stopRecording() {
        EncoderHandler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(1));
            h.sendMessage(h.obtainMessage(5));
        }
    }

    public final void setOnImageEncoderListener(FrameListener listener) {
        renderConfig = listener;
    }

    public final void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setTextureBuffer(FloatBuffer buffer) {
        texCoordBuffer = buffer;
    }

    public final void setCubeBuffer(FloatBuffer buffer) {
        vertexBuffer = buffer;
    }

    /** The planes of the frame the next frame message draws, and its size. */
    public final void setYuvBuffer(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        // The width goes to yStride and the height to uvStride; the frame message passes both on
        // to filter.process.
        yStride = width;
        uvStride = height;
        planeY = y;
        planeU = u;
        planeV = v;
        filterActive = true;
    }

    private EGLContext sharedContext;

    /** Rebuilds the encoder's context on the preview's new one, when it has changed. */
    public final void updateSharedContext(EGLContext context) {
        EncoderHandler h = handler;
        // Compared by reference, so only a different context object triggers a rebuild; null is
        // ignored.
        if (h != null && context != null && context != sharedContext) {
            sharedContext = context;
            h.sendMessage(h.obtainMessage(4, context));
        }
    }

    public final void setTextureId(int textureId) {
        EncoderHandler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(3, textureId, 0, null));
        }
    }

    public final void setFilter(GpuFilter newFilter) {
        EncoderHandler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(624, newFilter));
        }
    }

}
