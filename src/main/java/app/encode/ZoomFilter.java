/*
 * GPU filter that zooms its input around center: the fragment shader divides each coordinate's
 * offset from center by factor before sampling. init finds the uniform locations, and release
 * queues their uploads for the next draw.
 */
package app.encode;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class ZoomFilter extends GpuFilter {

    private static final String VERTEX =
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position =  position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    /**
     * With center (0.5, 0.5) and factor 2, s = 0.9 samples 0.5 + 0.4 / 2 = 0.7, so the middle half
     * fills the frame; factor 1 changes nothing.
     */
    private static final String FRAGMENT =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float factor;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "textureCoordinateToUse -= center;\n" +
            "textureCoordinateToUse = textureCoordinateToUse / factor;\n" +
            "textureCoordinateToUse += center;\n" +
            "gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" +
            "}\n";

    /**
     * In texture coordinate units; the default is the middle of the image.
     */
    public PointF center = new PointF(0.5f, 0.5f);

    public int centerLocation;

    public float factor = 1;

    public int factorLocation;


    public ZoomFilter() {
        super(VERTEX, FRAGMENT);
    }

    @Override
    public final void init() {
        super.init();
        centerLocation = GLES20.glGetUniformLocation(program, "center");
        factorLocation = GLES20.glGetUniformLocation(program, "factor");
    }

    @Override
    public final void release() {
        // Values and locations are captured at call time, so call this after init and again after
        // changing center or factor.
        final PointF c = this.center;
        final int location = this.centerLocation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(new float[] {c.x, c.y}));
            }
        });
        final float f = this.factor;
        final int factorLoc = this.factorLocation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(factorLoc, f);
            }
        });
    }
}
