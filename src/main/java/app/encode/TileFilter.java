/*
 * GPU filter that tiles its input. The fragment shader splits the texture coordinates into
 * horizontalPart columns and verticalPart rows and maps each cell back onto the whole image. init
 * looks up both uniform locations, and release queues their uploads to run on the next draw.
 */
package app.encode;

import android.opengl.GLES20;

public final class TileFilter extends GpuFilter {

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
     * For each axis with more than one part, the cell (i/n, (i+1)/n] containing the coordinate is
     * stretched to 0..1. With horizontalPart 2, s = 0.7 falls in (0.5, 1.0] and becomes (0.7 -
     * 0.5) * 2 = 0.4. A coordinate of exactly 0 lies in no cell and is left unchanged.
     */
    private static final String FRAGMENT =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform highp int horizontalPart;\n" +
                    "uniform highp int verticalPart;\n" +
                    "void main()\n" +
                    "{\n" +
                    "highp vec2 textureCoord = textureCoordinate;\n" +
                    "if (horizontalPart > 1) {\n" +
                    "  highp float partF = float(horizontalPart);\n" +
                    "  highp float reciprocal = 1.0 / partF;\n" +
                    "  for (highp int i = 0; i < horizontalPart; i ++) {\n" +
                    "   if (float(i) * reciprocal < textureCoord.s && textureCoord.s <= float(i + 1) * reciprocal) {\n" +
                    "       textureCoord.s = (textureCoord.s - float(i) * reciprocal) * partF;\n" +
                    "      break;\n" +
                    "    }\n" +
                    "  }\n" +
                    " }\n" +
                    " if (verticalPart > 1) {\n" +
                    "   highp float partF = float(verticalPart);\n" +
                    "   highp float reciprocal = 1.0 / partF;\n" +
                    "   for (highp int i = 0; i < verticalPart; i ++) {\n" +
                    "    if (float(i) * reciprocal < textureCoord.t && textureCoord.t <= float(i + 1) * reciprocal) {\n" +
                    "        textureCoord.t = (textureCoord.t - float(i) * reciprocal) * partF;\n" +
                    "        break;\n" +
                    "    }\n" +
                    "   }\n" +
                    "  }\n" +
                    " gl_FragColor = texture2D(inputImageTexture, textureCoord);\n" +
                    "}\n";

    /**
     * A value of 1 or less skips the loop for that axis, so the defaults leave the image
     * untouched.
     */
    public int horizontalPart = 1;

    public int verticalPart = 1;

    /**
     * Uniform locations in program, valid only after init.
     */
    public int horizontalLocation;

    public int verticalLocation;

    public TileFilter() {
        super(VERTEX, FRAGMENT);
    }

    @Override
    public final void init() {
        super.init();
        horizontalLocation = GLES20.glGetUniformLocation(program, "horizontalPart");
        verticalLocation = GLES20.glGetUniformLocation(program, "verticalPart");
    }

    @Override
    public final void release() {
        // Call after init and after setting the parts: values and locations are captured now, so
        // later field changes reach the shader only through another release.
        final int h = this.horizontalPart;
        final int location = this.horizontalLocation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, h);
            }
        });
        final int v = this.verticalPart;
        final int locationV = this.verticalLocation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(locationV, v);
            }
        });
    }
}
