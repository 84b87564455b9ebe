package com.ixrovik.filter.widget;

import app.encode.GpuFilter;
import gl.GlUtil;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that draws camera frames through a filter chain. It renders on demand (requestRender);
 * the subclass feeds the frames and draws the filter in onDrawFrame after this class has cleared
 * the view and set the filter up for the view's size.
 */
public class LWFilterBaseView2 extends GLSurfaceView implements GLSurfaceView.Renderer {

    public enum ScaleType {
        FIT_XY
    }

    protected ScaleType scaleType = ScaleType.FIT_XY;
    protected volatile GpuFilter filter;
    private GpuFilter retiredFilter;
    private boolean filterSized;
    /** The external texture frames may arrive in; -1 until the subclass makes one. */
    protected int textureId = -1;
    protected final FloatBuffer gLCubeBuffer;
    protected final FloatBuffer gLTextureBuffer;
    protected int outputWidth;
    protected int outputHeight;
    protected int imageWidth;
    protected int imageHeight;

    public LWFilterBaseView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        gLCubeBuffer = ByteBuffer.allocateDirect(GlUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gLCubeBuffer.put(GlUtil.CUBE).position(0);
        gLTextureBuffer = ByteBuffer.allocateDirect(GlUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gLTextureBuffer.put(GlUtil.TEXTURE_NO_ROTATION).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Takes effect at the next frame, on the GL thread, where the old filter is released. */
    public void setFilter(GpuFilter newFilter) {
        synchronized (this) {
            if (filter != null && filter != newFilter) {
                retiredFilter = filter;
            }
            filter = newFilter;
            filterSized = false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filterSized = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filterSized = false;
        adjustSize(0, false, false);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (this) {
            if (retiredFilter != null) {
                retiredFilter.destroy();
                retiredFilter = null;
            }
            if (filter != null && !filterSized) {
                filter.initIfNeeded();
                filter.setSize(outputWidth, outputHeight);
                filterSized = true;
            }
        }
    }

    /**
     * Sets the quad and texture coordinates for the image size and the scale type, turned by
     * rotation quarter turns and mirrored as asked.
     */
    protected void adjustSize(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] cube = GlUtil.CUBE.clone();
        float[] texture = GlUtil.getTextureCoords(rotation, flipVertical);
        if (flipHorizontal) {
            for (int i = 0; i < texture.length; i += 2) {
                texture[i] = 1f - texture[i];
            }
        }
        synchronized (gLCubeBuffer) {
            gLCubeBuffer.clear();
            gLCubeBuffer.put(cube).position(0);
            gLTextureBuffer.clear();
            gLTextureBuffer.put(texture).position(0);
        }
    }
}
