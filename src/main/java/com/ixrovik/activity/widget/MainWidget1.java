/*
 * Drives the photo and video controls of a remote-camera screen: it looks up its views under a
 * given root view, tracks whether the Wi-Fi link is up and which mode (photo or video) is
 * selected, and turns taps into commands sent through MainApplication.mLwcxLibServer. The start
 * control runs through click2, which requires the Wi-Fi flag set by hideControl(true) and the
 * storage or media permissions. It then either sends the photo command and starts the progress
 * ring, or toggles recording through startRecord. State is shared with the Photograph and
 * VideoRecording singletons: their progress and record flags block mode switches, and saveRecTime
 * enforces a 3-second gap between stopping a recording and taking a photo. A missing permission
 * starts a system request or dialog, and the tap that found it missing is dropped, not replayed.
 */
package com.ixrovik.activity.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrovik.activity.customview.ProgressView;
import com.ixrovik.media.Photograph;
import com.ixrovik.media.VideoRecording;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

import java.util.Arrays;

public class MainWidget1 implements View.OnClickListener{
    private String TAG = "MainWidget";

    private ImageView selectPhotoOrVideo, startPhotoOrVideo;
    private TextView recordTime;
    /**
     * True means photo mode and false means video mode; this picks the branch in click2. It is
     * toggled by click1, forced by clickPhotoBtn and clickVideoBtn, and set to false while a
     * recording is shown in visualRecordTimeWidget.
     */
    private boolean isSelectPhoto = true;
    /**
     * A root View, not an Activity; every findViewById lookup and the dialog context come from it.
     */
    private View mActivity;
    private ImageView isOpenWifiViewBtn;
    /**
     * Set only through hideControl within this class; it gates click2 and openWiFiSettings.
     */
    public boolean isWifiConnected = false;
    private RelativeLayout topMainBack,mainBackground,mainStartPhotoOrRecord,mainSelectPhotoOrVideo;


    private ImageView takePhotosBtn,recordVideoBtn,openAlbumBtn,openVideoBtn;
    private int screenWidth,screenHeight;

    private Context context;
    private ProgressView circleProgressView;

    private static final int  REQUEST_CODE_STORAGE = 100;
    private static final int REQUEST_CODE_MEDIA_PERMISSIONS = 101;
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_VIDEO = 2;

    /**
     * The view passed in must contain every id looked up in initWidget, since findViewById returns
     * null for a missing id and the following setVisibility or setOnClickListener call would then
     * throw a NullPointerException.
     */
    public MainWidget1(View activity){
        mActivity = activity;
        initWidget();
    }

    private void initWidget(){

        // The ring is found here and then stored through the public setter, so the setter is the
        // one place the field is assigned.
        circleProgressView = mActivity.findViewById(R.id.circle_progress_view );

        mainWidgetSetCircleProgressView(circleProgressView);


        mainBackground = mActivity.findViewById(R.id.main_background );


        topMainBack = mActivity.findViewById(R.id.re_top_main_top_back );
        // The top bar, the mode icon and the start icon all begin invisible, and nothing in this
        // class sets them visible again.
        topMainBack.setVisibility(View.INVISIBLE);
        topMainBack.setOnClickListener(this);

        mainStartPhotoOrRecord  =  mActivity.findViewById(R.id.main_start_photo_or_record);
        mainSelectPhotoOrVideo  =  mActivity.findViewById(R.id.main_select_photo_or_video);

        selectPhotoOrVideo = mActivity.findViewById(R.id.iv_main_select_photo_or_video );
        selectPhotoOrVideo.setVisibility(View.INVISIBLE);

        selectPhotoOrVideo.setOnClickListener(this);
        startPhotoOrVideo = mActivity.findViewById(R.id.iv_main_start_photo_or_record );
        startPhotoOrVideo.setVisibility(View.INVISIBLE);

        startPhotoOrVideo.setOnClickListener(this);



        recordTime = mActivity.findViewById(R.id.tv_record_time );

    }
    //打开wifi设置
    public void openWiFiSettings(){
        // Settings open only while the link is down; the intent is started from the root view's
        // context.
        if (!isWifiConnected) {
            //切换wifi
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            mActivity.getContext().startActivity(intent);
        }
    }

