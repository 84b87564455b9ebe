/*
 * Binds the photo and video controls of a FragmentActivity's layout and runs capture from their
 * taps. The constructor looks up the views once. onClick then either toggles between photo and
 * video mode, or sends a numbered command through MainApplication.mLwcxLibServer to take a photo
 * or to start or stop recording. Busy state lives in the Photograph and VideoRecording singletons:
 * their flags block mode switches and repeated photo taps, and visualRecordTimeWidget redraws the
 * timer and icons from VideoRecording's state. saveRecTime, stamped when a recording is stopped,
 * holds photos off for three seconds afterwards.
 */
package com.ixrovik.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixrovik.activity.HomePageActivity;
import com.ixrovik.activity.customview.ProgressView;
import com.ixrovik.media.Photograph;
import com.ixrovik.media.VideoRecording;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

public class MainWidget implements View.OnClickListener {

    private String TAG = "MainWidget";
    private FragmentActivity mActivity;

    /**
     * True makes the start button take a photo; false makes it start or stop recording instead.
     */
    private boolean isSelectPhoto = true;//拍照还是录像
    private RelativeLayout mainBackground;

    private ImageView selectPhotoOrVideo;
    private ImageView startPhotoOrVideo;
    private RelativeLayout topMainBack;
    private RelativeLayout mainSelectPhotoOrVideo;
    private RelativeLayout mainStartPhotoOrRecord;
    private TextView recordTime;

    private int screenWidth;
    private int screenHeight;
    private boolean isWifiConnected = false;
    /**
     * Wall-clock milliseconds when the app last stopped a recording; it stays 0 until then, so the
     * first photo is never delayed.
     */
    private long saveRecTime = 0;
    private ProgressView circleProgressView;//圆形进度条

    /**
     * The cast throws ClassCastException for any Context that is not a FragmentActivity, and this
     * path leaves screenWidth and screenHeight at 0.
     */
    public MainWidget(Context finish) {
        this.mActivity = (FragmentActivity) finish;
        this.initWidget();
    }
    public MainWidget(FragmentActivity context) {
        this.mActivity = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.initWidget();

    }

    /**
     * Must run after the activity's content view is set; findViewById would return null and the
     * setVisibility calls would throw. The back, mode and start controls begin INVISIBLE, and all
     * three send their clicks to onClick.
     */
    private void initWidget() {
        mainWidgetSetCircleProgressView(mActivity.findViewById(R.id.circle_progress_view));
        mainBackground = mActivity.findViewById(R.id.main_background);
        topMainBack = mActivity.findViewById(R.id.re_top_main_top_back);
        topMainBack.setVisibility(View.INVISIBLE);
        topMainBack.setOnClickListener(this);
        mainStartPhotoOrRecord = mActivity.findViewById(R.id.main_start_photo_or_record);
        mainSelectPhotoOrVideo = mActivity.findViewById(R.id.main_select_photo_or_video);
        selectPhotoOrVideo = mActivity.findViewById(R.id.iv_main_select_photo_or_video);
        selectPhotoOrVideo.setVisibility(View.INVISIBLE);
        selectPhotoOrVideo.setOnClickListener(this);
        startPhotoOrVideo = mActivity.findViewById(R.id.iv_main_start_photo_or_record);
        startPhotoOrVideo.setVisibility(View.INVISIBLE);
        startPhotoOrVideo.setOnClickListener(this);

        recordTime = mActivity.findViewById(R.id.tv_record_time);

    }

    /**
     * True hides the background if it is showing and sets isWifiConnected; false only clears
     * isWifiConnected.
     */
    public void hideControl(boolean flag) {
        if (flag) {
            if (mainBackground != null) {
                if (mainBackground.getVisibility() == View.VISIBLE) {
                    mainBackground.setVisibility(View.GONE);
                }
            }
            if (!isWifiConnected) {
                isWifiConnected = true;
            }

        } else {
            if (isWifiConnected) {
                isWifiConnected = false;
            }
        }
    }

    /**
     * Hands the shared recordTime TextView to the singleton, which writes the time into it.
     */
    public void setScheduleTime() {
        Photograph.getInstance().setScheduleTime(recordTime);

    }

    public void setRecordTime() {
        VideoRecording.getInstance().setRecordTime(recordTime);

    }

    public void setFrameRateRecordTime() {
        VideoRecording.getInstance().setFrameRateRecordTime(recordTime);

    }

