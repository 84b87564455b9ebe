/*
 * Hosts a live camera screen: frames from the lwcxLibServer data callback are drawn into a filter
 * view, while status codes start or stop local video recording and drive a photo progress ring.
 * Server, recording-timer and photo callbacks do not touch widgets directly; they post a message
 * code to a single Handler, created on the main thread with the activity, which does the view
 * work. onCreate wires the Photograph and VideoRecording singletons to this activity, onResume
 * registers for server data, and onDestroy detaches every one of them and drops pending messages.
 * The recording frame size follows the incoming stream only while no recording runs, so the size
 * is fixed for the length of each recording.
 */
package com.ixrovik.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.ixrovik.activity.widget.MainWidget;
import com.ixrovik.filter.widget.LWFilterView3;
import com.ixrovik.lwcxserver.lwcxLibServer;
import com.ixrovik.media.Photograph;
import com.ixrovik.media.VideoRecording;
import com.ixrovik.utils.LWTools;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

/**
 * One object serves as click listener, server data callback, record-time listener and
 * photo-completion listener, so all four sources funnel into the same handler.
 */
public class LWMainActivity extends FragmentActivity implements View.OnClickListener , lwcxLibServer.DataCb , VideoRecording.OnUpdateRecordTime , Photograph.OnPhotographyCompleted  {

    private String TAG = "LWMainActivity";
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_PERMISSION_BT = 2;
    private MainWidget mWidget;
    private LWFilterView3 lw_filter_view;

    /**
     * Percentage shown by the progress ring, derived in status 1 as 100 minus freeTime and read by
     * handler case 2 on the main thread.
     */
    private int photo_progress = 100;

    private boolean isRidOpen = false;

    private boolean isZoomMapState = false;
    private boolean isSplitState = false;
    // 视频录制解码宽高
    private int videoWidth = 1280;
    /**
     * Overwritten by each type-1 frame while not recording, so status 257 or 258 starts the
     * encoder at the size of the most recent frame.
     */
    private int videoHigh = 720;
    private boolean isVideoFlag = false;
    private boolean isGetImageVersionFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreatef-----------------------");
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreatee-----------------------");
        // Keeps the display awake while the activity is in the foreground, since the screen shows
        // a live stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e(TAG, "onCreated-----------------------");
        Log.e(TAG, "onCreatec-----------------------");
        LWTools.hideBottomUIMenuAppCompatActivity(LWMainActivity.this);
        Log.e(TAG, "onCreateb-----------------------");
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreatea-----------------------");
        // The singletons receive this activity as their context before any view or callback is set
        // up.
        Photograph.getInstance().createMediaUtil(this);
        VideoRecording.getInstance().setContext(this);
        Log.e(TAG, "onCreate-----------------------");
        // Must follow setContentView, because findViewById can only find the filter view once the
        // layout is inflated.
        initView();
        Log.e(TAG, "onCreate1-----------------------");
        mWidget = new MainWidget(LWMainActivity.this);
        Log.e(TAG, "onCreate2-----------------------");
        // Routes photographyCompleted and clickToPhoto here; cleared again in onDestroy.
        Photograph.getInstance().setPhotoCompletedCallback(this);
        Log.e(TAG, "onCreate3-----------------------");
        int language = LWTools.languageType;
        // Routes record-timer ticks to updateRecordTime, which posts message 5.
        VideoRecording.getInstance().setUpdateRecordTime(this);
        Log.e("LWMainActivity", "onCreate4-----------------------");