    //隐藏和显示界面图标
    public void hideControl(boolean ret){
        // True means the link came up: the main background is hidden if visible and the flag is
        // set. False resets the timer label and the stored record time, but only on a
        // connected-to-disconnected transition, so repeated disconnect reports do nothing extra.
        if(ret){
            //连接wifi
            Log.e(TAG, "连接了wifi----0--");
            if (mainBackground!= null){
                if (mainBackground.getVisibility()==View.VISIBLE){
                    mainBackground.setVisibility(View.GONE);


                }
            }
            if (!isWifiConnected){
                isWifiConnected = true;

            }
        }else{
            //断开wifi
            Log.e(TAG, "断开wifi----0--");
            if (isWifiConnected){
                isWifiConnected = false;
                Log.e(TAG, "断开wifi------1");
                recordTime.setVisibility(View.GONE);
                recordTime.setText("00:00");
                VideoRecording.getInstance().cleanRecordTime();
            }

        }
    }

    public void setScheduleTime(){
        // This and the next two setters hand the same recordTime label to different singleton
        // methods, so all of them write to one shared TextView.
        Photograph.getInstance().setScheduleTime(recordTime);
    }

    public void setRecordTime(){
        VideoRecording.getInstance().setRecordTime(recordTime);
    }
    public void setFrameRateRecordTime(){
        VideoRecording.getInstance().setFrameRateRecordTime(recordTime);
    }



