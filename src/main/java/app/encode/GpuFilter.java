package app.encode;

import gl.GlUtil;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GL pass of the camera's filter chain: a shader program drawn over a full-screen quad,
 * reading the input texture (or, for the YUV step, the three planes). All GL work runs on the
 * thread that owns the context; other threads queue it with runOnDraw.
 */
public class GpuFilter {

    public static final String NO_FILTER_VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public final LinkedList<Runnable> runOnDrawQueue = new LinkedList<>();
    public final String vertexShader;
    public final String fragmentShader;
    public int program;
    public int positionLocation;
    public int textureCoordLocation;
    public int inputTextureLocation;
    public int width;
    public int height;
    public int outputWidth;
    public int outputHeight;
    public boolean isInitialized;

    public GpuFilter() {
        this(NO_FILTER_VERTEX, NO_FILTER_FRAGMENT);
    }

    public GpuFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program, then lets the filter push its uniform values (release). */
    public void init() {
        onCreate();
        isInitialized = true;
        release();
    }

    public void initIfNeeded() {
        if (!isInitialized) {
            init();
        }
    }

    public void create() {
        initIfNeeded();
    }

    public void onCreate() {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /** Queues the filter's uniform values for the next draw; filters with uniforms override it. */
    public void release() {
    }

    public void destroy() {
        isInitialized = false;
        releaseResources();
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void releaseResources() {
    }

    public void setSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.addLast(runnable);
        }
    }

    /** Draws the input texture (or planes) through this filter into the bound framebuffer. */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int textureWidth,
            int textureHeight, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
        GLES20.glUseProgram(program);
        synchronized (runOnDrawQueue) {
            while (!runOnDrawQueue.isEmpty()) {
                runOnDrawQueue.removeFirst().run();
            }
        }
        if (!isInitialized) {
            return;
        }
        ((Buffer) cubeBuffer).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        ((Buffer) textureBuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }
        draw(textureBuffer, textureWidth, textureHeight, yBuffer, uBuffer, vBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Runs just before the quad is drawn, with the program in use; the YUV step uploads here. */
    public void draw(FloatBuffer textureBuffer, int textureWidth, int textureHeight, ByteBuffer yBuffer,
            ByteBuffer uBuffer, ByteBuffer vBuffer) {
    }

    /** One frame on the encoder's thread: the same pass as draw. */
    public void process(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int textureWidth,
            int textureHeight, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
        draw(textureId, cubeBuffer, textureBuffer, textureWidth, textureHeight, yBuffer, uBuffer, vBuffer);
    }
}
