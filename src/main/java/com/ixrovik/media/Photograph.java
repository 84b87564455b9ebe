/*
 * Saves JPEG frames received from the camera into the device gallery, and drives the circular
 * progress view and shutter sound around a capture. A lazily created singleton holds the shared
 * state: the progress view, a MediaUtil for the shutter, a completion listener and a countdown.
 * Callers set the view with setCircleProgressView and create MediaUtil with createMediaUtil before
 * starting progress. In custom mode a Timer posts ticks to the main thread every 8 ms, counting
 * from 100 down to 0, then plays the shutter and notifies the listener. Gallery saving uses
 * MediaStore on Android 10 and later, and direct file writes earlier.
 */
package com.ixrovik.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrovik.activity.customview.ProgressView;
import com.ixrovik.lwcxserver.LwcxApplication;
import com.ixrovik.utils.LWLogUtils;
import com.ixrovik.utils.LWTools;
import com.ixrovik.utils.MediaUtil;
import com.ixrovik.utils.PathConfig;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照工具类
 */

public class Photograph {

    private static String TAG = Photograph.class.getSimpleName();
    /**
     * Singleton instance, volatile so that the double-checked locking in getInstance hands a fully
     * built object to other threads.
     */
    private static volatile Photograph mPhotograph;
    /**
     * Selects the target size in interpolatedPhotos. The default 4 upscales to 3840x2160 only
     * images narrower than 3840 pixels.
     */
    private int  photoInterpolationType=4;  //设置拍照，补帧的类型
    public boolean isSpecialEffectsPhotography=false;  //用来记录是否开始特效拍照
    public boolean isStartSpecialEffectsPhotography=false;    //用来判断开始特效拍照
    public boolean isPhotographyProgress=false;    //用来标记正在拍照
    /**
     * Set when the shutter plays at progress 0 in startCircleProgressView and cleared 500 ms
     * later, so repeated 0 reports inside that window play the sound once.
     */
    private boolean isPhotoTakenSuccessfully=false;    //用来判断是否拍照成功
    private ProgressView circleProgressView;
    //自定义拍照进度时，预设为100
    private int customScreenshotPhotoProgress=100;
    /**
     * Current countdown task. tick compares itself to this field, so ticks from a replaced or
     * cancelled task do nothing.
     */
    private PhotoTimerTask photoTimerTask;
    //用来标记是否开启全景照片
    public boolean isOpenPanorama=false;
    public float yawTemp=0;
    public int yawIndex=0;

