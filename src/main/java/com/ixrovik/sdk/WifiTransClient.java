/*
 * Bridges the native WiFi transport server to an app. It registers itself as the library's data
 * callback, renders incoming YUV frames into a PreviewView2, saves incoming JPEG frames as photo
 * files, and runs local MP4 recording with a MediaCodec H.264 encoder. Commands go out through
 * AppGlobals.server: 2 takes a photo, 5 starts recording and 6 stops it. Status codes arriving in
 * onMsgStatus then start or stop local recording (257–263) or track the connection (264). State
 * shared across calls lives in the VideoRecorder, LWH264Encoder, LWMediaMuxer, FlashQuirkGate and
 * AppGlobals singletons. Except for the two static dispatch helpers, app callbacks are posted to
 * the main looper and re-read the callback field when they run.
 */
package com.ixrovik.sdk;

import app.encode.FrameListener;
import app.encode.ImageFrame;
import app.encode.OverlayController;
import app.encode.TextureEncoder;

import app.recording.FlashQuirkGate;
import app.recording.RecordTimeListener;
import app.recording.RecordTimerTask;
import app.recording.VideoRecorder;

import app.preview.PreviewView2;

import core.AppGlobals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import com.ixrovik.lwcxserver.lwcxLibServer;
import com.ixrovik.media.encode.LWH264Encoder;
import com.ixrovik.media.encode.LWMediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ============================================================
 *   WiFi 传输模式 SDK
 * ============================================================
 *
 * 用法：
 *
 * 1. 创建实例（传入你的 Activity 或 ApplicationContext）
 *    WifiTransClient client = new WifiTransClient(context);
 *
 * 2. 启动服务
 *    client.start();
 *
 * 3. 绑定预览 View（PreviewView2）
 *    client.attachPreviewView(mPreviewView2);
 *
 * 4. 设置回调
 *    client.setCallback(callback);
 *
 * 5. 拍照
 *    client.takePhoto();
 *
 * 6. 录像
 *    client.startRecord();  // 开始
 *    client.stopRecord();   // 停止
 *
 * 7. 释放资源
 *    client.release();
 *
 * ============================================================
 */
public class WifiTransClient implements lwcxLibServer.DataCb, RecordTimeListener {

    /**
     * The application context taken from the constructor argument; start uses it to re-run
     * AppGlobals.init when no server exists yet.
     */
    private final Context appContext;
    /**
     * Main-looper handler through which every posted Callback notification is delivered.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ==================== 状态 ====================
    private boolean started = false;
    /**
     * Set once the SoundPool is built in start, so later start calls do not build another.
     */
    private boolean mediaUtilReady = false;
    private SoundPool soundPool;
    /**
     * Client-side record flag, written only by notifyRecordState; most checks pair it with
     * VideoRecorder.recording.
     */
    private boolean recording = false;
    /**
     * True from the end of startLocalRecording until stopLocalRecording tears down, so teardown
     * still runs even if recorder.recording was cleared elsewhere.
     */
    private boolean localRecordingRunning = false;
    /**
     * Time of the last stop; takePhoto refuses for PHOTO_COOLDOWN_MS after it. It starts at 0, so
     * the first photo is never held back.
     */
    private long lastRecordStopTimeMs = 0;
    private static final long PHOTO_COOLDOWN_MS = 3000;

    // 视频分辨率
    private int videoWidth = 1280;
    /**
     * Size of the last type-1 frame seen while not recording; startLocalRecording picks the
     * encoder size from it. It is 1280x720 until a frame arrives.
     */
    private int videoHeight = 720;

