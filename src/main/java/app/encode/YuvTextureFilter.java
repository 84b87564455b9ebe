/*
 * Draws a frame held as three separate Y, U and V byte planes by uploading each plane to its own
 * luminance texture and converting to RGB in the fragment shader. The constructor hands the vertex
 * and fragment shader sources to GpuFilter. After the base setup, onCreate looks up the three
 * sampler uniforms and generates one texture per plane, and onDestroy deletes them. draw uploads
 * the planes to texture units 0, 1 and 2, points each sampler at its unit and draws a quad through
 * a shared index buffer.
 */
package app.encode;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class YuvTextureFilter extends GpuFilter {

    /**
     * Static and built once by the first onCreate, so every instance shares it; it is direct and
     * in native order so GL can read it.
     */
    public static ShortBuffer indexBuffer;
    /**
     * Two triangles, 0-1-2 and 0-2-3, that together cover the quad of vertices 0 to 3.
     */
    public final short[] indices = {0, 1, 2, 0, 2, 3};

    public int[] textureIdY;
    public int[] textureIdU;
    public int[] textureIdV;

    public int samplerYLocation;
    public int samplerULocation;
    public int samplerVLocation;

    public YuvTextureFilter() {
        // The vertex shader passes position and texture coordinate through unchanged. The fragment
        // shader applies the BT.601 video-range conversion: luma is shifted by 16/255 and scaled
        // by 1.164, and chroma is centred at 128/255. So Y=16 with U=V=128 gives black, and Y=235
        // with neutral chroma gives about 1.0 in each channel.
        super("attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position =  position;\n" +
                        "    textureCoordinate = inputTextureCoordinate;\n" +
                        "}",
                // converts the three luminance planes (Y, U, V) to RGB
                "uniform highp sampler2D SamplerY;                 \n" +
                        "uniform highp sampler2D SamplerU;                 \n" +
                        "uniform highp sampler2D SamplerV;                 \n" +
                        "varying highp vec2 textureCoordinate;                         \n" +
                        "void main()                                  \n" +
                        "{                                            \n" +
                        " highp vec4 c = vec4((texture2D(SamplerY, textureCoordinate).r - 16./255.) * 1.164);\n" +
                        " highp vec4 U = vec4(texture2D(SamplerU, textureCoordinate).r - 128./255.);\n" +
                        " highp vec4 V = vec4(texture2D(SamplerV, textureCoordinate).r - 128./255.);\n" +
                        "  c += V * vec4(1.596, -0.813, 0, 0);\n" +
                        "  c += U * vec4(0, -0.392, 2.017, 0);\n" +
                        "  c.a = 1.0;\n" +
                        "  gl_FragColor = c;\n" +
                        "}             \n");
    }

    @Override
    public void onCreate() {

        // The base setup runs first; the uniform lookups below read program from GpuFilter.
        super.onCreate();

        // Six shorts take 12 bytes; the position is reset to 0 after the put so that GL reads from
        // the first index.
        if (indexBuffer == null) {
            indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
            ((Buffer) indexBuffer.put(indices)).position(0);
        }


        // A location of -1 means the name is not an active uniform, and glUniform1i then ignores
        // the value.
        samplerYLocation = GLES20.glGetUniformLocation(program, "SamplerY");
        textureIdY = new int[1];
        GLES20.glGenTextures(textureIdY.length, textureIdY, 0);

        samplerULocation = GLES20.glGetUniformLocation(program, "SamplerU");
        textureIdU = new int[1];
        GLES20.glGenTextures(textureIdU.length, textureIdU, 0);

        samplerVLocation = GLES20.glGetUniformLocation(program, "SamplerV");
        textureIdV = new int[1];
        GLES20.glGenTextures(textureIdV.length, textureIdV, 0);
    }

    @Override
    public void onDestroy() {
        // All three arrays are created together in onCreate, so one null check covers them, and a
        // repeated destroy does nothing.
        if (textureIdY != null) {
            GLES20.glDeleteTextures(textureIdY.length, textureIdY, 0);
            GLES20.glDeleteTextures(textureIdU.length, textureIdU, 0);
            GLES20.glDeleteTextures(textureIdV.length, textureIdV, 0);
            textureIdY = null;
            textureIdU = null;
            textureIdV = null;
        }
    }

    /**
     * Only records the size; draw reads it to scale the texture coordinates.
     */
    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(
            FloatBuffer texCoordBuffer, int width, int height, ByteBuffer planeY, ByteBuffer planeU, ByteBuffer planeV) {

        // The Y plane goes to unit 0 at full size, one byte per texel as GL_LUMINANCE; linear
        // filtering and clamp-to-edge keep sampling inside the plane.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdY[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planeY);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdY[0]);
        // Each sampler uniform is set to the index of the unit its plane was bound to: 0, 1 and 2.
        GLES20.glUniform1i(samplerYLocation, 0);

        // chroma planes are half width and half height
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdU[0]);
        // For a 640x480 frame the chroma textures are 320x240; an odd size rounds down, so 641
        // gives 320.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width /2, height/2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planeU);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdU[0]);
        GLES20.glUniform1i(samplerULocation, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdV[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planeV);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float)GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdV[0]);
        GLES20.glUniform1i(samplerVLocation, 2);

        // Draws the six indices as two triangles, sampling all three units bound above.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Copies the eight texture coordinates, four x,y pairs, and scales each y by height over
        // width from setSize. At 1280x720 the factor is 0.5625, so a y of 1.0 becomes 0.5625. The
        // get leaves texCoordBuffer's position at 8, and a width of 0 gives an infinite or NaN
        // factor rather than an exception.
        float[] tc = new float[8];
        ((Buffer) texCoordBuffer).position(0);
        texCoordBuffer.get(tc);
        float tsy = (float)this.height / this.width;
        tc[1] *= tsy;
        tc[3] *= tsy;
        tc[5] *= tsy;
        tc[7] *= tsy;
        // The scaled copy goes into a new direct, native-order buffer rewound to position 0.
        FloatBuffer texCoordBuffer2 = ByteBuffer
                .allocateDirect(tc.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) texCoordBuffer2.put(tc)).position(0);
    }

}
