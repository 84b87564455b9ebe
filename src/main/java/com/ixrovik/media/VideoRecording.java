/*
 * Records frames to an H.264 file with optional AAC audio, keeps the on-screen recording time, and
 * makes the finished file visible to the media library. A single shared instance is reached
 * through getInstance. startVideoRecording starts the display timer, picks the output path and
 * sets up the encoder and muxer. Each frame then goes through takeRecordEncodeFram, which converts
 * it from RGBA to I420, crops and scales it to the encoder size, and hands it to the encoder.
 * stopVideoRecording reverses these steps and then has the media scanner index recordPath. Two
 * java.util.Timer tasks run on background threads: one drives the time display, and one counts
 * seconds to stop and restart segments by sending command messages.
 */
package com.ixrovik.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.widget.TextView;

import com.galnovik.lib.YuvUtils;
import app.encode.ImageFrame;
import com.ixrovik.lwcxserver.LwcxApplication;
import com.ixrovik.media.encode.LWH264Encoder;
import com.ixrovik.media.encode.LWMediaMuxer;
import com.ixrovik.utils.PathConfig;
import com.garraro.higo.MainApplication;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecording {

    private String TAG = "VideoRecording";

    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance never
     * hands out a half-built instance.
     */
    private static volatile VideoRecording mVideoRecording;
    private boolean isRecordFlag = false;
    private boolean isVideoFrameRate = false;
    private String recordPath = "";
    private Uri uri;

    /**
     * Audio settings written by setAAC. pathId -1 means no audio track, and hadAac tests only that
     * value.
     */
    public boolean aacRec = false;
    public String mAacPath = "";
    public int pathId = -1;
    public int aacTimeLenght = -1;

    private int countingDelayTime = 0;
    private int setTheDelayTime = 4;
    private boolean startDelayedShooting = false;

    /**
     * Holds the value returned by the encoder's init. writeRecordingData compares it with
     * COLOR_FormatYUV420Planar: if they match, frames are passed as I420; otherwise they are
     * converted to NV21 first.
     */
    private int colorFormat = -1;
    /**
     * Size of the frames given to the encoder, chosen in startRecordFilter from the source stream
     * size.
     */
    private int interpolationVideoWidth = 1920;
    private int interpolationVideoHeight = 1080;
    /**
     * Source stream size from the last startRecordFilter call. writeRecordingData uses it to
     * choose the crop or scale path.
     */
    private int curStreamW = 1920;
    private int curStreamH = 1080;
    /**
     * Set to true on the first frame and never set back to false here, so YuvUtils.init is only
     * ever called with the sizes of the first frame.
     */
    private boolean isInitYuv = false;
    byte[] dstData = null;

    /**
     * Counter for setRecordTime: recTime is incremented once per observed change of the wall-clock
     * second, and second stores the last second value seen.
     */
    private int recTime = 0;
    private int second = 0;
    /**
     * State for setFrameRateRecordTime. record_second is the last value shown, and integrationTime
     * is the time carried over from earlier segments, which splitTimeSetting sets.
     */
    private long record_second = 0;
    private long time_h = 0;
    private long time_m = 0;
    private long time_s = 0;
    private long integrationTime = 0;

    private ShowTimerTask showTimerTask;
    // 计时间隔
    private int count_video_time;
    private int count_video_second;
    // 拍视频计时Task
    private CountVideoTask mCountVideoTask;
    // 拍视频帧率计时间隔
    private int count_frame_rate_video_time;

    /**
     * Seconds shown by setFrameRateRecordTime, including integrationTime. splitTimeSetting copies
     * this value into integrationTime.
     */
    private long realTime; //帧率拍摄时间
    /**
     * Guard used by initCountVideoTime so the count timer is only scheduled once until
     * stopCountVideoTimer clears the flag.
     */
    private boolean timerIsRunning = false;

    private OnUpdateRecordTime mTime = null;
    /**
     * Both Timers are created once with the instance, and every start schedules a new task on the
     * same Timer.
     */
    private Timer showTimer = new Timer();
    private Timer countVideoTimer = new Timer();

    // 是否切片停视频（260 停，266开）
    public boolean isSegmentedStop = false;

    /**
     * Application context kept for media scanning. It can also be filled later by getSafeContext
     * or updatePhotoToAlbum.
     */
    private Context mContext;

    private VideoRecording() {
    }

    public static VideoRecording getInstance() {
        if (mVideoRecording == null) {
            synchronized (VideoRecording.class) {
                if (mVideoRecording == null) {
                    mVideoRecording = new VideoRecording();
                }
            }
        }
        return mVideoRecording;
    }

    /**
     * 设置Context
     */
    public void setContext(Context context) {
        if (context != null) {
            // Only the application context is stored, so this long-lived singleton does not keep
            // the caller's own context.
            this.mContext = context.getApplicationContext();
        }
    }

    /**
     * 根据文件路径获取MIME类型
     * @param path 文件路径
     * @return MIME类型字符串，如果无法识别则返回null
     */
    private String getMimeTypeFromPath(String path) {
        if (path == null) {
            return null;
        }
        
        // The name is lowercased so that, for example, "clip.MP4" still maps to video/mp4.
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lowerPath.endsWith(".png")) {
            return "image/png";
        } else if (lowerPath.endsWith(".gif")) {
            return "image/gif";
        } else if (lowerPath.endsWith(".bmp")) {
            return "image/bmp";
        } else if (lowerPath.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lowerPath.endsWith(".avi")) {
            return "video/x-msvideo";
        } else if (lowerPath.endsWith(".3gp")) {
            return "video/3gpp";
        } else if (lowerPath.endsWith(".mov")) {
            return "video/quicktime";
        }
        
        Log.w(TAG, "getMimeTypeFromPath: Unknown file extension for path=" + path);
        return null; // 让MediaScannerConnection自动检测
    }

    /**
     * 获取安全的Context实例
     * 优先使用mContext，如果为null则尝试从LwcxApplication获取
     * @return Context实例，可能为null
     */
    private Context getSafeContext() {
        // 首先尝试使用已设置的mContext
        if (mContext != null) {
            // Tries the stored context first, then the LwcxApplication instance, which is cached
            // into mContext for later calls. Returns null only when both are missing.
            Log.d(TAG, "getSafeContext: Using saved context");
            return mContext;
        }
        
        // 如果mContext为null，尝试从LwcxApplication获取
        LwcxApplication app = LwcxApplication.getApplication();
        if (app != null) {
            mContext = app; // 保存以便下次使用
            Log.d(TAG, "getSafeContext: Using LwcxApplication");
            return app;
        }
        
        // 都无法获取，返回null
        Log.e(TAG, "getSafeContext: No valid context available, mContext is null and LwcxApplication is null");
        return null;
    }

    public boolean isRecordFlag() {
        return isRecordFlag;
    }

    public void setRecordFlag(boolean recordFlag) {
        isRecordFlag = recordFlag;
    }

    public boolean isVideoFrameRate() {
        return isVideoFrameRate;
    }

    public void setVideoFrameRate(boolean videoFrameRate) {
        isVideoFrameRate = videoFrameRate;
    }

    /**
     * 开始录制视频
     */
    public void startVideoRecording(int curStreamW, int curStreamH) {
        // The display timer starts before the encoder is set up. recordPath is saved so
        // stopVideoRecording can scan that same file afterward.
        startShowTimer(); // 视频计时器开启
        recordPath = PathConfig.getVideoPath();
        startRecordFilter(recordPath,true, 15,false, curStreamW, curStreamH);
    }

    /**
     * 结束录制视频
     */
    public void stopVideoRecording() {
        // The file is scanned only after the encoder is closed and the muxer is uninitialized.
        cancelTimer(); // 视频计时器关闭
        stopRecordFilter(true, false);
        updatePhotoToAlbum(recordPath);
    }

    /**
     * 设置aac文件
     */
    public void setAAC(String aacPath, int pathId, int aacTimeLength) {
        // Only stores the audio settings. They take effect at the next startRecordFilter, which
        // reads them through hadAac.
        aacRec = true;
        mAacPath = aacPath;
        this.pathId = pathId;
        aacTimeLenght = aacTimeLength;
    }

    public boolean hadAac() {
        return pathId != -1;
    }

    public void stopPlayAac() {
        LWMediaMuxer.getInstance().stopPlayAac();
    }

    /*
    录制视频编码停止
             */
    private void stopRecordFilter(boolean stopAac, boolean deleteFile) {
        // The encoder is closed before the muxer is uninitialized. Audio recording is stopped only
        // when stopAac is true. deleteFile is not read.
        LWH264Encoder.getInstance().close();
        LWMediaMuxer.getInstance().UnInit();
        if (stopAac) {
            LWMediaMuxer.getInstance().RecAacStop2();
        }
        countingDelayTime = 0;
    }

    public boolean isStartDelayedShooting() {
        return startDelayedShooting;
    }

    public void setStartDelayedShooting(boolean startDelayedShooting) {
        this.startDelayedShooting = startDelayedShooting;
    }

    /*
     * 录制视频编码开始
     */
    private void startRecordFilter(String filePath, boolean once, int timeoutms, boolean first, int curStreamW, int curStreamH) {
        // The muxer path and the encoder time are set before init. For example, a 1024x576 stream
        // gives a 1280x720 encoder. init is called with a 2500000 bit rate and the audio flag, and
        // the result is stored in colorFormat.
        LWMediaMuxer.getInstance().setRecordPath(filePath);
        LWH264Encoder.getInstance().setTimeUs(0);
        this.curStreamW = curStreamW;
        this.curStreamH = curStreamH;
        // Only these two stream sizes set a special encoder size. Any other size uses 1920x1080.
        if (curStreamW == 2048 && curStreamH == 1152) {
            interpolationVideoWidth = 1920;
            interpolationVideoHeight = 1080;
        } else if (curStreamW == 1024 && curStreamH == 576) {
            interpolationVideoWidth = 1280;
            interpolationVideoHeight = 720;
        } else {
            interpolationVideoWidth = 1920;
            interpolationVideoHeight = 1080;
        }
        // The last init argument is the only value that differs between the two calls: it is true
        // in frame-rate mode.
        if (isVideoFrameRate) {
            colorFormat = LWH264Encoder.getInstance().init(interpolationVideoWidth, interpolationVideoHeight, timeoutms, 2500000, hadAac(), true);
        } else {
            colorFormat = LWH264Encoder.getInstance().init(interpolationVideoWidth, interpolationVideoHeight, timeoutms, 2500000, hadAac(), false);
        }

        if (hadAac()) {
            // When the AAC file has been read to the end, command 6 is sent, but only if recording
            // is still flagged on.
            LWMediaMuxer.getInstance().setmReadAacFile(new LWMediaMuxer.ReadAacFile() {
                @Override
                public void onReadSart() {

                }

                @Override
                public void onReadFinish() {
                    if (getInstance().isRecordFlag()) {
                        LwcxApplication.mLwcxLibServer.sendCmdMsg(6, 0, 0, null);
                    }
                }
            });

            LWMediaMuxer.getInstance().RecAac(mAacPath, LwcxApplication.getApplication(), pathId);
        }
    }

    // 对录制数据处理
    public void takeRecordEncodeFram(ImageFrame imageInfo){
        // Any exception from conversion or encoding is printed and swallowed, so the caller never
        // receives it for a bad frame.
        try {
            writeRecordingData(imageInfo.buffer, imageInfo.width, imageInfo.height, imageInfo.stride);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    // 裁剪录制视频数据
    private void writeRecordingData(ByteBuffer resultBuffers, int znWidth, int znHeight, int rowStride) {
        // The RGBA bytes are converted into an I420 buffer of width*height*3/2 bytes. For example,
        // 2048x1152 gives 2359296 luma bytes plus 1179648 chroma bytes, 3538944 in total.
        byte[] deBytes = decodeValue(resultBuffers);
        byte[] rgbTONv21 = new byte[znWidth * znHeight * 3 / 2];
        YuvUtils.RgbaToI420(deBytes, rgbTONv21, rowStride, znWidth, znHeight);
        int interW = interpolationVideoWidth;
        int interH = interpolationVideoHeight;
        // For a 2048x1152 source, a 1920x1080 region is cropped from the top-left corner (0,0). No
        // scaling is done, since the crop already matches the encoder size.
        if (curStreamW == 2048 && curStreamH == 1152) {
            dstData = new byte[interW * interH * 3 / 2];
            if (!isInitYuv) {
                isInitYuv = true;
                YuvUtils.init(znWidth, znHeight, interpolationVideoWidth, interpolationVideoHeight);
            }
            YuvUtils.cropYUV(rgbTONv21, znWidth, znHeight, dstData, interpolationVideoWidth, interpolationVideoHeight, 0, 0);
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                LWH264Encoder.getInstance().offerEncoder(dstData, null);
            } else {
                byte[] dstDataYUV = new byte[interpolationVideoWidth * interpolationVideoHeight * 3 / 2];
                YuvUtils.I420ToNV21(dstData, dstDataYUV, interpolationVideoWidth, interpolationVideoHeight, true);
                LWH264Encoder.getInstance().offerEncoder(dstDataYUV, null);
            }
        } else if (curStreamW == 1024 && curStreamH == 576) {
            // For a 1024x576 source, an 818x460 region starting at x=100, y=0 is cropped
            // (100+818=918, which fits within 1024). It is then scaled up to the 1280x720 encoder
            // size.
            int cropW = 818;
            int cropH = 460;
            int mX = 100;
            int mY = 0;
            dstData = new byte[cropW * cropH * 3 / 2];
            if (!isInitYuv) {
                isInitYuv = true;
                YuvUtils.init(znWidth, znHeight, cropW, cropH);
            }
            YuvUtils.cropYUV(rgbTONv21, znWidth, znHeight, dstData, cropW, cropH, mX, mY);
            // This local array holds the scaled frame. this.dstData still holds the 818x460 crop
            // used as the scale source.
            byte[] dstData = new byte[interW * interH * 3 / 2];
            YuvUtils.I420Scale(this.dstData, cropW, cropH, dstData, interpolationVideoWidth, interpolationVideoHeight);
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                LWH264Encoder.getInstance().offerEncoder(dstData, null);
            } else {
                byte[] dstDataYUV = new byte[interpolationVideoWidth * interpolationVideoHeight * 3 / 2];
                YuvUtils.I420ToNV21(dstData, dstDataYUV, interpolationVideoWidth, interpolationVideoHeight, true);
                LWH264Encoder.getInstance().offerEncoder(dstDataYUV, null);
            }
        } else {
            byte[] dstData = new byte[interW * interH * 3 / 2];
            // For any other source size, the whole frame is scaled to 1920x1080 without cropping.
            YuvUtils.I420Scale(rgbTONv21, znWidth, znHeight, dstData, interpolationVideoWidth, interpolationVideoHeight);
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                LWH264Encoder.getInstance().offerEncoder(dstData, null);
            } else {
                byte[] dstDataYUV = new byte[interpolationVideoWidth * interpolationVideoHeight * 3 / 2];
                YuvUtils.I420ToNV21(dstData, dstDataYUV, interpolationVideoWidth, interpolationVideoHeight, true);
                LWH264Encoder.getInstance().offerEncoder(dstDataYUV, null);
            }
        }
    }

    private byte[] decodeValue(ByteBuffer bytes) {
        // Copies the bytes from position to limit and moves the buffer's position to its limit.
        byte[] buffer = new byte[bytes.limit() - bytes.position()];
        bytes.get(buffer);
        return buffer;
    }

    /*
       录像计时器
        */
    public void setRecordTime(TextView showTime) {
        if (showTime != null) {
            // The count only advances when this is called in a new wall-clock second, so callers
            // must call it at least once a second. The count is divided by the recording speed.
            // For example, recTime 150 at speed 1 gives m=2 and s=30, shown as "02:30". Minutes
            // wrap at 60 because of the %3600 step.
            Time time = new Time();
            time.setToNow();
            int ms = time.second;
            if (second != ms) {
                second = ms;
                recTime++;
                int m = (int) (recTime / LWH264Encoder.getInstance().getRecordingSpeed() % 3600.0 / 60.0);
                int s = (int) (recTime / LWH264Encoder.getInstance().getRecordingSpeed() % 60.0);
                showTime.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
            }
        }
    }

    /*
   视频帧率拍摄时间
    */
    public void setFrameRateRecordTime(TextView showTime) {
        // The encoder's record time is divided by 20 to get seconds, and time from earlier
        // segments is added. For example, 3000/20=150 with no carried time shows "02:30". The hour
        // is worked out but not shown, so 3725 seconds displays as "02:05". The text is refreshed
        // only when the value changes and a view is given.
        long time = LWH264Encoder.getInstance().getRecordTime() / 20;
        count_frame_rate_video_time = (int) time;
        time = time + integrationTime; //加上之前累计的时间
        realTime = time;
        if (record_second != time) {
            if (showTime != null) {
                record_second = time;
                time_h = (time / 3600);
                time_m = ((time % 3600) / 60);
                time_s = (time % 60);
                showTime.setText(String.format("%02d", time_m) + ":" + String.format("%02d", time_s));
            }
        }
    }

    /**
     * Resets both time displays, including the carried segment time, before a new recording.
     */
    public void cleanRecordTime() {
        recTime = 0;
        second = 0;
        record_second = 0;
        time_h = 0;
        time_m = 0;
        time_s = 0;
        integrationTime = 0;
    }

    /*
     视频计时
     */
    private class ShowTimerTask extends TimerTask {

        @Override
        public void run() {
            // The listener runs on the Timer's background thread, and it is skipped entirely in
            // frame-rate mode.
            if (!isVideoFrameRate()) {
                if (mTime != null) {
                    mTime.updateRecordTime();
                }
            }
        }
    }

    private void startShowTimer() {
        // The previous task is cancelled before a new one is scheduled, every 600 ms after an
        // initial 600 ms delay.
        if (showTimer != null && showTimerTask != null) {
            showTimerTask.cancel();
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 600, 600);
    }

    private void cancelTimer() {
        if (showTimer != null && showTimerTask != null) {
            showTimerTask.cancel();
        }
    }

    public interface OnUpdateRecordTime {
        void updateRecordTime();
    }

    /*
视频帧率计时间隔计时
 */
    private class CountVideoTask extends TimerTask {

        @Override
        public void run() {
            // Ticks once a second, but only while the wifi flag is set. At tick 271 it sets
            // isSegmentedStop and sends command 26. Five ticks later, at 276, it clears the flag,
            // resets the count to 0 and sends command 25, so the cycle repeats every 276 counted
            // seconds.
            if (LwcxApplication.isConnectWifi) {
                count_video_time++;
                if (count_video_time == 271) {
                    // 发送消息，写入停视频帧率编码标识
                    isSegmentedStop = true;
                    LwcxApplication.mLwcxLibServer.sendCmdMsg(26, 0, 0, null);
                } else if (count_video_time == 271 + 5) {
                    // 发送消息，写入开视频帧率编码标识
                    isSegmentedStop = false;
                    count_video_time = 0;
                    LwcxApplication.mLwcxLibServer.sendCmdMsg(25, 0, 0, null);
                }
            }
        }
    }

    private void startCountVideoTimer() {
        if (countVideoTimer != null && mCountVideoTask != null) {
            mCountVideoTask.cancel();
        }
        mCountVideoTask = new CountVideoTask();
        // Runs once a second, with the first run one second after scheduling.
        countVideoTimer.schedule(mCountVideoTask, 1 * 1000, 1 * 1000);
    }

    public void stopCountVideoTimer() {
        // Resets both counters and clears timerIsRunning so initCountVideoTime can start the timer
        // again. Nothing happens if no task was ever created.
        if (countVideoTimer != null && mCountVideoTask != null) {
            count_video_time = 0;
            count_frame_rate_video_time = 0;
            mCountVideoTask.cancel();
            timerIsRunning = false;
            Log.e(TAG, "mCountVideoTask===停止");
        }
    }

    public void initCountVideoTime() {
        // Skips the call if the timer is already running. Otherwise it zeroes the counters,
        // records the current wall-clock second and schedules the task.
        if (!timerIsRunning) {
            Log.e(TAG, "mCountVideoTask===计时器开始");
            timerIsRunning = true;
            count_video_time = 0;
            count_frame_rate_video_time = 0;
            Time time = new Time();
            time.setToNow();
            count_video_second = time.second;
            startCountVideoTimer();
        }
    }

    // 切片时间到后，进行自动切片拍摄
    private void splitTimeSetting() {
        // Works from count_frame_rate_video_time, which setFrameRateRecordTime sets. At 260 it
        // stops the segment and saves realTime into integrationTime, so the next segment's display
        // continues from that value. At 266 it resets the counter and sends command 25.
        if (count_frame_rate_video_time == 260) {
            isSegmentedStop = true;
            LwcxApplication.mLwcxLibServer.sendCmdMsg(26, 0, 0, null);
            integrationTime = realTime; //结束时累加
        } else if (count_frame_rate_video_time == 266) {
            isSegmentedStop = false;
            count_frame_rate_video_time = 0;
            LwcxApplication.mLwcxLibServer.sendCmdMsg(25, 0, 0, null);
        }
    }

    public void setUpdateRecordTime(OnUpdateRecordTime time) {
        mTime = time;
    }

    /**
     * 跟新相册,刷新资源
     */
    public void updatePhotoToAlbum(String path) {
        // The context comes from getSafeContext, or else from MainApplication.getContext(), which
        // is also cached. The method returns quietly if no context can be found or if that lookup
        // throws.
        if (path == null) {
            Log.e(TAG, "updatePhotoToAlbum: path is null");
            return;
        }
        
        Log.d(TAG, "updatePhotoToAlbum: path=" + path);
        Log.d(TAG, "updatePhotoToAlbum: mContext=" + (mContext != null ? "not null" : "null"));
        
        Context safeContext = getSafeContext();
        if (safeContext == null) {
            // 如果仍然无法获取context，尝试使用MainApplication.getContext()
            Log.e(TAG, "updatePhotoToAlbum: Cannot update photo, context is null. Trying to use MainApplication...");
            try {
                Context mainAppContext = MainApplication.getContext();
                if (mainAppContext != null) {
                    safeContext = mainAppContext;
                    mContext = mainAppContext; // 保存以便下次使用
                    Log.d(TAG, "updatePhotoToAlbum: Using MainApplication.getContext()");
                } else {
                    Log.e(TAG, "updatePhotoToAlbum: MainApplication.getContext() also returned null");
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "updatePhotoToAlbum: Error getting MainApplication context: " + e.getMessage(), e);
                return;
            }
        }
        
        // Android 10+ 使用MediaScannerConnection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "updatePhotoToAlbum: Using MediaScannerConnection.scanFile for Android 10+");
            // 根据文件路径确定MIME类型，这样可以指定媒体类型（图片/视频）
            String mimeType = getMimeTypeFromPath(path);
            String[] mimeTypes = mimeType != null ? new String[]{mimeType} : null;
            Log.d(TAG, "updatePhotoToAlbum: Detected MIME type=" + mimeType + " for path=" + path);
            try {
                MediaScannerConnection.scanFile(safeContext, new String[]{path}, mimeTypes,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri != null) {
                                    Log.d(TAG, "updatePhotoToAlbum: path资源刷新成功路径为=" + path + ", uri=" + uri);
                                } else {
                                    Log.e(TAG, "updatePhotoToAlbum: path资源刷新失败，uri为null, path=" + path);
                                }
                            }
                        });
                Log.d(TAG, "updatePhotoToAlbum: MediaScannerConnection.scanFile called successfully");
            } catch (Exception e) {
                Log.e(TAG, "updatePhotoToAlbum: Error scanning file: " + e.getMessage(), e);
            }
        } else {
            // Android 10以下使用传统方式
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // On older releases a scan broadcast is sent with a file URI, which is also kept in
            // the uri field.
            uri = Uri.fromFile(new File(path));
            Log.d(TAG, "updatePhotoToAlbum: Using ACTION_MEDIA_SCANNER_SCAN_FILE, uri=" + uri);
            intent.setData(uri);
            try {
                safeContext.sendBroadcast(intent);
                Log.d(TAG, "updatePhotoToAlbum: Broadcast sent successfully");
            } catch (Exception e) {
                Log.e(TAG, "updatePhotoToAlbum: Error sending broadcast: " + e.getMessage(), e);
            }
        }
    }

}
