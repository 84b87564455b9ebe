package app.preview;

import app.encode.ActivityRef;
import app.encode.FrameListener;
import app.encode.OverlayController;
import app.encode.TextureEncoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.util.AttributeSet;
import android.util.Log;

import com.ixrovik.filter.widget.LWFilterBaseView2;
import com.ixrovik.filter.widget.LWFilterView3;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The main app's camera preview: draws the camera's YUV frames through the view filter chain and,
 * while recording, hands each frame to the encoder. WifiTransClient fills the frame fields
 * directly (planes, offsets, size) and sets recording; this view draws what they hold.
 */
public final class PreviewView2 extends LWFilterBaseView2 {

    private static final String TAG = "PreviewView2";

    /** The planes as received, and views of the part a frame of the current size uses. */
    public byte[] yBuffer;
    public byte[] uBuffer;
    public byte[] vBuffer;
    public ByteBuffer yBuf;
    public ByteBuffer uBuf;
    public ByteBuffer vBuf;
    public int frameWidth;
    public int frameHeight;
    public int uOffset;
    public int vOffset;
    public int ySize;
    public int chromaSize;
    public int viewWidth;
    public int viewHeight;
    /** Set once the frame size is known, so the encoder can be set up for it. */
    public boolean layoutDirty;
    /** Set once a frame has arrived; nothing is drawn before. */
    public boolean hasFrame;
    public boolean recording;
    /** Set once the encoder has been started for the current recording. */
    public boolean pauseRecord;
    public final TextureEncoder encoder = new TextureEncoder();
    private SurfaceTexture surfaceTexture;

    public PreviewView2(Context context) {
        this(context, null);
    }

    public PreviewView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageEncodeCB(FrameListener listener) {
        encoder.setOnImageEncoderListener(listener);
    }

    /** Takes the frame size into the view's geometry. */
    public void layoutBuffers() {
        imageWidth = viewWidth;
        imageHeight = viewHeight;
        adjustSize(0, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (filter == null) {
            setFilter(OverlayController.getInstance().filter);
        }
        if (textureId == -1) {
            textureId = LWFilterView3.getExternalOESTextureID();
            surfaceTexture = new SurfaceTexture(textureId);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (!hasFrame) {
            return;
        }
        synchronized (this) {
            if (layoutDirty && recording && !pauseRecord) {
                encoder.setPreviewSize(frameWidth, frameHeight);
                encoder.setTextureBuffer(gLTextureBuffer);
                encoder.setCubeBuffer(gLCubeBuffer);
                encoder.startRecording2(new ActivityRef(null, frameWidth, frameHeight, 2, 1500000, EGL14.eglGetCurrentContext()));
                pauseRecord = true;
            }
            if (filter == null || yBuf == null) {
                return;
            }
            filter.draw(textureId, gLCubeBuffer, gLTextureBuffer, frameWidth, frameHeight, yBuf, uBuf, vBuf);
            if (recording && surfaceTexture != null) {
                try {
                    encoder.setYuvBuffer(frameWidth, frameHeight, yBuf, uBuf, vBuf);
                    encoder.updateSharedContext(EGL14.eglGetCurrentContext());
                    encoder.setTextureId(textureId);
                    encoder.onFrameAvailable(surfaceTexture);
                } catch (RuntimeException e) {
                    Log.e(TAG, "frame not recorded: " + e.getMessage(), e);
                }
            }
        }
    }
}