        Log.e(TAG, "生命周期=onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume, so data flows to this activity whenever it returns to
        // the foreground; onDestroy clears it with the same second argument.
        MainApplication.mLwcxLibServer.setDataCb(this, 1);
        Log.e(TAG, "生命周期=onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when connected and a local recording is running is command 6 sent to the server on
        // leaving the foreground; otherwise pausing sends nothing.
        if(MainApplication.isConnectWifi){
            if (VideoRecording.getInstance().isRecordFlag()) {
                MainApplication.mLwcxLibServer.sendCmdMsg(6, 0, 0, null);
            }
        }
        Log.e(TAG, "生命周期=onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "生命周期=onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "生命周期=onDestroy");

        // Stops the timer first so no further updateRecordTime ticks arrive while the callbacks
        // are being detached.
        VideoRecording.getInstance().stopCountVideoTimer();
        // Passing null detaches the server, Photograph and VideoRecording callbacks so the
        // singletons no longer call into a destroyed activity.
        MainApplication.mLwcxLibServer.setDataCb(null, 1);
        Photograph.getInstance().setPhotoCompletedCallback(null);
        VideoRecording.getInstance().setUpdateRecordTime(null);
        // Drops queued codes and any delayed hideProgressView, so no widget work runs after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        lw_filter_view.onRelease();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e(TAG, "生命周期=onBackPressed()");
    }

    private void initView() {
        lw_filter_view = findViewById(R.id.lw_filter_view);
        // Each image the filter view encodes is handed straight to VideoRecording, which is how
        // filtered frames reach the recorded file.
        lw_filter_view.setImageEncodeCB((image) -> {
            VideoRecording.getInstance().takeRecordEncodeFram(image);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onFrameRecv(int frameType, byte[] frame, int len, String vRes, int width, int high, int tickSeq, int timeStamp, int vuPixelFormat) {
        // A null frame is ignored before any type is examined, so no path below sees a null
        // buffer.
        if (frame == null) {
            return;
        }
        // Type 1 is a stream frame to draw; type 2 is a captured still handled by the Photograph
        // singleton.
        if (frameType == 1) {
            lw_filter_view.setVideoBuffer(frame, width, high);
            if (!VideoRecording.getInstance().isRecordFlag()){
                videoWidth = width;
                videoHigh = high;
            }
        } else if (frameType == 2) {
            Log.e(TAG, "isSpecialEffectsPhotography==" + Photograph.getInstance().isSpecialEffectsPhotography);
            // With special effects on, the still is produced by the filter view's recording path
            // rather than from the raw frame; either way the photo-in-progress flag is cleared
            // afterwards.
            if (Photograph.getInstance().isSpecialEffectsPhotography) {
                lw_filter_view.startRecording();
                Photograph.getInstance().isStartSpecialEffectsPhotography = true;
            } else
                Photograph.getInstance().startTakingPhotos(frame);
            Photograph.getInstance().isPhotographyProgress = false;
        }
    }

    @Override
    public void onUdpRecv(byte[] frame, int len) {
        // The payload is ignored; only message code 6 is posted.
        if (handler != null){
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onSendRtmBuf(byte[] rtmBuf, int len) {

    }

    @Override
    public void onMsgStatus(int status, int param1, int param2, long repeatTime, long freeTime, String fileName) {
        switch (status) {
            case 264:
                // Message 23 is always posted; message 24 is posted only when repeatTime is
                // exactly 1, and handler case 24 marks the link connected and calls
                // hideControl(true).
                if (handler != null) {
                    handler.sendEmptyMessage(23);
                }
                if (repeatTime == 1) {
                    if (handler != null) {
                        handler.sendEmptyMessage(24);
                    }
                }
                break;
            case 257:// 录像状态
                // The current record flag decides the direction of the toggle. The flag is set
                // only after start or stop returns, so frames keep updating the size until
                // recording has begun.
                if (VideoRecording.getInstance().isRecordFlag()) {
                    Log.e(TAG, "录像===本地停止录像---");
                    VideoRecording.getInstance().stopVideoRecording();
                    VideoRecording.getInstance().setRecordFlag(false);
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    Log.e(TAG, "录像===本地开始录像---");
                    VideoRecording.getInstance().startVideoRecording(videoWidth,videoHigh);
                    VideoRecording.getInstance().setRecordFlag(true);
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                }
                break;
            // Unlike 257, this starts regardless of the current flag.
            case 258:  // 开始录像
                Log.e("onMsgStatus", "MSG_RECV_RECORD_START");
                VideoRecording.getInstance().startVideoRecording(videoWidth,videoHigh);
                VideoRecording.getInstance().setRecordFlag(true);
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
                Log.e(TAG, "录像===卡录像 开始录像---");
                break;
            case 259:  // 停止录像
                Log.e("onMsgStatus", "MSG_RECV_RECORD_STOP");
                VideoRecording.getInstance().stopVideoRecording();
                VideoRecording.getInstance().setRecordFlag(false);
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
                Log.e(TAG, "录像===卡录像 停止录像---");
                break;
            case 272: // 删除文件成功
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_SUCCESS");
                break;
            case 273:  // 删除文件失败
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_NOTEXISTS");
                break;
            case 274: // 删除文件失败
                Log.e("onMsgStatus", "MSG_RECV_DELETE_FILE_ERROR");
                break;
            case 1: // 拍照进度
                // Worked example: freeTime 30 gives progress 70; freeTime 100 gives 0, which also
                // clears the photo-in-progress flag. Negative freeTime is skipped.
                if (freeTime >= 0) {
                    photo_progress = 100 - (int)freeTime;
                    Log.e(TAG, "startCircleProgressViewphoto_progress="+photo_progress);
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                        if (photo_progress == 0)
                            Photograph.getInstance().isPhotographyProgress = false;
                        Log.e(TAG, "photo_progress==" + photo_progress);
                    }
                }
                // A non-zero repeatTime is handled as a failed photo: the flag is cleared and
                // message 1 hides the ring. Both branches can run in one call.
                if (repeatTime != 0) {
                    Log.e(TAG, "photo_progress==拍照失败");
                    if (handler != null) {
                        Photograph.getInstance().isPhotographyProgress = false;
                        handler.sendEmptyMessage(1);
                    }
                }
                break;
            case 288:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_LIST_DATA:" + "total:" + param1 + "  index:" + param2
                        + "  recordTime:" + repeatTime + "  startTime:" + freeTime + "  file:" + fileName);
                break;
            case 304:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_START");
                break;
            case 306:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_PROGRESS recvSize: " + repeatTime + "  totalSize: " + freeTime + "  precent: " + param2);
                break;
            case 305:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_ERROR");
                break;
            case 307:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_DOWNLOAD_SUCCESS");
                break;
            case 320:
                Log.e("onMsgStatus", "MSG_RECV_VIDEO_PLAYBACK_PROGRESS starttime: " + repeatTime + "  stoptime: " + freeTime);
                break;
            default:
                break;
        }
    }

    /**
     * The filter view always stops recording. The timer stop and widget update run only when
     * isSegmentedStop is false.
     */
    private void stopRecrod() {
        lw_filter_view.stopRecording();
        if (!VideoRecording.getInstance().isSegmentedStop){
            if (mWidget != null){
                VideoRecording.getInstance().stopCountVideoTimer();
                mWidget.visualRecordTimeWidget();
            }
        }

    }

    /**
     * Created during construction on the main thread, so every case runs there and may touch
     * views; returning true marks each message as handled.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mWidget != null) {
                        mWidget.mainWidgetGetCircleProgressView().setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (mWidget != null) {
                        Log.e(TAG, "startCircleProgressViewPHOTO_TIP abababaababab");
                        // The ring is bound again before each update, so the Photograph singleton
                        // always draws into this widget's current view.
                        Photograph.getInstance().setCircleProgressView(mWidget.mainWidgetGetCircleProgressView());
                        Photograph.getInstance().startCircleProgressView(photo_progress,false);
                        Log.e(TAG, "startCircleProgressViewPHOTO_TIP 333333333");
                    }
                    break;
                case 3:
                    // Starts filter-view frame output, resets the recording time and then shows
                    // the record-time widget; message 4 undoes this through stopRecrod.
                    lw_filter_view.startRecording();
                    VideoRecording.getInstance().initCountVideoTime();
                    if (mWidget != null)
                        mWidget.visualRecordTimeWidget();
                    break;
                case 22:
                    if (mWidget != null) {
                        mWidget.setFrameRateRecordTime();
                    }
                    break;
                case 33:
                    if (mWidget != null) {
                        mWidget.startRecord();
                    }
                    break;
                case 34:
                    if(mWidget != null){
                        mWidget.startRecord();
                    }
                    break;
                case 4://停止录像
                    stopRecrod();
                    break;
                case 5:
                    if (mWidget != null)
                        mWidget.setRecordTime();
                    break;
                case 24:
                    // Updates the shared connection flag that onPause checks before sending
                    // command 6.
                    MainApplication.isConnectWifi = true;
                    Log.e(TAG, "连接了wifi----90--");
                    mWidget.hideControl(true);
                    break;
                case 25:
                    MainApplication.isConnectWifi = false;
                    mWidget.hideControl(false);
                    break;
            }
            return true;
        }
    });

    @Override
    public void photographyCompleted(int type) {
        // May be called off the main thread; it hops to the UI thread, then waits 500 ms before
        // hiding the ring so the finished state stays visible briefly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (handler != null){
                    handler.postDelayed(hideProgressView,500);
                }
            }
        });
    }

    private Runnable hideProgressView  = new Runnable() {
        @Override
        public void run() {
            if (mWidget != null)
                mWidget.hideCircleProgressView(false);
        }
    };

    @Override
    public void updateRecordTime() {
        if (handler != null){
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void clickToPhoto() {
        if (handler != null) {
            handler.removeCallbacks(hideProgressView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_BT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int secondResult = grantResults[1];
            }
        }
    }

}