    //显示录像时间
    public void visualRecordTimeWidget(){
        // The record flag decides the layout. While recording, the timer is shown, video mode is
        // forced and the start icon reflects delayed shooting. Otherwise the icon is reset, the
        // label returns to 00:00 and the singleton's time is cleared; the selected mode is left
        // unchanged.
        if(VideoRecording.getInstance().isRecordFlag()) {
            if (recordTime.getVisibility() == View.GONE || recordTime.getVisibility() == View.INVISIBLE) {
                recordTime.setVisibility(View.VISIBLE);
            }



            //录像中
            isSelectPhoto = false;
            selectPhotoOrVideo.setImageResource(R.drawable.iv_video);
            if (VideoRecording.getInstance().isStartDelayedShooting()) {
                startPhotoOrVideo.setImageResource(R.drawable.delay_record_h);
            } else {
                startPhotoOrVideo.setImageResource(R.drawable.videoen);
            }
        }else{
            //暂停录像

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

    /**
     * Wall-clock milliseconds of the last stop requested from this widget. Its starting value of 0
     * never blocks the first photo, because the current time minus 0 far exceeds 3000.
     */
    private long saveRecTime = 0;
    public long getSaveRecTime(){
        return saveRecTime;
    }

    //录像给停止时间赋值
    public void setSaveRecTime(long time){
        saveRecTime = time;
    }

    public void startRecord(){
        // The singleton's record flag is the only toggle. This method never sets that flag itself;
        // it only sends the start or stop command.
        if (VideoRecording.getInstance().isRecordFlag()) {

            //客户端点击停止录像
            MainApplication.mLwcxLibServer.sendCmdMsg(6, 0, 0, null);
            VideoRecording.getInstance().stopCountVideoTimer();
            // The display is refreshed before saveRecTime is stamped, and click2 measures its
            // 3-second photo delay from that stamp.
            visualRecordTimeWidget();
            saveRecTime = System.currentTimeMillis();
            Log.e(TAG, "录像===app 点击停止录像");
            Photograph.getInstance().isPhotographyProgress = false;
        } else {
            //开始录像
            Photograph.getInstance().isPhotographyProgress = true;
            VideoRecording.getInstance().isSegmentedStop = false;
            MainApplication.mLwcxLibServer.sendCmdMsg(5, 0, 0, null);
            Log.e(TAG, "录像===app 点击开始录像");
        }
    }



    //选择照片或视频
    public void click1() {
        // Switching is refused in photo mode while a photo or recording holds
        // isPhotographyProgress, and in video mode while the record flag is set; a refusal is only
        // logged.
        if(isSelectPhoto) {
            if(Photograph.getInstance().isPhotographyProgress){
                Log.e(TAG, "拍照中===拍照进行中,不允许切换,请等待");
            }else {
                isSelectPhoto = false;
                selectPhotoOrVideo.setImageResource(R.drawable.iv_video);
            }
        }else {
            if(VideoRecording.getInstance().isRecordFlag()){
                Log.e(TAG, "拍照中===录像进行中,不允许切换,请等待");
            }else {
                isSelectPhoto = true;
                selectPhotoOrVideo.setImageResource(R.drawable.iv_photo);
            }
        }
    }

    //开始拍照或录像
    public void click2() {
        // Order matters: link check, then permission check (which may raise a request), then the
        // mode-specific action.
        if (isWifiConnected){
            //检查存储权限
            if (!checkStoragePermission()) {
                Log.e(TAG, "click2: 缺少存储权限，操作被阻止");
                return;
            }
            
            if(isSelectPhoto){
                if(!Photograph.getInstance().isPhotographyProgress) {
                    // With a stop stamped at 10,000 ms, a tap at 12,500 gives 2,500 < 3000, so the
                    // toast is shown and the method returns. A tap at 13,000 gives 3,000, which is
                    // not below 3000, so the photo proceeds.
                    if (System.currentTimeMillis() - saveRecTime < 3000){
                        Log.e(TAG, "拍照中===录像没有完全停止 请等待3秒");
                        Toast.makeText(MainApplication.getContext(),"正在保存录像，请稍后拍照",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MainApplication.mLwcxLibServer.sendCmdMsg(2, 0, 0, null);
                    Log.e(TAG, "拍照中===app 点击拍照");

                    //拍照
                    Photograph.getInstance().setCircleProgressView(circleProgressView);
                    Photograph.getInstance().startCircleProgressView(100,true);

                    Log.e(TAG, "startCircleProgressViewPHOTO_TIP 444444444");
                }else {
                    // Reached whenever isPhotographyProgress is set, which includes the case where
                    // startRecord set it.
                    Toast.makeText(MainApplication.getContext(),"录像进行中,请关闭录像后进行拍照",Toast.LENGTH_SHORT).show();
                }
            }else{
                //录像
                startRecord();
            }
        } else {
            Toast.makeText(MainApplication.getContext(),"请先连上设备后操作",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Forces photo mode without the busy checks that click1 applies, then runs the normal start
     * path; clickVideoBtn does the same for video.
     */
    public void clickPhotoBtn(){
        isSelectPhoto = true;
        selectPhotoOrVideo.setImageResource(R.drawable.iv_photo);
        click2();

    }

    public void clickVideoBtn(){
        isSelectPhoto = false;
        selectPhotoOrVideo.setImageResource(R.drawable.iv_video);

        click2();


    }

    @Override
    public void onClick(View v) {
        int id = v.getId( );

        // Only the mode icon and the start icon react; the top bar's listener falls through
        // without doing anything.
        if (id != R.id.re_top_main_top_back) {
            if (id == R.id.iv_main_select_photo_or_video) {
                click1();
            } else if (id == R.id.iv_main_start_photo_or_record) {
                click2();
            }
        }
    }




    public ProgressView mainWidgetGetCircleProgressView(){
        Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111aaaaaaaa" );
        return circleProgressView;
    }

    public void mainWidgetSetCircleProgressView(ProgressView progressView){
        Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111bbbbbbb" );
        circleProgressView = progressView;
    }


    /**
     * True makes the ring VISIBLE and false makes it GONE.
     */
    public void hideCircleProgressView(boolean ret){
        if(ret){
            Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111ccccccc" );
            circleProgressView.setVisibility(View.VISIBLE);
        }else{
            Log.e(TAG, "startCircleProgressViewPHOTO_TIP ----111dddddd" );
            circleProgressView.setVisibility(View.GONE);
        }
    }

    public void openPhotoAlbum(){
    }

    private void openVideoAlbum() {
    }

    private void startIntent(Context context,Class<?> c){
    }
    
    /**
     * 检查存储权限状态，如果没有权限则请求权限
     */
    private boolean checkStoragePermission() {
        boolean hasPermission = false;
        
        // On API 33 and above both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are required; below
        // that, both READ and WRITE_EXTERNAL_STORAGE. A missing grant starts a request and returns
        // false at once without waiting for the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上版本，使用媒体权限
            boolean hasImages = ContextCompat.checkSelfPermission(MainApplication.getContext(), 
                Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean hasVideos = ContextCompat.checkSelfPermission(MainApplication.getContext(), 
                Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            
            Log.e(TAG, "checkStoragePermission: 媒体权限状态 - 图片:" + hasImages + ", 视频:" + hasVideos);
            hasPermission = hasImages && hasVideos;
            
            if (!hasPermission) {
                Log.e(TAG, "checkStoragePermission: 缺少媒体权限，请求权限");
                requestMediaPermissions();
            }
        } else {
            // Android 12及以下版本
            boolean hasWrite = ContextCompat.checkSelfPermission(MainApplication.getContext(), 
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasRead = ContextCompat.checkSelfPermission(MainApplication.getContext(), 
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            
            Log.e(TAG, "checkStoragePermission: 存储权限状态 - 写入:" + hasWrite + ", 读取:" + hasRead);
            hasPermission = hasWrite && hasRead;
            
            if (!hasPermission) {
                Log.e(TAG, "checkStoragePermission: 缺少存储权限，请求权限");
                requestStoragePermissions();
            }
        }
        
        if (!hasPermission) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 请求媒体权限（Android 13+）
     */
    private void requestMediaPermissions() {
        String[] permissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
        };
        
        // The rationale check needs the current activity. Without one, the rationale stays false
        // and requestPermissions falls through to the settings dialog.
        boolean shouldShowRationale = false;
        Activity currentActivity = MainApplication.getCurrentActivity();
        
        if (currentActivity != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission)) {
                    shouldShowRationale = true;
                    break;
                }
            }
        }
            
        // When a rationale is due, the dialog comes first and its confirm button reissues the same
        // request; otherwise the system request is made directly.
        if (shouldShowRationale) {
            showPermissionDialog("存储权限", "需要存储权限才能保存照片和视频到相册，请允许权限", () -> {
                requestPermissions(permissions);
            });
        } else {
            requestPermissions(permissions);
        }
    }
    
    /**
     * 请求存储权限（Android 12及以下）
     */
    private void requestStoragePermissions() {
        String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        
        // Same flow as requestMediaPermissions, but for the legacy storage permission pair.
        boolean shouldShowRationale = false;
        Activity currentActivity = MainApplication.getCurrentActivity();
        
        if (currentActivity != null) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission)) {
                    shouldShowRationale = true;
                    break;
                }
            }
        }
            
        if (shouldShowRationale) {
            showPermissionDialog("存储权限", "需要存储权限才能保存照片和视频到相册，请允许权限", () -> {
                requestPermissions(permissions);
            });
        } else {
            requestPermissions(permissions);
        }
    }
    
    /**
     * 请求权限
     */
    private void requestPermissions(String[] permissions) {
        try {
            Log.e(TAG, "requestPermissions: 请求权限 " + Arrays.toString(permissions));
            
            // 尝试使用Activity类的api
            Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null) {
                // 使用ActivityCompat.requestPermissions API
                ActivityCompat.requestPermissions(
                    currentActivity,
                    permissions,
                    REQUEST_CODE_MEDIA_PERMISSIONS
                );
            } else {
                // 如果找不到Activity，提示用户去设置中开启权限
                Log.e(TAG, "requestPermissions: 无法获取当前Activity，跳转到设置页面");
                showPermissionDialog("存储权限", "需要存储权限才能保存照片和视频到相册，请在设置中开启权限");
            }
        } catch (Exception e) {
            // Any failure while requesting falls back to the dialog that sends the user to
            // settings.
            Log.e(TAG, "requestPermissions: 权限请求失败", e);
            showPermissionDialog("存储权限", "需要存储权限才能保存照片和视频到相册，请在设置中开启权限");
        }
    }
    
    /**
     * 显示权限提示对话框
     */
    private void showPermissionDialog(String title, String message) {
        // Passing null selects the "go to settings" buttons in the three-argument overload.
        showPermissionDialog(title, message, null);
    }
    
    /**
     * 显示权限提示对话框，onConfirm 为空时确认按钮跳转到设置页面
     */
    private void showPermissionDialog(String title, String message, Runnable onConfirm) {
        try {
            // The builder uses the root view's context; if building or showing the dialog throws,
            // the catch shows the message as a long Toast instead.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getContext());
            builder.setTitle(title)
                   .setMessage(message);
                   
            if (onConfirm != null) {
                builder.setPositiveButton("允许", (dialog, which) -> {
                    onConfirm.run();
                })
                .setNegativeButton("拒绝", (dialog, which) -> {
                    dialog.dismiss();
                });
            } else {
                builder.setPositiveButton("去设置", (dialog, which) -> {
                    openAppSettings();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
            }
            
            // Non-cancelable, so the user must press a button; both negative buttons only dismiss
            // the dialog.
            builder.setCancelable(false)
                   .show();
        } catch (Exception e) {
            Log.e(TAG, "showPermissionDialog: 显示对话框失败", e);
            // 尝试使用系统Toast显示
            Toast.makeText(MainApplication.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 打开应用设置页面
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI with this app's package name makes the details settings screen open
            // on this app.
            Uri uri = Uri.parse("package:" + MainApplication.getContext().getPackageName());
            intent.setData(uri);
            // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
            // application context, which is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openAppSettings: 打开设置页面失败", e);
            // 如果无法打开设置页面，显示提示消息
            Toast.makeText(MainApplication.getContext(), "请手动在设置中开启存储权限", Toast.LENGTH_LONG).show();
        }
    }

}
