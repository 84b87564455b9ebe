/*
 * Converts each RGBA frame to I420, fits it to targetWidth×targetHeight and queues it on the
 * shared LWH264Encoder. It picks crop, crop-then-scale or plain scale from sourceWidth and
 * sourceHeight, and I420 or NV21 output from colorFormat. It also registers written files with the
 * media store: scanMediaFile gets a Context through getSafeContext, which caches the application
 * context in context. It then calls MediaScannerConnection.scanFile with a MIME type from
 * getMimeTypeFromPath on API 29 and above, or sends a scan broadcast below that. Public counters
 * and listeners are shared with RecordTimerTask, which advances frameCount and notifies
 * wifiClient.
 */
package app.recording;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import core.AppGlobals;

import com.galnovik.lib.YuvUtils;
import com.ixrovik.media.encode.LWH264Encoder;
import com.ixrovik.sdk.WifiTransClient;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide recorder obtained through getInstance. It turns RGBA frames into target-size I420
 * or NV21 frames and hands them to LWH264Encoder.
 */
public final class VideoRecorder {
    public volatile static VideoRecorder instance;

    public boolean recording = false;
    public Context context;
    public Uri outputUri;
    public String currentFilePath = "";
    /**
     * Only 19 makes processFrame enqueue I420 directly; -1 and every other value go through
     * I420ToNV21 first.
     */
    public int colorFormat = -1;
    /**
     * Output size for every frame sent to the encoder; the output buffers in processFrame are
     * sized from it as width*height*3/2.
     */
    public int targetWidth = 1920;
    public int targetHeight = 1080;
    /**
     * Compared against 2048×1152 and 1024×576 to pick the processing branch; these fields, not the
     * width and height passed to processFrame, decide it.
     */
    public int sourceWidth = 1920;
    public int sourceHeight = 1080;
    /**
     * Set by the first crop-branch frame so YuvUtils.init runs once, with that frame's input size
     * and crop size; nothing in this class clears it.
     */
    public boolean yuvInitialized = false;
    public byte[] croppedFrame = null;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean stopRequested = false;
    public TimerTask recordCountTask;
    public TimerTask countVideoTask;
    public final Timer recordCountTimer = new Timer();
    public final Timer countVideoTimer = new Timer();
    /**
     * Advanced by RecordTimerTask in mode 0 and reset to 0 when it reaches 276.
     */
    public int frameCount;
    public int timeCount;
    public int timeS;
    /**
     * RecordTimerTask's other mode calls updateRecordTime on it; while it is null, those ticks do
     * nothing.
     */
    public WifiTransClient wifiClient = null;

    public VideoRecorder() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static VideoRecorder getInstance() {
        if (instance == null) {
            synchronized (VideoRecorder.class) {
                if (instance == null) {
                    instance = new VideoRecorder();
                }
            }
        }
        return instance;
    }

