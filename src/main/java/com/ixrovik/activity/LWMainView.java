/*
 * A custom LinearLayout that inflates the main screen, registers itself for the lwcxLibServer data
 * stream, photo completion and record-time updates, and turns those events into UI work. Video
 * frames go to the filter view, and their size is kept for the next recording. Photo data either
 * starts a filter recording or goes to Photograph. Status codes from onMsgStatus become Handler
 * messages, and the Handler drives MainWidget1, the filter view and the VideoRecording timer. The
 * static registered field lets only the newest instance clear the shared callbacks when it
 * detaches.
 */
package com.ixrovik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrovik.activity.widget.MainWidget1;
import app.encode.FrameListener;
import app.encode.ImageFrame;
import com.ixrovik.filter.widget.LWFilterView3;
import com.ixrovik.lwcxserver.lwcxLibServer;
import com.ixrovik.media.Photograph;
import com.ixrovik.media.VideoRecording;
import com.ixrovik.utils.LWTools;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

public class LWMainView extends LinearLayout implements View.OnClickListener, lwcxLibServer.DataCb, VideoRecording.OnUpdateRecordTime, Photograph.OnPhotographyCompleted {
    private String TAG = "LWMainActivity";
    private static final int REQUEST_ENABLE_BT = 1;// 请求打开蓝牙代码

    private static final int REQUEST_PERMISSION_BT = 2;//请求校验权限的代码
    /**
     * Shown photo progress, computed in onMsgStatus case 1 as 100 minus the reported value and
     * read by Handler message 2.
     */
    private int photo_progress = 100;
    private LWFilterView3 lw_filter_view;
    private boolean isRidOpen = false;

    ImageView test;

    private boolean isZoomMapState = false;//是否缩放状态

    private boolean isSplitState = false;//是否分屏状态

    private MainWidget1 mWidget;

    /** The view the server, photo and recording singletons call back; a newer view replaces it. */
    private static LWMainView registered;

    /**
     * Size passed to startVideoRecording, refreshed from incoming frames only while not recording,
     * so 1280x720 is used if recording starts before any frame arrives.
     */
    private int videoWidth = 1280;

    private int videoHigh = 720;



    private  boolean isVideoFlag = false;

    private boolean isGetImageVersionFlag = false;//是否获取到图片版本号


    private int isWifiStateNum = 0;//用来记录上一次的wifi状态消息

    /**
     * Every constructor calls onCreate, which runs after field initializers, so handler and
     * hideProgressView already exist when callbacks are registered.
     */
    public LWMainView(Context context) {
        super(context);
        onCreate();
    }

