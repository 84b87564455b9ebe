package app.encode;

import app.media.EncoderCore;
import app.mall.QrEncoder;
import app.util.ConfigStore;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Owns one looper thread. Every EGL/GL call is posted to handler and runs there, which keeps the
 * context current on a single thread.
 */
public final class TextureEncoder implements Runnable {

    /**
     * Guards ready, running and the handoff of handler between the caller and the encoder thread.
     */
    public Object lock;
    /**
     * Volatile so that callers reading it outside the lock see both its publication in run and its
     * clearing on exit.
     */
    public volatile EncoderHandler handler;
    public ConfigStore eglCore;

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

        // Must come before the handler is created so the handler binds to this thread.
        Looper.prepare();
        synchronized (lock) {
            EncoderHandler encoderHandler = new EncoderHandler(0);
            encoderHandler.owner = new WeakReference<TextureEncoder>(this);
            handler = encoderHandler;
            ready = true;
            // Wakes startRecording2, which is waiting for ready.
            lock.notify();
        }

        // Blocks until case 5 quits the looper.
        Looper.loop();

        Log.d("TextureEncoderCB", "Encoder thread exiting");
        synchronized (lock) {
            // Resetting these lets a later startRecording2 start a fresh thread.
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
        surfaceTexture.getTimestamp();

        if (handler == null) return;

        // Every frame is sent with a high word of 0 and a low word of 30,000,000.
        handler.sendMessage(handler.obtainMessage(2, (int) 0L, (int) 30000000L, tex));
    }

    /**
     * Starts at most one thread. A call while one is running logs a warning and ignores
     * activityRef.
     */
    public final void startRecording2(ActivityRef activityRef) {

        Log.d("TextureEncoderCB", "Encoder: startRecording()");
        synchronized (lock) {
            if (running) {
                Log.w("TextureEncoderCB", "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "TextureEncoderCB").start();
            // The loop waits until run has published handler, so handler is set below. An
            // interrupt is swallowed and the wait resumes.
            while (!ready)
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
        }

        handler.sendMessage(handler.obtainMessage(0, activityRef));
    }

}