    public final void processFrame(ByteBuffer frame, int width, int height, int pisceSize) {
        // Copies the bytes from position to limit and advances the position, so this call consumes
        // the caller's buffer.
        byte[] yuvData = new byte[frame.limit() - frame.position()];
        frame.get(yuvData);
        // I420 size is width*height*3/2: a 1920×1080 frame needs 2,073,600 luma plus 1,036,800
        // chroma bytes, 3,110,400 in all.
        byte[] i420Data = new byte[width * height * 3 / 2];
        YuvUtils.RgbaToI420(yuvData, i420Data, pisceSize, width, height);
        boolean needsCrop = false;
        // Format 19 is passed on as I420; any other value is converted to NV21
        if (sourceWidth == 2048 && sourceHeight == 1152) {
            // For a 2048×1152 source, the top-left targetWidth×targetHeight region at offset (0,0)
            // is cut out with no scaling, e.g. 1920×1080 out of the input frame.
            needsCrop = true;
            int targetWidth = this.targetWidth;
            int targetHeight = this.targetHeight;
            this.croppedFrame = new byte[targetWidth * targetHeight * 3 / 2];
            if (!this.yuvInitialized) {
                this.yuvInitialized = true;
                YuvUtils.init(width, height, targetWidth, targetHeight);
            }
            YuvUtils.cropYUV(i420Data, width, height, this.croppedFrame, targetWidth, targetHeight, 0, 0);
            if (colorFormat == 19) {
                LWH264Encoder.getInstance().enqueueFrame(croppedFrame);
            } else {
                // NV21 has the same width*height*3/2 size as I420, so the conversion buffer
                // matches the cropped one.
                byte[] rotatedData = new byte[targetWidth * targetHeight * 3 / 2];
                YuvUtils.I420ToNV21(croppedFrame, rotatedData, targetWidth, targetHeight, true);
                LWH264Encoder.getInstance().enqueueFrame(rotatedData);
            }
        } else if (sourceWidth == 1024 && sourceHeight == 576) {
            // For a 1024×576 source, an 818×460 window starting 100 pixels from the left edge is
            // cropped, then scaled up to the target; with the default 1920×1080 target both sides
            // grow by about 2.35.
            needsCrop = true;
            int targetWidth = 818;
            int targetHeight = 460;
            this.croppedFrame = new byte[targetWidth * targetHeight * 3 / 2];
            if (!this.yuvInitialized) {
                this.yuvInitialized = true;
                YuvUtils.init(width, height, targetWidth, targetHeight);
            }
            YuvUtils.cropYUV(i420Data, width, height, this.croppedFrame, targetWidth, targetHeight, 100, 0);
            byte[] scaledData = new byte[this.targetWidth * this.targetHeight * 3 / 2];
            YuvUtils.I420Scale(this.croppedFrame, targetWidth, targetHeight, scaledData, this.targetWidth, this.targetHeight);
            if (colorFormat == 19) {
                LWH264Encoder.getInstance().enqueueFrame(scaledData);
            } else {
                byte[] rotatedData = new byte[this.targetWidth * this.targetHeight * 3 / 2];
                YuvUtils.I420ToNV21(scaledData, rotatedData, this.targetWidth, this.targetHeight, true);
                LWH264Encoder.getInstance().enqueueFrame(rotatedData);
            }
        }

        // Any other source size is scaled whole from width×height to the target, e.g. 1280×720
        // straight to 1920×1080.
        if (!needsCrop) {
            byte[] scaledData = new byte[this.targetWidth * this.targetHeight * 3 / 2];
            YuvUtils.I420Scale(i420Data, width, height, scaledData, this.targetWidth, this.targetHeight);
            if (colorFormat == 19) {
                LWH264Encoder.getInstance().enqueueFrame(scaledData);
            } else {
                byte[] rotatedData = new byte[this.targetWidth * this.targetHeight * 3 / 2];
                YuvUtils.I420ToNV21(scaledData, rotatedData, this.targetWidth, this.targetHeight, true);
                LWH264Encoder.getInstance().enqueueFrame(rotatedData);
            }
        }
    }

    /**
     * Caches the application context in context, so later calls reuse it. Returns null only when
     * neither context nor AppGlobals.globalContext is set.
     */
    public final Context getSafeContext() {
        // Return the context if it's set
        if (context != null) {
            Log.d("VideoRecording", "getSafeContext: Using saved context");
            return context;
        }

        // If context is not set, try the application-wide context
        Context contextApp = AppGlobals.globalContext;
        if (contextApp != null) {
            // Stores getApplicationContext() of the global context rather than the global object
            // itself, and later calls return it from the first branch.
            context = contextApp.getApplicationContext();
            Log.d("VideoRecording", "getSafeContext: Using LwcxApplication");
            return context;
        }

        // No context available
        Log.e("VideoRecording", "getSafeContext: No valid context available, mContext is null and LwcxApplication is null");
        return null;
    }

