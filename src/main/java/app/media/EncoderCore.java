package app.media;

import app.encode.EncoderHandler;
import app.encode.FrameListener;
import app.encode.ImageAvailableListener;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * The encoder's target: an RGBA ImageReader whose Surface the encoder thread draws into. Each image
 * drawn reaches the listener as an ImageFrame (ImageAvailableListener), on the encoder thread. Built
 * on that thread, which must have a Looper.
 */
public final class EncoderCore {
    public final int width;
    public final int height;
    public Object listener;
    public Object imageReader;
    public Object inputSurface;
    public Object handler;
    public Object callback;
    /** Images and frames not yet handed on; cleared when recording stops. */
    public final ArrayDeque<Object> imageQueue = new ArrayDeque<>();
    public final ArrayDeque<Object> frameQueue = new ArrayDeque<>();

    public EncoderCore(int width, int height, FrameListener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
        EncoderHandler encoderHandler = new EncoderHandler(this, Looper.myLooper());
        handler = encoderHandler;
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageAvailableListener(this), encoderHandler);
        imageReader = reader;
        inputSurface = reader.getSurface();
    }
}
