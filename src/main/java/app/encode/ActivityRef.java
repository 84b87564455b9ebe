package app.encode;

import android.opengl.EGLContext;

/**
 * What the encoder thread starts with: where to write (unused when frames go to a listener), the
 * frame size, the number of frames per image, the bit rate and the preview's EGL context to share.
 */
public final class ActivityRef {
    public final String outputFile;
    public final int width;
    public final int height;
    public final int frameInterval;
    public final int bitRate;
    public final EGLContext eglContext;

    public ActivityRef(String outputFile, int width, int height, int frameInterval, int bitRate, EGLContext eglContext) {
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        this.frameInterval = frameInterval;
        this.bitRate = bitRate;
        this.eglContext = eglContext;
    }

    @Override
    public String toString() {
        return "EncoderConfig: " + width + "x" + height + " @" + bitRate + " to '" + outputFile + "' ctxt=" + eglContext;
    }
}