    /**
     * Scan media file to update gallery
     */
    public final void scanMediaFile(String filePath) {
        if (filePath == null) {
            Log.e("VideoRecording", "updatePhotoToAlbum: path is null");
            return;
        }
        
        Log.d("VideoRecording", "updatePhotoToAlbum: path=" + filePath);
        Log.d("VideoRecording", "updatePhotoToAlbum: mContext=" + (context != null ? "not null" : "null"));

        // Use safe context retrieval
        Context contextSafe = getSafeContext();
        // Re-reads AppGlobals.globalContext; since getSafeContext returns null only when it was
        // unset, this finds a context only if it was set between the two reads.
        if (contextSafe == null) {
            // Try the application-wide context as final fallback
            contextSafe = AppGlobals.globalContext;
            if (contextSafe != null) {
                context = contextSafe.getApplicationContext();
            }
        }
        
        if (contextSafe == null) {
            Log.e("VideoRecording", "updatePhotoToAlbum: no Context available");
            return;
        }

        // Android 10+ (API 29+) uses MediaScannerConnection.scanFile instead of a broadcast
        if (Build.VERSION.SDK_INT >= 29) {
            Log.d("VideoRecording", "updatePhotoToAlbum: Using MediaScannerConnection.scanFile for Android 10+");
            
            // Determine MIME type from file extension
            String mimeType = getMimeTypeFromPath(filePath);
            // An unknown extension leaves mimeTypes null, which scanFile accepts.
            String[] mimeTypes = mimeType != null ? new String[]{mimeType} : null;
            
            Log.d("VideoRecording", "updatePhotoToAlbum: Detected MIME type=" + mimeType + " for path=" + filePath);
            
            // Exceptions are logged rather than thrown, so a failed scan does not propagate to the
            // caller.
            try {
                MediaScannerConnection.scanFile(
                        contextSafe,
                        new String[]{filePath},
                                mimeTypes,
                        new ScanCompletionListener(this)
                );
                Log.d("VideoRecording", "updatePhotoToAlbum: MediaScannerConnection.scanFile called successfully");
            } catch (Exception e) {
                Log.e("VideoRecording", "updatePhotoToAlbum: Error scanning file: " + e.getMessage(), e);
            }
        } else {
            // For Android 9 and below, use broadcast
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // outputUri is written only on this pre-29 path and holds a file-scheme Uri for the
            // scanned path.
            outputUri = Uri.fromFile(new File(filePath));
            Log.d("VideoRecording", "updatePhotoToAlbum: Using ACTION_MEDIA_SCANNER_SCAN_FILE, uri=" + outputUri);
            scanIntent.setData(outputUri);
            try {
                contextSafe.sendBroadcast(scanIntent);
                Log.d("VideoRecording", "updatePhotoToAlbum: Broadcast sent successfully");
            } catch (Exception e) {
                Log.e("VideoRecording", "updatePhotoToAlbum: Error sending broadcast: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Matches the lower-cased path's suffix, so VIDEO.MP4 and clip.mp4 both give video/mp4; any
     * other ending logs a warning and returns null.
     */
    private static String getMimeTypeFromPath(String filePath) {
        String lowerPath = filePath.toLowerCase();
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lowerPath.endsWith(".png")) {
            return "image/png";
        }
        if (lowerPath.endsWith(".gif")) {
            return "image/gif";
        }
        if (lowerPath.endsWith(".bmp")) {
            return "image/bmp";
        }
        if (lowerPath.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lowerPath.endsWith(".avi")) {
            return "video/x-msvideo";
        }
        if (lowerPath.endsWith(".3gp")) {
            return "video/3gpp";
        }
        if (lowerPath.endsWith(".mov")) {
            return "video/quicktime";
        }
        Log.w("VideoRecording", "getMimeTypeFromPath: Unknown file extension for path=" + filePath);
        return null;
    }
}