    private int photoCount=0;
    /**
     * Created once and reused. cancelPhotoTimer cancels only the task, so the Timer thread stays
     * alive for the next countdown.
     */
    private Timer  photoTimer =null;
    /**
     * Bound to the main looper, so timer ticks, which fire on the Timer thread, update the view on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPhotographyCompleted mPhotoCompleted=null;

    public interface OnPhotographyCompleted{
        /**
         * Called with 0 when the custom countdown finishes.
         */
        public void photographyCompleted(int progress);
        /**
         * Called when a custom countdown starts, before the first tick.
         */
        public void clickToPhoto();
    }
    /**
     * Set only by createMediaUtil. The shutter calls in startCircleProgressView and tick
     * dereference it, so it must be created first.
     */
    private MediaUtil mMediaUtil;


    /**
     * The unsynchronized check avoids locking once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static Photograph getInstance() {
        if(mPhotograph==null){
            synchronized (Photograph.class){
                if(mPhotograph==null){
                    mPhotograph = new Photograph();
                }
            }
        }
        return mPhotograph;
    }

    /**
     * 安全获取字符串资源，如果获取失败则返回默认值
     */
    private String getSafeString(int resId, String defaultValue) {
        // Returns the localized string, or defaultValue when the application has not been created
        // yet or the lookup throws.
        LwcxApplication app = LwcxApplication.getApplication();
        if (app != null) {
            try {
                return app.getString(resId);
            } catch (Exception e) {
                Log.e(TAG, "Error getting string resource: " + e.getMessage());
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 创建MediaUtil实例，确保应用上下文已初始化
     */
    public void createMediaUtil() {
        // When the application instance is not yet available, mMediaUtil is left as it was rather
        // than cleared.
        LwcxApplication app = LwcxApplication.getApplication();
        if (app == null) {
            Log.e(TAG, "createMediaUtil: LwcxApplication.getApplication() returned null");
            return;
        }
        mMediaUtil = new MediaUtil(app);
    }
    
    /**
     * 创建MediaUtil实例，使用提供的上下文
     * @param context 提供的上下文，如果为null则尝试使用LwcxApplication.getApplication()
     */
    public void createMediaUtil(Context context) {
        // Falls back to the application instance when context is null. If both are null, any
        // earlier MediaUtil is kept.
        Context useContext = context;
        
        // 如果未提供上下文，尝试从LwcxApplication获取
        if (useContext == null) {
            useContext = LwcxApplication.getApplication();
        }
        
        // 如果仍然为null，记录错误并返回
        if (useContext == null) {
            Log.e(TAG, "createMediaUtil: Context is null and LwcxApplication.getApplication() also returned null");
            return;
        }
        
        // 创建MediaUtil实例
        mMediaUtil = new MediaUtil(useContext);
    }
    
    /**
     * 安全获取Context实例，优先使用LwcxApplication，回退到MainApplication
     */
    private Context getSafeContext() {
        // 首先尝试使用LwcxApplication提供上下文
        Context appContext = LwcxApplication.getApplication();
        // Tries LwcxApplication first, then MainApplication.getContext. Returns null only when
        // both fail, a case callers must handle.
        if (appContext != null) {
            return appContext;
        }
        
        // 最后尝试使用MainApplication提供的静态上下文方法
        try {
            Context mainAppContext = com.garraro.higo.MainApplication.getContext();
            if (mainAppContext != null) {
                Log.d(TAG, "getSafeContext: Using MainApplication.getContext()");
                return mainAppContext;
            }
        } catch (Exception e) {
            Log.e(TAG, "getSafeContext: Error getting MainApplication context: " + e.getMessage());
        }
        
        return null;
    }

    /**
     * 检测到收到图片，开始保存到相册
     * @param jpeg 图片byte数组
     */
    public void startTakingPhotos(byte[] jpeg) {
        PathConfig.getPhotoPath();
        try {
            Bitmap bitmap;
            // An undecodable byte array yields null and the frame is silently dropped. Decoding
            // large frames can run out of memory, which is caught below.
            bitmap = BitmapFactory.decodeByteArray(jpeg,0,jpeg.length);
            if(bitmap != null){
                // 获取安全的Context并保存图片
                Context context = getSafeContext();
                if (context != null) {
                    saveImageToGallery(context, bitmap);
                } else {
                    Log.e(TAG, "startTakingPhotos: Cannot save image, context is null");
                }
                // Recycled after the save because the encoded copy has already been written, so
                // the bitmap must not be used afterwards.
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Replaces any existing file at the path with a JPEG at quality 90. Returns false if opening,
     * compressing or closing throws.
     */
    public static boolean saveBitmap(String file,Bitmap bmp) {
        File file2 = new File(file);
        if (file2.exists()) {
            file2.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 适配不同Android版本保存图片到相册
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // API 29 is the split: newer systems use MediaStore with RELATIVE_PATH, older ones a
        // direct file in public DCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+：使用MediaStore API，无需存储权限
            saveToMediaStore(context, bitmap);
        } else {
            // 低版本：需存储权限
            saveToLegacyStorage(context, bitmap);
        }
    }

    private static void saveToMediaStore(Context context, Bitmap bitmap) {
        // 检查context是否为null，避免NullPointerException
        if (context == null) {
            Log.e(TAG, "saveToMediaStore: context is null");
            return;
        }
        
        ContentValues values = new ContentValues();
        // The file name is the current time in milliseconds plus .jpg, so names sort by capture
        // time.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/XilmaxPhotos");

        Uri imageUri;
        try {
            // Insert creates the gallery entry and returns its URI, or null on failure, which is
            // handled below. An exception here ends the save with nothing written.
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            LWLogUtils.i("imageUri==="+imageUri);
        } catch (Exception e) {
            Log.e(TAG, "saveToMediaStore: 插入 MediaStore 时发生异常", e);
            e.printStackTrace();
            return;
        }

        if (imageUri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(imageUri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                
                // 标记图片为完整状态
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // The update re-sends the insert values together with IS_PENDING 0, so the entry
                // is reported as finished after the bytes are written.
                context.getContentResolver().update(imageUri, values, null, null);
                
                // 触发媒体扫描，让系统相册应用识别新图片
                triggerMediaScan(context, imageUri);
                
            } catch (Exception e) {
                Log.e(TAG, "saveToMediaStore: 保存图片时发生异常", e);
                e.printStackTrace();
            }
        } else {
            // 插入失败时的详细日志
            Log.e(TAG, "saveToMediaStore: imageUri 为 null，无法保存图片。可能的原因：权限不足、存储空间不足或路径配置错误");
        }
    }

    /**
     * 触发媒体扫描，让系统相册应用识别新保存的图片
     */
    private static void triggerMediaScan(Context context, Uri imageUri) {
        // Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the content URI only on API 29 and later. On
        // older systems saveToLegacyStorage uses MediaScannerConnection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+：发送媒体扫描广播
            android.content.Intent scanIntent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(imageUri);
            context.sendBroadcast(scanIntent);
        }
    }

    private static void saveToLegacyStorage(Context context, Bitmap bitmap) {
        // The directory is created here if it is missing. If the write still fails, it falls into
        // the catch.
        File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/XilmaxPhotos");
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        // Named by current milliseconds, like the MediaStore path, inside DCIM/XilmaxPhotos.
        File imageFile = new File(imagesDir, System.currentTimeMillis() + ".jpg");

        // A failure to open or write is only logged, and the scan is requested only after compress
        // returns.
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // 通知系统相册更新
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{imageFile.getAbsolutePath()},
                    null,
                    null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
        /**
         * 根据设置的补帧方式，拍照后补帧
         * @param bitmap 原始图片
         */
        public Bitmap interpolatedPhotos(Bitmap bitmap){
                // Upscales by type through LWTools.zoomImage: 1 to 1280x720, 2 to 1920x1080, 3 to
                // 2560x1440, 6 to 7680x4320. Any other type returns the input unchanged.
                if (photoInterpolationType == 1) {
                    bitmap = LWTools.zoomImage(bitmap, 1280.0, 720.0);
                } else if (photoInterpolationType == 2) {
                    bitmap = LWTools.zoomImage(bitmap, 1920.0, 1080.0);
                } else if (photoInterpolationType == 3) {
                    bitmap = LWTools.zoomImage(bitmap, 2560.0, 1440.0);
                } else if (photoInterpolationType == 4) {
                    // Type 4 skips images already 3840 or wider. A 1920x1080 frame becomes
                    // 3840x2160, while a 4000-wide one is returned as is.
                    if (bitmap.getWidth() < 3840) {
                        bitmap = LWTools.zoomImage(bitmap, 3840.0, 2160.0);
                    }
                } else if (photoInterpolationType == 5) {
                    // The integer arguments give 5780x2890, a 2:1 target.
                    bitmap = LWTools.zoomImage(bitmap, 2890 * 2, 1445 * 2);
                } else if (photoInterpolationType == 6) {
                    bitmap = LWTools.zoomImage(bitmap, 7680.0, 4320.0);
                }
            return bitmap;
        }
        

    public ProgressView getCircleProgressView() {
        return circleProgressView;
    }

    public void setCircleProgressView(ProgressView circleProgressView) {
        this.circleProgressView = circleProgressView;
    }

    /**
     * 开启进度条
     * @param progress 当前进度
     * @param isScarchFile 为true时使用自定义计时进度
     */
    public void startCircleProgressView(final int progress,boolean isScarchFile){
            //获取进度条；
            getCircleProgressView();

        // 只在进度条不可见时才设置为可见，避免重复操作导致闪烁
            if(circleProgressView.getVisibility()==View.INVISIBLE||circleProgressView.getVisibility()==View.GONE){
                // circleProgressView must already be set through setCircleProgressView. The view
                // is only made visible if it was hidden.
                circleProgressView.setVisibility(View.VISIBLE);
            }
            // In normal mode progress counts down from 100: a report of 30 shows 70%, and 0 means
            // the photo has been received.
            if(!isScarchFile){
            // 正常拍照进度处理
            int currentProgress = 100 - progress;
            String progressText = getSafeString(R.string.picture_receiving, "接收中") + currentProgress + "%";
            circleProgressView.setProgressAndText(progress, progressText);

            if(progress == 0){
                // 只在第一次收到0进度时播放快门音效，避免重复触发
                if(!isPhotoTakenSuccessfully){
                    isPhotoTakenSuccessfully = true;
                    // The hide runs 500 ms later through a Handler on the calling thread's looper,
                    // so this must be called from a thread with a looper, normally the main
                    // thread.
                    mMediaUtil.playShutter();
                }
                // 延迟隐藏进度条，避免立即消失
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重置拍照成功标志
                        isPhotoTakenSuccessfully = false;
                        // 隐藏进度条
                        circleProgressView.setVisibility(View.GONE);
                    }
                }, 500);
            }

            }else{
            // 自定义计时进度处理
                circleProgressView.setMax(100);
            String progressText = getSafeString(R.string.picture_receiving, "接收中") + "0%";
            // Custom mode ignores the progress argument. The view starts full at 100 showing 0%,
            // and the timer drives it down.
            circleProgressView.setProgressAndText(100, progressText);
                //自定义进度条开始；
                startPhotoTimer();
            }
    }

    public void setScheduleTime(TextView  fileName){
        // Updates only while the WiFi flag is set, showing the countdown's elapsed percentage: 0%
        // at 100 and 100% at 0.
        if(LwcxApplication.isConnectWifi){
            if(fileName != null) {
                fileName.setText(getSafeString(R.string.lw_schedule, "进度") + (100 - customScreenshotPhotoProgress) + "%");
            }
        }
    }
    /**
     * 开启自定义进度条，初始预设为100
     */
    private void startPhotoTimer() {
        // 每次拍照后，将进度初始值设为100
        customScreenshotPhotoProgress=100;
        // 通知拍照开始
        if(mPhotoCompleted != null) {
            // The listener is told before the timer starts, so it sees the countdown at 100.
            mPhotoCompleted.clickToPhoto();
        }
        // 初始化定时器
        if( photoTimer ==null){
            photoTimer  =new Timer();
        }
        // Cancelling the earlier task stops it scheduling ticks. Ticks it already posted are
        // dropped by the check in tick.
        if(photoTimer !=null&& photoTimerTask!=null)
            photoTimerTask.cancel();
        // The new task ticks every 8 ms after an 8 ms delay, so 100 ticks take at least about 800
        // ms.
        Log.e(TAG,"拍照计时器==计时器开始");
        // 重新创建定时器
        photoTimerTask = new PhotoTimerTask();
        // 每8毫秒执行一次
        photoTimer.schedule(photoTimerTask, 8, 8);
    }

    /**
     * 取消进度条
     */
    private void cancelPhotoTimer() {
        // Cancels only the task. The Timer is kept for reuse by startPhotoTimer.
        if(photoTimer !=null) {
            if (photoTimerTask != null){
                photoTimerTask.cancel();
                Log.e(TAG, "拍照计时器==计时器停止");
            }
        }
    }
    
    /**
     * 设置拍照完成回调
     * @param listener 拍照完成回调接口
     */
    public void setPhotoCompletedCallback(OnPhotographyCompleted listener) {
        // Only one listener is kept: a new call replaces the previous one, and null turns the
        // callbacks off.
        this.mPhotoCompleted = listener;
    }

    //计时器开始；
    private class PhotoTimerTask extends TimerTask {
        @Override
        public void run() {
            // The Timer thread only posts. All state changes happen in tick on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            });
        }

        private void tick() {
            // Stops work for a task that has been replaced or cancelled, and for a finished
            // countdown, because runnables already queued may still arrive.
            if (photoTimerTask != this || customScreenshotPhotoProgress <= 0) {
                return;
            }
            customScreenshotPhotoProgress--;
                // The text shows the elapsed percentage while the view gets the remaining value.
                // For example, 40 remaining shows 60%.
                String progressText = getSafeString(R.string.picture_receiving, "接收中") + (100 - customScreenshotPhotoProgress) + "%";
                // This runs on the main thread through mainHandler, so the view update and the
                // callbacks below execute on the main thread.
                circleProgressView.setProgressAndText(customScreenshotPhotoProgress, progressText);
            // Reaching 0 plays the shutter, reports 0 to the listener, then cancels this task so
            // no more ticks are scheduled.
            if(customScreenshotPhotoProgress==0){
                mMediaUtil.playShutter();
                if(mPhotoCompleted != null) {
                    // 通知拍照完成
                    mPhotoCompleted.photographyCompleted(customScreenshotPhotoProgress);
                }
                //停止计时；
                cancelPhotoTimer();
            }
        }
    }
}