    /**
     * While recording, this shows the timer, forces video mode and picks the recording icon, using
     * the delayed variant if delayed shooting is on. Otherwise it hides the timer, resets it to
     * 00:00 and clears the recorder's count, leaving isSelectPhoto unchanged.
     */
    public void visualRecordTimeWidget() {
        if (VideoRecording.getInstance().isRecordFlag()) {
            if (recordTime.getVisibility() == View.GONE || recordTime.getVisibility() == View.INVISIBLE) {
                recordTime.setVisibility(View.VISIBLE);
            }
            isSelectPhoto = false;
            selectPhotoOrVideo.setImageResource(R.drawable.iv_video);
            if (VideoRecording.getInstance().isStartDelayedShooting()) {
                startPhotoOrVideo.setImageResource(R.drawable.delay_record_h);
            } else {
                startPhotoOrVideo.setImageResource(R.drawable.videoen);
            }
        } else {
            if (VideoRecording.getInstance().isStartDelayedShooting()) {
                startPhotoOrVideo.setImageResource(R.drawable.delay_record);
            } else {
                startPhotoOrVideo.setImageResource(R.drawable.photo_selector);
            }
            recordTime.setVisibility(View.GONE);
            recordTime.setText("00:00");
            VideoRecording.getInstance().cleanRecordTime();
        }
    }

    public long getSaveRecTime() {
        return saveRecTime;
    }

    public void setSaveRecTime(long saveRecTime) {
        this.saveRecTime = saveRecTime;
    }

    /**
     * The current isRecordFlag picks stop or start. The start path only clears isSegmentedStop and
     * sends command 5; it does not set the record flag itself.
     */
    public void startRecord() {

        if (VideoRecording.getInstance().isRecordFlag()) {
            // 6: stop video recording
            MainApplication.mLwcxLibServer.sendCmdMsg(6, 0, 0, null);
            VideoRecording.getInstance().stopCountVideoTimer();
            visualRecordTimeWidget();
            // Stamped after the stop so the three-second photo hold in onClick counts from here.
            saveRecTime = System.currentTimeMillis();
            Log.e(TAG, "录像===app 点击停止录像");

        } else {
            VideoRecording.getInstance().isSegmentedStop = false;
            // 5: start video recording
            MainApplication.mLwcxLibServer.sendCmdMsg(5, 0, 0, null);
            Log.e(TAG, "录像===app 点击开始录像");
        }
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.re_top_main_top_back) {
            intentActivity();
        } else if (id == R.id.iv_main_select_photo_or_video) {
            // A switch is refused while the current mode's operation is busy: a photo in progress,
            // or a recording running.
            if (isSelectPhoto) {
                if (Photograph.getInstance().isPhotographyProgress) {
                    Log.e(TAG, "拍照中===拍照进行中,不允许切换,请等待");
                } else {
                    isSelectPhoto = false;
                    selectPhotoOrVideo.setImageResource(R.drawable.iv_video);
                }
            } else {
                if (VideoRecording.getInstance().isRecordFlag()) {
                    Log.e(TAG, "拍照中===录像进行中,不允许切换,请等待");
                } else {
                    isSelectPhoto = true;
                    selectPhotoOrVideo.setImageResource(R.drawable.iv_photo);
                }
            }
        } else if (id == R.id.iv_main_start_photo_or_record) {
            if (isSelectPhoto) {
                if (!Photograph.getInstance().isPhotographyProgress) {
                    // wait until a just-stopped recording has fully finished
                    if (System.currentTimeMillis() - saveRecTime < 3000) {
                        Log.e(TAG, "拍照中===录像没有完全停止 请等待3秒");
                        return;
                    }
                    // The busy flag is set before the command is sent, so a second tap during the
                    // capture is rejected by the check above.
                    Photograph.getInstance().isPhotographyProgress = true;

                    // 2: take photo
                    MainApplication.mLwcxLibServer.sendCmdMsg(2, 0, 0, null);
                    Log.e(TAG, "拍照中===app 点击拍照");

                    // The progress view is attached before it is started, so Photograph animates
                    // this screen's circle.
                    Photograph.getInstance().setCircleProgressView(circleProgressView);
                    Photograph.getInstance().startCircleProgressView(100, true);
                    Log.e(TAG, "startCircleProgressViewPHOTO_TIP 444444444");
                } else {
                    Log.e(TAG, "拍照中===app拍照--" + " 拍照进行中,请等待");
                }
            } else {
                startRecord();
            }
        }

    }

    public void intentActivity() {
        startIntent(mActivity, HomePageActivity.class);
    }

    /**
     * The context argument is not used; the Intent is always built and started from mActivity.
     */
    private void startIntent(Context context, Class<?> aClass) {
        Intent intent1 = new Intent(mActivity, aClass);
        mActivity.startActivity(intent1);
    }

    /**
     * Returns the view bound in initWidget, or the one last passed to the setter.
     */
    public ProgressView mainWidgetGetCircleProgressView() {
        Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111aaaaaaaa");
        return circleProgressView;
    }

    public void mainWidgetSetCircleProgressView(ProgressView circleProgressView) {
        Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111bbbbbbb");
        this.circleProgressView = circleProgressView;
    }

    /**
     * True shows the progress circle and false removes it from layout; either call throws if no
     * circle_progress_view was found.
     */
    public void hideCircleProgressView(boolean isDownPlay) {
        if (isDownPlay) {
            Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111ccccccc");
            circleProgressView.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111dddddd");
            circleProgressView.setVisibility(View.GONE);
        }
    }
}