    public LWMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public LWMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }

    /**
     * These click methods forward to mWidget, which onCreate assigns during construction.
     */
    public void click1() {
        mWidget.click1();
    }

    public void click2() {
        mWidget.click2();
    }

    public void clickPhotoBtn() {
        mWidget.clickPhotoBtn();
    }

    public void clickVideoBtn() {
        mWidget.clickVideoBtn();
    }

    protected void onCreate() {
        // The layout must be inflated into this view before any findViewById call below can find
        // lw_filter_view or iv_test.
        LayoutInflater.from(this.getContext()).inflate(R.layout.activity_main, this);
        test = findViewById(R.id.iv_test);
        test.setVisibility(INVISIBLE);
        test.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),HomePageActivity.class));
            }
        });

        Log.e("LWMainActivity", "onCreatea-----------------------");
        
        // 初始化Photograph和VideoRecording的context
        Context context = getContext();//初始化上下文
        // With a context, Photograph gets a context-based media util and VideoRecording gets the
        // context; without one, only the no-argument media util is created.
        if (context != null) {
            Photograph.getInstance().createMediaUtil(context);
            VideoRecording.getInstance().setContext(context);//将上下文传递给VideoRecording
        } else {
            Log.e("LWMainActivity", "getContext() is null, trying to create MediaUtil without context");
            // 如果getContext()返回null，使用不带参数的方法
            Photograph.getInstance().createMediaUtil();
        }
        
        Log.e("LWMainActivity", "onCreate-----------------------");
        // initView runs before MainWidget1 is built, so the filter view and its encode callback
        // are ready before the widget gets this view.
        initView();
        Log.e("LWMainActivity", "onCreate1-----------------------");
        mWidget = new MainWidget1(this);
        Log.e("LWMainActivity", "onCreate2-----------------------");


        // Registration comes last, after the widget and filter view exist, because the callbacks
        // they trigger use both.
        Photograph.getInstance().setPhotoCompletedCallback(this);
        Log.e("LWMainActivity", "onCreate3-----------------------");
        int languageType = LWTools.languageType;//预设语言
        VideoRecording.getInstance().setUpdateRecordTime(this);
        MainApplication.mLwcxLibServer.setDataCb(this, 1);
        // Marks this instance as the live callback target, replacing any earlier view, so that
        // view's detach will not unregister this one.
        registered = this;
        Log.e("LWMainActivity", "onCreate4-----------------------");
        Log.e(TAG, "生命周期=onCreate");
    }

    @Override
    protected void onDetachedFromWindow() {
        // The record countdown timer is stopped on every detach, whether or not this instance is
        // still registered.
        super.onDetachedFromWindow();
        Log.e(TAG, "生命周期=onDestroy");
        VideoRecording.getInstance().stopCountVideoTimer();
        // The shared singletons are cleared only if no newer view has taken over; otherwise its
        // callbacks would be removed.
        if (registered == this) {
            registered = null;
            MainApplication.mLwcxLibServer.setDataCb(null, 1);
            Photograph.getInstance().setPhotoCompletedCallback(null);
            VideoRecording.getInstance().setUpdateRecordTime(null);
        }
        // Drops queued messages and any pending hideProgressView post, so none run against a
        // detached view.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        lw_filter_view.onRelease();
    }

    private void initView() {
        lw_filter_view =  findViewById(R.id.lw_filter_view);
        // Frames that the filter view encodes go directly to VideoRecording as recording input.
        lw_filter_view.setImageEncodeCB(new FrameListener() {
            @Override
            public void onImageEncoder(ImageFrame imageInfo) {
                VideoRecording.getInstance().takeRecordEncodeFram(imageInfo);
            }
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 接收到数据流
     *
     * @param type     类型，1 视频帧，2 拍照数据
     * @param data     数据
     * @param width    宽
     * @param height   高
     */
    @Override
    public void onFrameRecv(int type, byte[] data, int len, String vtype, int width, int height, int rotate, int sendip, int encrypted) {
        // For type 1, the frame is drawn by the filter view, and its size is stored only when no
        // recording is running, so an active recording keeps its starting size.
        if (data == null) {
            return;
        }
        if (type == 1) {
            lw_filter_view.setVideoBuffer(data, width, height);
            if (!VideoRecording.getInstance().isRecordFlag()) {
                videoWidth = width;
                videoHigh = height;
            }
        } else if (type == 2) {
            Log.e(TAG, "isSpecialEffectsPhotography==" + Photograph.getInstance().isSpecialEffectsPhotography);
            // In special-effects mode, the photo comes from a filter recording instead of the raw
            // data, and the flag tells Photograph that this capture has started.
            if (Photograph.getInstance().isSpecialEffectsPhotography) {
                lw_filter_view.startRecording();
                Photograph.getInstance().isStartSpecialEffectsPhotography = true;
            } else {
                Photograph.getInstance().startTakingPhotos(data);
            }
            // The progress flag is cleared on both paths, once photo data has arrived.
            Photograph.getInstance().isPhotographyProgress = false;
        }
    }

    @Override
    public void onSendRtmBuf(byte[] data, int len) {

    }

    @Override
    public void onUdpRecv(byte[] data, int len) {
        if (handler != null)
            handler.sendEmptyMessage(6);
    }

    /**
     * @param type       消息类型
     * @param total      消息总个数
     * @param index      当前消息所处的个数
     * @param recordTime 录像时长
     * @param startTime  视频开始时间
     * @param leng       文件名
     */
    @Override
    public void onMsgStatus(int type, int total, int index, long recordTime, long startTime, String leng) {
        // Status callbacks only post message codes to handler, so the widget and filter view are
        // changed on the handler's looper thread.
        switch (type) {
            case 264://wifi状态
                // 1 - 连接成功，0-连接失败
                if (handler != null)
                    handler.sendEmptyMessage(23);
                // Message 23 is posted for every wifi report, and 24 follows only when recordTime
                // is 1; see the handler for how the pair is read.
                if (recordTime == 1) {
                    if (handler != null)
                        handler.sendEmptyMessage(24);
                }
                break;
            case 288://MSG_RECV_VIDEO_LIST_DATA
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_LIST_DATA:" + "total:" + total + "  index:" + index + "  recordTime:" + recordTime + "  startTime:" + startTime + "  file:" + leng);


                break;
            case 304://MSG_RECV_VIDEO_DOWNLOAD_START
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_START");
                break;
            case 306://MSG_RECV_VIDEO_DOWNLOAD_PROGRESS
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_PROGRESS recvSize: " + recordTime + "  totalSize: " + startTime + "  precent: " + index);
                break;
            case 307://MSG_RECV_VIDEO_DOWNLOAD_SUCCESS
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_SUCCESS");


                break;
            case 305://MSG_RECV_VIDEO_DOWNLOAD_ERROR
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_ERROR");

                break;
            case 320://MSG_RECV_VIDEO_PLAYBACK_PROGRESS
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_PLAYBACK_PROGRESS starttime: " + recordTime + "  stoptime: " + startTime);
                break;
            case 272://MSG_RECV_DELETE_FILE_SUCCESS
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_SUCCESS");

                break;
            case 273://MSG_RECV_DELETE_FILE_NOTEXISTS
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_NOTEXISTS");
                break;
            case 274://MSG_RECV_DELETE_FILE_ERROR
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_ERROR");
                break;
            // Toggles recording from the current flag, so two 257 messages in a row start and then
            // stop it.
            case 257://本地录像开关：正在录像则停止，否则开始
                if (VideoRecording.getInstance().isRecordFlag()) {
                    Log.e(TAG, "录像===本地停止录像---");
                    VideoRecording.getInstance().stopVideoRecording();
                    VideoRecording.getInstance().setRecordFlag(false);
                    if (handler != null)
                        handler.sendEmptyMessage(4);
                } else {
                    Log.e(TAG, "录像===本地开始录像---");
                    // The stored frame size is used, for example 1920x1080 if the last frame
                    // before starting had that size.
                    VideoRecording.getInstance().startVideoRecording(videoWidth, videoHigh);
                    VideoRecording.getInstance().setRecordFlag(true);
                    if (handler != null)
                        handler.sendEmptyMessage(3);
                }
                break;
            case 259://MSG_RECV_RECORD_STOP
                Log.e("onMsgStatus", "MSG_RECV_RECORD_STOP");
                VideoRecording.getInstance().stopVideoRecording();
                VideoRecording.getInstance().setRecordFlag(false);
                if (handler != null)
                    handler.sendEmptyMessage(4);
                Log.e(TAG, "录像===卡录像 停止录像---");
                break;
            case 258://MSG_RECV_RECORD_START
                Log.e("onMsgStatus", "MSG_RECV_RECORD_START");
                VideoRecording.getInstance().startVideoRecording(videoWidth, videoHigh);
                VideoRecording.getInstance().setRecordFlag(true);
                if (handler != null)
                    handler.sendEmptyMessage(3);
                Log.e(TAG, "录像===卡录像 开始录像---");
                break;
            case 1://拍照进度
                // For example, a reported value of 30 gives progress 70, and 100 gives 0, which
                // also clears the progress flag.
                if (recordTime >= 0) {
                    photo_progress = 100 - (int) recordTime;
                    Log.e(TAG, "startCircleProgressViewphoto_progress=" + photo_progress);
                    if (handler != null) {
                        handler.sendEmptyMessage(2);

                        if (photo_progress == 0) {
                            Photograph.getInstance().isPhotographyProgress = false;
                        }
                        Log.e(TAG, "photo_progress==" + photo_progress);
                    }
                }
                // Any nonzero startTime is treated as a failed photo: the flag is cleared and
                // message 1 hides the progress view.
                if (startTime != 0) {
                    Log.e(TAG, "photo_progress==拍照失败");
                    if (handler != null) {
                        Photograph.getInstance().isPhotographyProgress = false;
                        handler.sendEmptyMessage(1);
                    }
                }
                break;
        }
    }

    /**
     * Reads the connection state kept by the widget.
     */
    public boolean getWifiState() {
        return mWidget.isWifiConnected;
    }

    /**
     * The filter recording always stops; the timer is stopped and the widget updated only when the
     * stop is not segmented.
     */
    private void stopRecrod() {
        lw_filter_view.stopRecording();
        if (!VideoRecording.getInstance().isSegmentedStop) {
            if(mWidget != null){
                VideoRecording.getInstance().stopCountVideoTimer();//关闭倒计时
                mWidget.visualRecordTimeWidget();
            }
        }
    }
    /**
     * 更新录像时间
     */
    @Override
    public void updateRecordTime() {
        // Posting to the handler moves the widget's time refresh onto the handler's looper thread.
        if (handler != null)
            handler.sendEmptyMessage(5);
    }

    /**
     * Built from the looper of the thread that constructs the view, so it runs all UI updates that
     * the callbacks post.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.e(TAG, "wifi状态--1~~msg~~~~~~~~~~~~~~~~" + msg);
            switch (msg.what) {
                // Gives Photograph the widget's circle progress view before each update, then
                // shows photo_progress.
                case 2://照片
                    if (mWidget != null) {
                        Log.e(TAG, "startCircleProgressViewPHOTO_TIP abababaababab");
                        Photograph.getInstance().setCircleProgressView(mWidget.mainWidgetGetCircleProgressView());
                        Photograph.getInstance().startCircleProgressView(photo_progress, false);
                        Log.e(TAG, "startCircleProgressViewPHOTO_TIP 333333333");
                    }
                    break;
                case 1://拍照失败
                    if (mWidget != null)
                        mWidget.mainWidgetGetCircleProgressView().setVisibility(GONE);
                    break;
                // Starts the filter recording that feeds encoded frames to VideoRecording, then
                // starts its time counter and updates the widget.
                case 3://开始录像
                    lw_filter_view.startRecording();
                    VideoRecording.getInstance().initCountVideoTime();//开始倒计时
                    if (mWidget != null)
                        mWidget.visualRecordTimeWidget();
                    break;
                case 4://停止录像
                    stopRecrod();
                    break;
                case 5://刷新录像时间
                    if (mWidget != null)
                        mWidget.setRecordTime();
                    break;
                case 22:
                    if (mWidget != null)
                        mWidget.setFrameRateRecordTime();
                    break;
                case 23:
                    // A 23 right after another 23 means a report came with no connected follow-up,
                    // so controls are hidden. For example, 23 then 24 stays connected, a later
                    // single 23 changes nothing visible, and a second 23 disconnects.
                    if (isWifiStateNum == 23) {
                        MainApplication.isConnectWifi = false;
                        mWidget.hideControl(false);
                    }
                    isWifiStateNum = 23;
                    break;
                // A connected report always shows the controls and records 24, so the next lone 23
                // does not disconnect.
                case 24:
                    isWifiStateNum = 24;
                    MainApplication.isConnectWifi = true;
                    Log.e(TAG, "连接了wifi----91--");
                    mWidget.hideControl(true);
                    break;
                // Unlike the 23 path, this disconnects at once and also releases the filter view.
                case 25://WiFi断开时
                        MainApplication.isConnectWifi = false;
                        mWidget.hideControl(false);
                    lw_filter_view.onRelease();
                    break;
                case 33:
                    if (mWidget != null)
                        mWidget.startRecord();
                    break;
                case 34:
                    if (mWidget != null)
                        mWidget.startRecord();
                    break;


            }
            return true;
        }
    });


    /**
     * Delayed hide of the photo progress view, posted after a photo completes.
     */
    private Runnable hideProgressView = new Runnable() {
        @Override
        public void run() {
            if (mWidget != null)
                mWidget.hideCircleProgressView(false);
        }
    };
    @Override
    public void photographyCompleted(int status) {
        if (handler != null) {
            // Hides the progress view 500 ms after completion, so the finished state stays visible
            // briefly.
            handler.postDelayed(hideProgressView,500);
        }

    }

    @Override
    public void clickToPhoto() {
        if (handler != null) {
            // A new photo request cancels a pending hide from the previous photo, so it cannot
            // close the new progress view.
            handler.removeCallbacks(hideProgressView);
        }
    }

}
