/*
 * Receives planar YUV420 frames through setVideoBuffer, copies each plane into its own buffer, and
 * on each render pass draws them through the current filter together with an external OES texture
 * backed by a SurfaceTexture. After startRecording, the first drawn frame configures the
 * TextureEncoder with the frame size, the base class's coordinate buffers and the current EGL
 * context, and later frames hand it their YUV planes and texture. The plane buffers, sizes and
 * recording flags are read and written while holding the view's own monitor, so the frame feeder,
 * the render thread and the start, stop and release calls do not interleave. onRelease stops
 * recording, releases the SurfaceTexture and shrinks the plane arrays so that later frames are
 * ignored.
 */
package com.ixrovik.filter.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import app.encode.ActivityRef;
import app.encode.FrameListener;
import app.encode.OverlayController;
import app.encode.TextureEncoder;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LWFilterView3 extends LWFilterBaseView2 {

    private String TAG = "LWFilterView3";

    private int mViewWidth;
    private int mViewHight;
    /**
     * Set by the first copied frame and never cleared, so every draw after that frame runs the
     * filter and encoder path.
     */
    private boolean haveNewData = false;

    //录制相关 start
    private TextureEncoder videoEncoder = new TextureEncoder();
    /**
     * Makes the encoder setup in onDrawFrame run once per recording. startRecording clears it, so
     * each new recording configures the encoder again.
     */
    private volatile boolean initOne = false;
    private SurfaceTexture mSurfaceTexture = null;
    private volatile boolean startRecord = false;
    /**
     * Any recording or updateTexImage failure clears this flag, which stops both the encoder
     * handoff and the texture updates. Only onSurfaceCreated sets it back to true.
     */
    private volatile boolean isSurfaceValid = false;
    //录制相关  end

    public LWFilterView3(Context context) {
        this(context, null);
    }

    public LWFilterView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);

        scaleType = ScaleType.FIT_XY;//全屏填充
        mRunOnDraw = new LinkedList<>();
        mRunOnDrawEnd = new LinkedList<>();
    }

    /**
     * 生成外部纹理ID的方法
     * 这个方法创建并配置了一个用于 SurfaceTexture 的 OpenGL ES 2 外部纹理
     * @return 生成的纹理 ID
     */
    public static int getExternalOESTextureID() {
        int[] textures = new int[1];
        //生成一个纹理对象，并将其标识符存储在 textures 数组中。
        GLES20.glGenTextures(1, textures, 0);
        //将纹理对象绑定到 GL_TEXTURE_EXTERNAL_OES 目标。
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        //设置缩小过滤器 用于设置在纹理被缩小时，应用于纹理过滤方式  GL_NEAREST 表示使用最近点采样
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        //设置放大过滤器
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        //设置水平方向包裹模式
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置垂直方向包裹模式
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //返回生成的纹理 ID
        return textures[0];
    }

    /**
     * 这段代码定义了 LWFilterView3 类中的 onSurfaceCreated 方法，该方法在 GLSurfaceView 的生命周期中被调用。这个方法主要负责初始化 OpenGL ES 2.0 的渲染环境和资源。
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 调用父类的 onSurfaceCreated 方法，以确保父类的初始化逻辑得到执行
        super.onSurfaceCreated(gl, config);
        isSurfaceValid = true;
        // 如果没有滤镜 创建默认的滤镜
        if (filter == null) {
            setFilter(OverlayController.getInstance().filter);
        }

        // 生成外部纹理 ID 如果没有纹理id 生成一个
        if (textureId == -1) {
            // The -1 check means the OES texture and its SurfaceTexture are created only on the
            // first surface creation that finds no texture; later recreations reuse them.
            textureId = getExternalOESTextureID();
            //创建一个 SurfaceTexture 实例
            if (textureId != -1) {
                mSurfaceTexture = new SurfaceTexture(textureId);
            }
        }

    }
    

    /**
     * 设置图片编码回调接口，用于在图片编码完成后执行相应的操作。
     */
    public void setImageEncodeCB(FrameListener onImageEncoderListener) {
        videoEncoder.setOnImageEncoderListener(onImageEncoderListener);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int i, int i1) {
        super.onSurfaceChanged(gl, i, i1);
    }

    /**
     * Offsets and lengths into a packed I420 buffer, recomputed only when the frame size changes;
     * see setVideoBuffer for a worked example.
     */
    private int U_INDEX = 0;
    private int V_INDEX = 0;
    private int LENGTH = 0;
    private int LENGTH_4 = 0;
    private int g_width = 0;
    private int g_height = 0;

    private byte[] glYdata;
    private byte[] glUdata;
    private byte[] glVdata;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    /**
     * True once a frame size is known. The encoder needs that size, so neither setup nor frame
     * handoff happens before the first frame.
     */
    private boolean hadData = false;


    /**
     * 在每帧绘制时调用 onDrawFrame 方法。它调用父类的 onDrawFrame 方法，并执行在绘制帧之前和之后的额外操作
     * 录制时把当前帧交给视频编码器
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // 调用父类的 onDrawFrame 方法，确保父类的绘制逻辑得到执行
        super.onDrawFrame(gl);
        // 如果没有新数据，直接返回
        if (!haveNewData) {
            return;
        }
        //如果有新数据进入
        synchronized (this) {
            // 执行在绘制帧之前需要执行的任务
            runAll(mRunOnDraw);

            // 编码开始初始化编码的参数  START
            if (hadData && !initOne && startRecord) {

                Log.e(TAG, "mWidth====" + g_width + "   mHeight=" + g_height);
                //设置预览尺寸
                videoEncoder.setPreviewSize(g_width, g_height);
                //设置纹理坐标
                videoEncoder.setTextureBuffer(gLTextureBuffer);
                //设置顶点坐标
                videoEncoder.setCubeBuffer(gLCubeBuffer);
                // The arguments after the size are passed to the encoder as given.
                videoEncoder.startRecording2(new ActivityRef(null, g_width,
                        g_height, 2 , 1500000, EGL14.eglGetCurrentContext()));
                //只进入一次
                initOne = true;
            }
            // 编码开始初始化编码的参数  END


            // 核心 照片美化操作
            if (null != filter) {
                // 参数1 textureId 纹理ID
                // 2 gLCubeBuffer 顶点坐标数组
                // 3 gLTextureBuffer 纹理坐标配置
                // 4 g_width
                // 5 g_height
                // 底层yuv420格式
                filter.draw(textureId, gLCubeBuffer, gLTextureBuffer,g_width, g_height,
                              yBuffer, uBuffer, vBuffer);
                // 如果正在录制视频，把当前帧交给编码器
                if (hadData && startRecord && mSurfaceTexture != null && isSurfaceValid) {
                    try {

                        // The encoder receives the same plane buffers the filter just drew from,
                        // so it sees the same frame data.
                        videoEncoder.setYuvBuffer(g_width, g_height, yBuffer,
                                                  uBuffer,  vBuffer);

                        // The shared context is refreshed on every frame before onFrameAvailable,
                        // so the encoder always gets the context that is current at that moment.
                        videoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                        float[] mtx = new float[16];
                        // 获取最后更新的变换矩阵
                        mSurfaceTexture.getTransformMatrix(mtx);
                        int textureId2 = this.textureId;
                        videoEncoder.setTextureId(textureId2);
                        videoEncoder.onFrameAvailable(mSurfaceTexture);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Failed to process frame for recording: " + e.getMessage(), e);
                        isSurfaceValid = false;
                    } catch (Exception e) {
                        Log.e(TAG, "Unexpected error in recording: " + e.getMessage(), e);
                        isSurfaceValid = false;
                    }
                }
                // 执行在绘制帧结束后需要执行的任务
                runAll(mRunOnDrawEnd);
            }

            // 更新纹理图像
            if (mSurfaceTexture != null && isSurfaceValid) {
                // Runs after the filter draw, so the texture is latched for the next pass instead
                // of the one just drawn.
                try {
                    // 检查有效的 EGL 上下文
                    EGLContext currentContext = EGL14.eglGetCurrentContext();
                    // updateTexImage needs a current GL context on this thread. Without one, the
                    // flag is cleared instead of attempting the call.
                    if (currentContext != null && !currentContext.equals(EGL14.EGL_NO_CONTEXT)) {
                        mSurfaceTexture.updateTexImage();
                    } else {
                        Log.w(TAG, "EGL context is invalid, skipping updateTexImage");
                        isSurfaceValid = false;
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Failed to update texture: " + e.getMessage(), e);
                    isSurfaceValid = false;
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error in updateTexImage: " + e.getMessage(), e);
                    isSurfaceValid = false;
                }
            }
        }
    }


    /**
     * 停止录制
     */
    public void stopRecording() {
        // The encoder's stopRecording is called only if a recording was started, but startRecord
        // is cleared in every case.
        synchronized (this) {
            if (videoEncoder != null) {
                if (startRecord) {
                    videoEncoder.stopRecording();
                }
            }
            startRecord = false;
        }
    }


    /**
     * 开始录制
     */
    public void startRecording() {
        synchronized (this) {
            // Only sets flags; the actual encoder start happens on the next drawn frame that has
            // data.
            startRecord = true;
            initOne = false;
        }
    }


    /**
     * 设置滤镜
     */
    public void setFilter() {
        synchronized (this) {
            // 设置滤镜
            if (startRecord) {
                // During a recording, the encoder is given a separate filter (otherFilter) so that
                // it can keep applying it on its side, while the view takes the controller's main
                // filter.
                videoEncoder.setFilter(OverlayController.getInstance().otherFilter);
            }
            setFilter(OverlayController.getInstance().filter);
        }
    }


    /**
     * 执行队列中的任务
     */
    private void runAll(Queue<Runnable> queue) {
        // Tasks run while holding the queue lock, the same lock runOnDraw and runOnDrawEnd take. A
        // task that queues onto the same queue can still add to it, because Java monitors are
        // reentrant, and the new task runs in the same drain.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                //执行任务
                queue.poll().run();
            }
        }
    }


    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    private final Queue<Runnable> mRunOnDraw;
    private final Queue<Runnable> mRunOnDrawEnd;

    // 美颜回调函数
    public void setVideoBuffer(byte[] buffer, int width, int height) {

        // Runs on the frame-feeding thread. Holding the view's monitor keeps onDrawFrame from
        // reading planes that are only half copied.
        synchronized (this) {
            // The plane arrays are allocated once with fixed capacities and then reused for every
            // frame size. Smaller frames use only their first bytes, through the bounded wraps
            // below.
            if (null == glYdata) {
                glYdata = new byte[8847360];
                glUdata = new byte[2211840];
                glVdata = new byte[2211840];
            }

            // A length of 1 is the marker that onRelease left, so this block and the copy below
            // are skipped after a release.
            if (glYdata.length > 1 && (g_width != width || g_height != height)) {
                //buffer是YUV420数据
                g_width = width;
                g_height = height;
                U_INDEX = g_width * g_height;
                // For a 640x480 frame: Y is bytes 0 to 307199 (LENGTH 307200), U starts at U_INDEX
                // 307200, V starts at V_INDEX 384000, and each chroma plane is LENGTH_4 76800
                // bytes.
                V_INDEX = (g_width * g_height * 5) / 4;
                LENGTH = g_width * g_height;
                LENGTH_4 = (g_width * g_height) / 4;

                // wrap bounds each buffer to the current plane length over the shared backing
                // arrays, so later copies into the arrays show up through these buffers.
                yBuffer = ByteBuffer.wrap(glYdata, 0, LENGTH);
                uBuffer = ByteBuffer.wrap(glUdata, 0, LENGTH_4);
                vBuffer = ByteBuffer.wrap(glVdata, 0, LENGTH_4);
                // 设置图像尺寸
                imageWidth = width;
                imageHeight = height;

                // Recomputes the base class's geometry for the new image size. This happens only
                // on a size change, not on every frame.
                adjustSize(0, false, false);
                hadData = true;
            }
            if (glYdata.length > 1) {
                //复制Y数据
                System.arraycopy(buffer, 0, glYdata, 0, LENGTH);
                //复制U数据
                System.arraycopy(buffer, U_INDEX, glUdata, 0, LENGTH_4);
                //复制V数据
                System.arraycopy(buffer, V_INDEX, glVdata, 0, LENGTH_4);
                //请求渲染
                requestRender();
                // The flag is set after requestRender, but both happen while the monitor is held,
                // and onDrawFrame reads the data inside the same lock.
                haveNewData = true;
            }
        }
    }

    /**
     * 美容释放资源
     */
    public void onRelease() {
        synchronized (this) {
            // Cleared first, so a draw that runs after release skips both the encoder handoff and
            // updateTexImage.
            isSurfaceValid = false;
            // 首先停止视频编码
            if (videoEncoder != null) {
                if (startRecord) {
                    try {
                        videoEncoder.stopRecording();
                    } catch (Exception e) {
                        Log.e(TAG, "Error stopping recording: " + e.getMessage(), e);
                    }
                    // startRecord is cleared even if stopping the encoder threw, so a later
                    // stopRecording does not call stop again.
                    startRecord = false;
                }
            }

            // 然后释放 SurfaceTexture
            if (mSurfaceTexture != null) {
                try {
                    mSurfaceTexture.release();
                } catch (Exception e) {
                    Log.e(TAG, "Error releasing SurfaceTexture: " + e.getMessage(), e);
                }
                mSurfaceTexture = null;
            }

            // Replacing the arrays with one-byte arrays, instead of null, keeps the null check in
            // setVideoBuffer from reallocating them. The length check there then ignores incoming
            // frames.
            glYdata = new byte[1];
            glUdata = new byte[1];
            glVdata = new byte[1];
            // 清理其他资源
            if (null != yBuffer) {
                yBuffer.clear();
                uBuffer.clear();
                vBuffer.clear();
                yBuffer = null;
                uBuffer = null;
                vBuffer = null;
            }
            //收回滤镜
            OverlayController.getInstance().reset();
        }
    }
}