    // ==================== 回调接口 ====================

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED
    }

    public interface Callback {
        /** WiFi 连接状态变化 */
        void onConnectionStateChanged(ConnectionState state, int normalMsg, long param2, String fileName);
        /** 拍照完成，返回保存的文件路径 */
        void onPhotoSaved(String filePath);
        /** 录像状态变化 */
        void onRecordStateChanged(boolean isRecording);
        /** 录像时间变化（秒） */
        void onRecordTimeChanged(int seconds);
        /** 发生错误 */
        void onError(String message);
    }

    /**
     * Written by setCallback on the caller's thread and read by the posted runnables on the main
     * thread.
     */
    private Callback callback;

    /**
     * Besides storing the callback, this posts the current connection state once, with -1, -1 and
     * null standing in for the status fields that only a real 264 message carries.
     */
    public void setCallback(Callback cb) {
        this.callback = cb;
        // 通知当前状态
        if (cb != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when delivered: a status 264 that came meanwhile is not undone by a stale state.
                    Callback cb = callback;
                    if (cb != null) cb.onConnectionStateChanged(lastConnectionState, -1, -1, null);
                }
            });
        }
    }

    /** Hands a connection change to the client's callback, when one is set (ProductLinkTask kind 3). */
    public static void dispatchConnectionState(WifiTransClient client, ConnectionState state, int normalMsg, long param2, String fileName) {
        // Runs on the caller's thread rather than being posted, and leaves lastConnectionState
        // unchanged.
        if (client.callback != null) {
            client.callback.onConnectionStateChanged(state, normalMsg, param2, fileName);
        }
    }

    /** Hands a record-state change to the client's callback, when one is set (ActionRunnable2 kind 19). */
    public static void dispatchRecordState(WifiTransClient client, boolean isRecording) {
        // Runs on the caller's thread and leaves the recording field unchanged.
        if (client.callback != null) {
            client.callback.onRecordStateChanged(isRecording);
        }
    }

    /**
     * Changed only by status 264; starts DISCONNECTED.
     */
    private ConnectionState lastConnectionState = ConnectionState.DISCONNECTED;

    // ==================== PreviewView 绑定 ====================

    private PreviewView2 previewView;

    /**
     * The view must be non-null. Each image the view's encoder produces is handed to
     * VideoRecorder.processFrame, and any exception is printed so a bad frame does not escape into
     * the view's callback.
     */
    public void attachPreviewView(PreviewView2 view) {
        this.previewView = view;
        view.setImageEncodeCB(new FrameListener() {
            @Override
            public void onImageEncoder(ImageFrame frame) {
                VideoRecorder recorder = VideoRecorder.getInstance();
                try {
                    recorder.processFrame(frame.buffer, frame.width, frame.height, frame.stride);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ==================== 按钮绑定（可选） ====================

    /** 绑定拍照按钮 */
    public void bindPhotoButton(View photoButton) {
        // A null button is ignored.
        if (photoButton == null) return;
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    /** 绑定录像按钮 */
    public void bindRecordButton(View recordButton) {
        if (recordButton == null) return;
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a command is pending. Because stopRecord resets
                // STOPPING before it returns, in practice a pending STARTING is what blocks. With
                // neither record flag set the click starts recording; otherwise it stops.
                if (recordCmdPending != RecordCmdPending.NONE) return;
                if (!recording && !VideoRecorder.getInstance().recording) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    // ==================== 生命周期 ====================

    public enum RecordCmdPending { NONE, STARTING, STOPPING }
    /**
     * STARTING runs from startRecord until status 258, 257 or 260–263 arrives. STOPPING lasts only
     * while stopRecord runs.
     */
    private RecordCmdPending recordCmdPending = RecordCmdPending.NONE;


    /**
     * context must be non-null. Registering as VideoRecorder.wifiClient gives the recorder
     * singleton a reference to this client; release clears it again.
     */
    public WifiTransClient(Context context) {
        this.appContext = context.getApplicationContext();
        AppGlobals.init(this.appContext);
        VideoRecorder.getInstance().wifiClient = this;
    }

    /**
     * Repeated calls do nothing once started. The client registers itself as the type-1 callback;
     * stop unregisters it and allows start again.
     */
    public void start() {
        if (started) return;

        if (AppGlobals.server == null) {
            AppGlobals.init(appContext);
        }

        // 获取 lwcxLibServer 实例
        final lwcxLibServer wifiServer = AppGlobals.server;
        if (wifiServer == null) {
            notifyError("Failed to initialize WiFi transport service");
            return;
        }

        // 设置回调
        wifiServer.setServerCB(this, 1);
        started = true;

        // The SoundPool allows 5 streams on stream type 1 with quality 5. Each of the five sound
        // resources is loaded with priority 1 to 5 in turn.
        if (!mediaUtilReady) {
            // 初始化音效
            Context soundContext = AppGlobals.globalContext;
            soundPool = new SoundPool(5, 1, 5);
            soundPool.load(soundContext, 2131820569, 1);
            soundPool.load(soundContext, 2131820568, 2);
            soundPool.load(soundContext, 2131820548, 3);
            soundPool.load(soundContext, 2131820570, 4);
            soundPool.load(soundContext, 2131820544, 5);
            mediaUtilReady = true;
        }
    }

    /**
     * Passing null for type 1 detaches the library callback. Sounds, recording and the preview
     * view are left as they are.
     */
    public void stop() {
        // 断开 lib 回调
        final lwcxLibServer wifiServer = AppGlobals.server;
        if (wifiServer != null) {
            wifiServer.setServerCB(null, 1);
        }
        started = false;
    }

    /**
     * Order matters. stopRecord runs first, while the server is still set, so command 6 can go
     * out. Then the callback is detached, readiness cleared and sounds freed. The preview buffers
     * are shrunk under the view's lock so a frame being delivered in parallel sees a consistent
     * state.
     */
    public void release() {
        stopRecord();
        stop();
        AppGlobals.ready = false;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // 清除 VideoRecorder 的 wifiClient 引用，防止悬空引用
        VideoRecorder.getInstance().wifiClient = null;
        if (previewView != null) {
            synchronized (previewView) {
                // These 1-byte arrays are non-null, so onFrameRecv will not reallocate the large
                // buffers. Their size also fails the frameFits check, so no later frame is copied
                // into them.
                previewView.yBuffer = new byte[1];
                previewView.uBuffer = new byte[1];
                previewView.vBuffer = new byte[1];
                // Only yBuf is tested because onFrameRecv assigns all three ByteBuffers together.
                if (previewView.yBuf != null) {
                    ((Buffer) previewView.yBuf).clear();
                    ((Buffer) previewView.uBuf).clear();
                    ((Buffer) previewView.vBuf).clear();
                    previewView.yBuf = null;
                    previewView.uBuf = null;
                    previewView.vBuf = null;
                }
                OverlayController.getInstance().reset();
            }
            previewView = null;
        }
    }

    // ==================== WiFi 数据回调（来自 lib） ====================

    public void onUdpRecv(byte[] data, int len) {
        // UDP 控制数据，交给 lib 处理，app 不需要关注
    }

    /**
     * Parameters keep the interface's positions under other names: frameRate is the length
     * argument, frameDir is vRes, and packIndex, videoGop and frameSize are tickSeq, timeStamp and
     * pixelFormat. Type 1 is a planar I420 frame and type 2 a JPEG; other types are ignored.
     */
    public void onFrameRecv(int frameType, final byte[] frameData, final int frameRate,
                            String frameDir, final int width, final int height,
                            int packIndex, int videoGop, int frameSize) {
        if (null == frameData) return;

        if (frameType == 1) {
            // YUV420 视频帧 → PreviewView2 渲染 + 录像编码
            if (null != previewView) {
                synchronized (previewView) {
                    if (null == previewView.yBuffer) {
                        // Allocated on the first frame only. Each chroma array is a quarter of the
                        // luma array, matching 4:2:0 planes.
                        previewView.yBuffer = new byte[8847360];
                        previewView.uBuffer = new byte[2211840];
                        previewView.vBuffer = new byte[2211840];
                    }

                    // The long product keeps width times height from overflowing int. Example,
                    // 1280x720: 921600 luma bytes and 230400 per chroma plane, so frameData must
                    // hold 921600*5/4 + 230400 = 1382400 bytes. A frame that fails is not shown,
                    // but its size still updates videoWidth and videoHeight below.
                    final long pixelCount = (long) width * height;
                    final boolean frameFits = width > 0 && height > 0
                            && pixelCount <= previewView.yBuffer.length
                            && pixelCount / 4 <= previewView.uBuffer.length
                            && pixelCount / 4 <= previewView.vBuffer.length
                            && pixelCount * 5 / 4 + pixelCount / 4 <= frameData.length;

                    // Offsets and wrappers are rebuilt only when the size changes. For 1280x720, U
                    // starts at 921600 and V at 921600*5/4 = 1152000, each 230400 bytes long.
                    if (frameFits && (previewView.frameWidth != width || previewView.frameHeight != height)) {
                        previewView.frameWidth = width;
                        previewView.frameHeight = height;
                        previewView.uOffset = previewView.frameWidth * previewView.frameHeight;
                        previewView.vOffset = previewView.uOffset * 5 / 4;
                        previewView.ySize = previewView.frameWidth * previewView.frameHeight;
                        previewView.chromaSize = previewView.ySize / 4;
                        previewView.yBuf = ByteBuffer.wrap(previewView.yBuffer, 0, previewView.ySize);
                        previewView.uBuf = ByteBuffer.wrap(previewView.uBuffer, 0, previewView.chromaSize);
                        previewView.vBuf = ByteBuffer.wrap(previewView.vBuffer, 0, previewView.chromaSize);

                        // The view is sized to the frame, re-laid out, and marked dirty for its
                        // renderer.
                        previewView.viewWidth = previewView.frameWidth;
                        previewView.viewHeight = previewView.frameHeight;
                        previewView.layoutBuffers();
                        previewView.layoutDirty = true;
                    }
                    // The length test also rules out the 1-byte arrays that release leaves behind.
                    if (frameFits && previewView.yBuffer.length > 1) {
                        System.arraycopy(frameData, 0, previewView.yBuffer, 0, previewView.ySize);
                        System.arraycopy(frameData, previewView.uOffset, previewView.uBuffer, 0, previewView.chromaSize);
                        System.arraycopy(frameData, previewView.vOffset, previewView.vBuffer, 0, previewView.chromaSize);
                        // The render request is made after all three planes are copied, and
                        // hasFrame is set last.
                        previewView.requestRender();
                        previewView.hasFrame = true;
                    }
                }
            }

            // 录制中收到有效帧时标记就绪
            if (VideoRecorder.getInstance().recording && frameRate > 0 && width > 0) {
                AppGlobals.ready = true;
            }

            // 记录视频分辨率
            if (!VideoRecorder.getInstance().recording) {
                videoWidth = width;
                videoHeight = height;
            }

        } else if (frameType == 2) {
            // JPEG 照片数据 → 解码保存
            Context ctx = AppGlobals.globalContext;
            // On Android Q and later the photo goes into a subfolder of the app's external
            // Pictures directory, or of the app's external root if that is missing. Names use the
            // yyyyMMdd_HHmmss format, so a second photo in the same second takes the same name and
            // replaces the first.
            String filePhotoPath = null;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ctx != null) {
                    File dir = ctx.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
                    if (dir == null) dir = ctx.getExternalFilesDir(null);
                    if (dir != null) {
                        File photoDir = new File(dir, "QuorvixPhotos");
                        if (photoDir.exists() || photoDir.mkdirs()) {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                            filePhotoPath = new File(photoDir, timeStamp + ".jpg").getAbsolutePath();
                        }
                    }
                }
                // Also reached on Q and later when no app directory could be used. This path lies
                // under shared external storage, in a DCIM subfolder.
                if (filePhotoPath == null) {
                    String mPhotoPath = Environment.getExternalStorageDirectory().getPath();
                    if (mPhotoPath != null) {
                        mPhotoPath = mPhotoPath + "/DCIM/QuorvixPhotos/";
                        File photoPathDir = new File(mPhotoPath);
                        if (!photoPathDir.exists()) photoPathDir.mkdirs();
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        filePhotoPath = new File(mPhotoPath + timeStamp + ".jpg").getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                filePhotoPath = null;
            }

            String savedPath = null;
            try {
                // The JPEG is decoded and re-encoded at quality 90 rather than written as
                // received.
                Bitmap bmp = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
                if (null != bmp) {
                    File mFilePath = new File(filePhotoPath);
                    if (mFilePath.exists()) mFilePath.delete();
                    boolean saved = false;
                    try {
                        FileOutputStream out = new FileOutputStream(filePhotoPath);
                        // saved becomes true only when compress succeeds and close does not throw.
                        boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        saved = compressed;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On success the file is passed to scanMediaFile and its path reported. On any
                    // failure savedPath stays null.
                    if (saved) {
                        VideoRecorder.getInstance().scanMediaFile(filePhotoPath);
                        savedPath = filePhotoPath;
                    } else {
                        bmp.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Cleared after every JPEG frame, saved or not, which lets takePhoto send another
            // request.
            FlashQuirkGate.getInstance().enabled = false;

            // 回调给 app
            final String finalPath = savedPath;
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callback cb = callback;
                        if (cb != null) cb.onPhotoSaved(finalPath);
                    }
                });
            }
        }
    }

    public void onSendRtmBuf(byte[] data, int len) {}

    /**
     * Parameters map to the interface as sub to param1, total to param2, cur to param3 and
     * curFrame to param4. 264 reports the connection, 258 a start, 259 a stop, 257 a record-state
     * report and 260–263 failures. Any other type is ignored.
     */
    public void onMsgStatus(int type, int sub, int total, long cur, long curFrame, String msg) {
        switch (type) {
            case 264:
                // 连接状态变化
                AppGlobals.ready = (cur == 1);
                final ConnectionState newState = cur == 1
                        ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
                // Only real changes are reported, carrying total, curFrame and msg as normalMsg,
                // param2 and fileName.
                if (newState != lastConnectionState) {
                    lastConnectionState = newState;
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Callback cb = callback;
                                if (cb != null) cb.onConnectionStateChanged(newState, total, curFrame, msg);
                            }
                        });
                    }
                }
                break;

            // Whether or not a stop was pending, 259 clears the pending state, ends local
            // recording, starts the photo cooldown and reports stopped.
            case 259:
                if (recordCmdPending == RecordCmdPending.STOPPING) {
                    // 主动停止命令确认
                    recordCmdPending = RecordCmdPending.NONE;
                    stopLocalRecording();
                    lastRecordStopTimeMs = System.currentTimeMillis();
                    notifyRecordState(false);
                } else {
                    // 被动停止
                    recordCmdPending = RecordCmdPending.NONE;
                    stopLocalRecording();
                    lastRecordStopTimeMs = System.currentTimeMillis();
                    notifyRecordState(false);
                }
                break;

            // Starts local recording whatever the pending state.
            case 258:
                recordCmdPending = RecordCmdPending.NONE;
                startLocalRecording();
                notifyRecordState(true);
                break;

            // A pending command decides the direction. With none pending, the report toggles based
            // on VideoRecorder.recording.
            case 257:
                // 录像状态反馈，用于校准本地录像状态
                if (recordCmdPending == RecordCmdPending.STARTING) {
                    recordCmdPending = RecordCmdPending.NONE;
                    startLocalRecording();
                    notifyRecordState(true);
                } else if (recordCmdPending == RecordCmdPending.STOPPING) {
                    recordCmdPending = RecordCmdPending.NONE;
                    stopLocalRecording();
                    lastRecordStopTimeMs = System.currentTimeMillis();
                    notifyRecordState(false);
                } else {
                    if (VideoRecorder.getInstance().recording) {
                        stopLocalRecording();
                        lastRecordStopTimeMs = System.currentTimeMillis();
                        notifyRecordState(false);
                    } else {
                        startLocalRecording();
                        notifyRecordState(true);
                    }
                }
                break;

            // Failures end recording and report an error naming the code, e.g. "Record failed:
            // 261". Unlike a stop, they do not start the photo cooldown.
            case 260:
            case 261: case 262: case 263:
                recordCmdPending = RecordCmdPending.NONE;
                stopLocalRecording();
                notifyRecordState(false);
                notifyError("Record failed: " + type);
                break;
        }
    }

    // ==================== 拍照 ====================

    public boolean takePhoto() {
        // 录像进行中不允许拍照
        if (recording || VideoRecorder.getInstance().recording) {
            // Refusals are checked in order: recording, cooldown, capture in progress. Each
            // refusal reports through onError and returns false.
            notifyError("Recording in progress, photo unavailable");
            return false;
        }
        // 录像停止后冷却时间内不允许拍照
        long elapsed = System.currentTimeMillis() - lastRecordStopTimeMs;
        if (elapsed < PHOTO_COOLDOWN_MS) {
            // Rounds up to whole seconds. With elapsed 1200, (3000 - 1200 + 999) / 1000 = 2; with
            // 1 ms left it still shows 1.
            long remaining = (PHOTO_COOLDOWN_MS - elapsed + 999) / 1000;
            notifyError("Please wait " + remaining + "s after recording stops");
            return false;
        }
        // In this class only the JPEG branch of onFrameRecv clears this flag, so further photos
        // stay refused until a type-2 frame arrives.
        if (FlashQuirkGate.getInstance().enabled) {
            notifyError("Photo capture in progress");
            return false;
        }
        FlashQuirkGate.getInstance().enabled = true;
        // Requires AppGlobals.server to be set. The picture comes back as a type-2 frame in
        // onFrameRecv.
        AppGlobals.server.sendCmdMsg(2, 0, 0, null);
        return true;
    }

    // ==================== 录像 ====================

    public void startRecord() {
        if (recordCmdPending != RecordCmdPending.NONE) return;
        if (recording || VideoRecorder.getInstance().recording) return;

        // The preview flag and app state switch to recording now, before the device answers. The
        // encoder itself starts only when status 258 or 257 arrives.
        recordCmdPending = RecordCmdPending.STARTING;
        // 同时发送本地预览录制和 SDK 录制指令
        // 本地先开始，SDK 后续通过 onMsgStatus(257) 校准
        notifyRecordState(true);
        // Requires AppGlobals.server to be set.
        AppGlobals.server.sendCmdMsg(5, 0, 0, null);
    }

    /**
     * Stop acts at once without waiting for a reply: local recording ends, command 6 goes out when
     * a server exists and the photo cooldown starts. Pending is back to NONE when this returns, so
     * a later 259 takes the unrequested branch, which does the same work.
     */
    public void stopRecord() {
        if (recordCmdPending == RecordCmdPending.STOPPING) return;
        recordCmdPending = RecordCmdPending.STOPPING;
        // Local teardown and the recording-off notice happen before command 6 is sent, so they
        // take effect even without a server.
        stopLocalRecording();
        notifyRecordState(false);
        final lwcxLibServer wifiServer = AppGlobals.server;
        if (wifiServer != null) {
            wifiServer.sendCmdMsg(6, 0, 0, null);
        }
        lastRecordStopTimeMs = System.currentTimeMillis();
        recordCmdPending = RecordCmdPending.NONE;
    }

    /**
     * Called from status 258 or 257 on the library's callback path. It starts the 600 ms and 1 s
     * timer tasks, chooses the output file, sizes and starts the H.264 encoder, and then sets the
     * record flags. recorder.countVideoTimer and recorder.recordCountTimer must already exist,
     * since both are used for scheduling without a null check.
     */
    private void startLocalRecording() {
        VideoRecorder recorder = VideoRecorder.getInstance();
        recorder.timeCount = 0;
        recorder.timeS = 0;
        final int srcWidth = videoWidth;
        final int srcHeight = videoHeight;

        // 启动 600ms 定时任务
        Timer mCountVideoTimer = recorder.countVideoTimer;
        TimerTask mCountVideoTask = recorder.countVideoTask;
        if (null != mCountVideoTimer && mCountVideoTask != null) {
            mCountVideoTask.cancel();
        }
        // A fresh task is built each time because a Java TimerTask can be scheduled only once.
        // Kind 1 runs every 600 ms after a 600 ms delay.
        TimerTask recTask = new RecordTimerTask(recorder, 1);
        recorder.countVideoTask = recTask;
        mCountVideoTimer.schedule(recTask, 600, 600);
        String mFilePath = null;
        // The recorder's context is preferred, with the global context as a fallback. The
        // directory search follows the photo logic: app Movies, then app DCIM, then the app root
        // on Q and later, then shared DCIM.
        Context ctx = recorder.getSafeContext();
        if (ctx == null) ctx = AppGlobals.globalContext;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ctx != null) {
                File dir = ctx.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES);
                if (dir == null) dir = ctx.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM);
                if (dir == null) dir = ctx.getExternalFilesDir(null);
                if (dir != null) {
                    File videoDir = new File(dir, "QuorvixVideos");
                    if (videoDir.exists() || videoDir.mkdirs()) {
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        mFilePath = new File(videoDir, timeStamp + ".mp4").getAbsolutePath();
                    }
                }
            }
            if (mFilePath == null) {
                String mVideoPath = Environment.getExternalStorageDirectory().getPath();
                if (mVideoPath != null) {
                    mVideoPath = mVideoPath + "/DCIM/QuorvixVideos/";
                    File videoPathDir = new File(mVideoPath);
                    if (!videoPathDir.exists()) videoPathDir.mkdirs();
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    mFilePath = new File(mVideoPath + timeStamp + ".mp4").getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFilePath = null;
        }
        // The recorder and the muxer get the same path; it is null when no directory could be
        // found.
        recorder.currentFilePath = mFilePath;
        LWMediaMuxer.getInstance().outputPath = mFilePath;
        LWH264Encoder sink = LWH264Encoder.getInstance();
        LWH264Encoder.startTimeUs = System.nanoTime() / 1000L;
        sink.frameIndex = 0L;
        sink.lastPresentationTimeUs = 0L;
        System.currentTimeMillis();

        // 决定编码器输出分辨率
        recorder.sourceWidth = srcWidth;
        recorder.sourceHeight = srcHeight;
        // Only these two source sizes set a special encoder size. Any other size uses 1920x1080.
        if (srcWidth == 2048 && srcHeight == 1152) {
            recorder.targetWidth = 1920;
            recorder.targetHeight = 1080;
        } else if (srcWidth == 1024 && srcHeight == 576) {
            recorder.targetWidth = 1280;
            recorder.targetHeight = 720;
        } else {
            recorder.targetWidth = 1920;
            recorder.targetHeight = 1080;
        }

        // 创建 H.264 编码器
        LWH264Encoder encoderSink = LWH264Encoder.getInstance();
        int targetWidth = recorder.targetWidth;
        int targetHeight = recorder.targetHeight;
        Log.e("galnovik", "Brent_H264_MediaCodec_width=" + targetWidth + ",height=" + targetHeight);
        encoderSink.width = targetWidth;
        encoderSink.height = targetHeight;
        encoderSink.frameRate = 15;
        try {
            encoderSink.mediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = new MediaFormat();
        format.setString("mime", "video/avc");
        format.setInteger("width", targetWidth);
        format.setInteger("height", targetHeight);
        // Works out to 1.5 bits per pixel per second at 15 fps. For 1920x1080 that is
        // 1920*2*1080*15/20 = 3110400 bit/s, and for 1280x720 it is 1382400 bit/s.
        format.setInteger("bitrate", targetWidth * 2 * targetHeight * 15 / 20);
        format.setInteger("frame-rate", 15);
        int colorFormat = LWH264Encoder.selectColorFormat(LWH264Encoder.findEncoderInfo());
        Log.e("galnovik", "encoder color format = " + colorFormat);
        // 19 and 21 are MediaCodecInfo's YUV420 planar and semi-planar formats; any other selected
        // value configures semi-planar.
        if (colorFormat == 19) {
            format.setInteger("color-format", 19);
        } else {
            format.setInteger("color-format", 21);
        }
        // One key frame per second, i.e. every 15 frames at this rate.
        format.setInteger("i-frame-interval", 1);
        // The timestamps are reset again right before configure and start, so frame timing is
        // measured from here.
        LWH264Encoder.startTimeUs = System.nanoTime() / 1000L;
        encoderSink.frameIndex = 0L;
        encoderSink.lastPresentationTimeUs = 0L;
        System.currentTimeMillis();
        // Flag 1 is CONFIGURE_FLAG_ENCODE. There is no output surface or crypto.
        encoderSink.mediaCodec.configure(format, null, null, 1);
        encoderSink.mediaCodec.start();
        recorder.colorFormat = colorFormat;
        encoderSink.colorFormat = colorFormat;
        // Set only after the codec has started.
        recorder.recording = true;

        localRecordingRunning = true;

        // 启动录像 1 秒计时器
        if (!recorder.stopRequested) {
            Log.e("VideoRecording", "mCountVideoTask===计时器开始");

            recorder.stopRequested = true;
            recorder.frameCount = 0;
            Time t = new Time();
            t.setToNow();

            Timer recordCountTimer = recorder.recordCountTimer;
            TimerTask recordCountTask = recorder.recordCountTask;
            if (null != recordCountTimer && null != recordCountTask) {
                recordCountTask.cancel();
            }

            // Kind 0 runs every 1000 ms after a 1000 ms delay.
            TimerTask recordTask = new RecordTimerTask(recorder, 0);
            recorder.recordCountTask = recordTask;
            recordCountTimer.schedule(recordTask, 1000, 1000);
        }


    }

    /**
     * Teardown runs only when either record flag is set. The 1 s timer cancel and counter reset
     * below run every time.
     */
    private void stopLocalRecording() {
        VideoRecorder recorder = VideoRecorder.getInstance();

        if (localRecordingRunning || recorder.recording) {
            // 停止数据写入
            Timer mCountVideoTimer = recorder.countVideoTimer;
            TimerTask mCountVideoTask = recorder.countVideoTask;
            if (null != mCountVideoTimer && null != mCountVideoTask) {
                mCountVideoTask.cancel();
            }
            // 停止编码器
            LWH264Encoder sink = LWH264Encoder.getInstance();
            // Exceptions from stopping the codec are caught so the muxer is still stopped and the
            // file still scanned. Clearing startTimeUs marks that no encode is in progress.
            try {
                MediaCodec codec = sink.mediaCodec;
                if (codec != null) {
                    codec.stop();
                    sink.mediaCodec.release();
                    sink.mediaCodec = null;
                    LWH264Encoder.startTimeUs = 0L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 停止 LWMediaMuxer
            LWMediaMuxer.getInstance().stop();
            String mfilepath = recorder.currentFilePath;
            recorder.scanMediaFile(mfilepath);

            recorder.recording = false;
            localRecordingRunning = false;
        }

        // 停止 1 秒计时器
        Timer countTimer = recorder.recordCountTimer;
        if (null != countTimer) {
            TimerTask saveTask = recorder.recordCountTask;
            if (null != saveTask) {
                recorder.frameCount = 0;
                saveTask.cancel();
                recorder.stopRequested = false;
                Log.e("VideoRecording", "mCountVideoTask===停止");
            }
        }

        recorder.timeCount = 0;
        recorder.timeS = 0;
    }

    /**
     * Updates the client flag, the preview view and then the app callback, in that order.
     */
    private void notifyRecordState(boolean state) {
        recording = state;
        if (null != previewView) {
            if (state) {
                synchronized (previewView) {
                    // The view's record flag is turned on and its pause flag off while the view's
                    // lock is held, since onFrameRecv also locks the view.
                    previewView.recording = true;
                    previewView.pauseRecord = false;
                }
            } else {
                synchronized (previewView) {
                    // Only when the view was recording and has an encoder with a handler: messages
                    // 1 and then 5 are queued to that handler in that order.
                    if (null != previewView.encoder && previewView.recording) {
                        TextureEncoder encoder = previewView.encoder;
                        if (null != encoder.handler) {
                            encoder.handler.sendMessage(encoder.handler.obtainMessage(1));
                            encoder.handler.sendMessage(encoder.handler.obtainMessage(5));
                        }
                    }
                    previewView.recording = false;
                }
            }
        }
        if (callback != null) {
            final boolean s = state;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Callback cb = callback;
                    if (cb != null) cb.onRecordStateChanged(s);
                }
            });
        }
    }

    /**
     * Returns the client flag, which becomes true at startRecord before the device confirms.
     */
    public boolean isRecording() {
        return recording;
    }

    // ==================== 录像时间（复用 RecordTimeListener 接口） ====================

    @Override
    public void updateRecordTime() {
        // 内部计时，通过回调通知
        VideoRecorder recorder = VideoRecorder.getInstance();
        // Counts at most one step per wall-clock second. When the second differs from
        // recorder.timeS, timeCount is incremented and the new count reported; a repeat call
        // within the same second reports nothing. Example: timeS 12, now 13, timeCount 4 becomes 5
        // and 5 is posted. Since the test is inequality, the wrap from 59 to 0 still counts.
        Time currentTime = new Time();
        currentTime.setToNow();
        int sec;
        if (recorder.timeS != currentTime.second) {
            recorder.timeS = currentTime.second;
            double count = ++recorder.timeCount;
            sec = (int) (count / 1.0);
        } else {
            sec = -1;
        }

        if (sec >= 0 && callback != null) {
            final int cnt = sec;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Callback cb = callback;
                    if (cb != null) cb.onRecordTimeChanged(cnt);
                }
            });
        }
    }

    // ==================== 工具 ====================

    public boolean isConnected() {
        // True only after a 264 status with param3 equal to 1.
        return lastConnectionState == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return lastConnectionState;
    }

    /**
     * A message is dropped when no callback is set at call time.
     */
    private void notifyError(String msg) {
        if (callback != null) {
            final String errMsg = msg;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Callback cb = callback;
                    if (cb != null) cb.onError(errMsg);
                }
            });
        }
    }

}
