/*
 * Background task for the video cover picker. It grabs one video frame at timeSeconds and hands
 * the result to the UI thread through the activity's mainHandler. MallApi.buildSourceList turns
 * the video path and cover name into candidate sources, which are tried in order until one yields
 * a frame. Mode 0 posts the bitmap itself in a CoverFrameUpdater. Other modes compress the frame
 * to a JPEG in the cache directory and post either the file path or null in a UiTask2.
 */
package app.ui.handlers;

import android.graphics.Bitmap;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.mall.MallApi;

// Mode 0 posts a preview frame; other modes save the frame as a JPEG cover and post its path.
public final class VideoCoverFrameTask implements Runnable {

    public final int mode;
    public final ProfileVideoCoverFrameActivity activity;

    /**
     * Boxed, so a null is passed through to getVideoFrame unchanged for every source.
     */
    public final Integer sizeHint;
    public final String coverName;
    /**
     * The same position is used for every source tried, and mode 0 also hands it to
     * CoverFrameUpdater.
     */
    public final double timeSeconds;
    public final String videoPath;

    public VideoCoverFrameTask(ProfileVideoCoverFrameActivity activity, String videoPath, String coverName, double timeSeconds, Integer sizeHint, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.videoPath = videoPath;
        this.coverName = coverName;
        this.timeSeconds = timeSeconds;
        this.sizeHint = sizeHint;
    }

    @Override
    public final void run() {
        Integer sizeHint = this.sizeHint;
        double timeSeconds = this.timeSeconds;
        // Serves as the index into the source list for whichever branch runs.
        int length = 0;
        Bitmap bitmap = null;
        Object obj = null;
        String coverName = this.coverName;
        String videoPath = this.videoPath;
        ProfileVideoCoverFrameActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = ProfileVideoCoverFrameActivity.DEFAULT_VALUE;
                activity.getClass();
                String[] buildSourceList = MallApi.buildSourceList(videoPath, coverName);
                int length2 = buildSourceList.length;
                // Stops at the first source that returns a non-null frame. If every source fails,
                // bitmap stays null and CoverFrameUpdater receives null.
                while (true) {
                    if (length >= length2) {
                        break;
                    }
                    Bitmap videoFrame = MallApi.getVideoFrame(activity, buildSourceList[length], timeSeconds, sizeHint);
                    if (videoFrame != null) {
                        bitmap = videoFrame;
                        obj = bitmap;
                        break;
                    }
                    length++;
                }
                // The frame is posted even when it is null, and this branch never recycles it.
                activity.mainHandler.post(new CoverFrameUpdater(activity, timeSeconds, bitmap));
                return;
            default:
                int i2 = ProfileVideoCoverFrameActivity.DEFAULT_VALUE;
                String[] buildSourceList2 = MallApi.buildSourceList(videoPath, coverName);
                int length3 = buildSourceList2.length;
                Bitmap bitmap2 = null;
                while (true) {
                    if (length >= length3) {
                        break;
                    }
                    bitmap2 = MallApi.getVideoFrame(activity, buildSourceList2[length], timeSeconds, sizeHint);
                    if (bitmap2 != null) {
                        break;
                    }
                    length++;
                }
                // obj starts as null and becomes a path only after a verified write. So every
                // failure ends with null being posted: no frame, no folder, a failed compress, or
                // an empty file.
                if (bitmap2 != null) {
                    File file = new File(activity.getCacheDir(), "mall_video_cover");
                    if (file.exists() || file.mkdirs()) {
                        // A millisecond timestamp in the name keeps picks from sharing a file
                        // unless two picks fall in the same millisecond.
                        File file2 = new File(file, "cover_pick_" + System.currentTimeMillis() + ".jpg");
                        // Only a successfully compressed file is offered as the cover.
                        boolean compressed = false;
                        try {
                            // The inner try closes the stream on error and keeps any close failure
                            // as suppressed. The finally recycles the frame in every case once
                            // writing is over, and the success path does so too.
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                                try {
                                    // Bitmap.compress takes a quality from 0 to 100; 88 is used
                                    // here. A false return skips the flush and leaves compressed
                                    // false.
                                    if (bitmap2.compress(Bitmap.CompressFormat.JPEG, 88, fileOutputStream)) {
                                        fileOutputStream.flush();
                                        compressed = true;
                                    }
                                    fileOutputStream.close();
                                } catch (Throwable th) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                            } finally {
                                MallApi.recycleBitmap(bitmap2);
                            }
                        } catch (Exception exc) {
                            // A partly written file is deleted when writing throws.
                            file2.delete();
                        }
                        // The file is checked after the write, so a missing or empty file is never
                        // posted even when compress reported success.
                        if (compressed && file2.isFile() && file2.length() > 0) {
                            obj = file2.getAbsolutePath();
                        }
                    } else {
                        // When the cache folder cannot be created, the frame is still recycled
                        // before null is posted.
                        MallApi.recycleBitmap(bitmap2);
                    }
                }
                activity.mainHandler.post(new UiTask2(activity, 29, obj));
                return;
        }
    }

}
