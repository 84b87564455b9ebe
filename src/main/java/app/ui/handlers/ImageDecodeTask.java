/*
 * Turns image work into UI updates, with the constructor picking the mode and run casting the
 * shared Object fields back by that mode. Mode 0 decodes the base64 payload of a data URL into a
 * downsampled bitmap and posts it to the target ImageView through ActionRunnable. It posts null on
 * any failure. Mode 1 hands a file, a width and the next attempt number to
 * MallShootActivity.waitForFile.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import app.mall.ActionRunnable;
import com.raldevan.app.ui.MallShootActivity;

import java.io.File;

public final class ImageDecodeTask implements Runnable {
    /**
     * 0 for a data URL decode and 1 for a file wait; run casts data and target according to this
     * value.
     */
    public final int mode;
    public final Object data;
    public final int reqWidth;
    public final int reqHeight;
    public final Object target;

    public ImageDecodeTask(MallShootActivity activity, File file, int reqWidth, int reqHeight) {
        this.mode = 1;
        this.data = activity;
        this.target = file;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                String dataUrl = (String) this.data;
                ImageView imageView = (ImageView) this.target;
                int width = this.reqWidth;
                int height = this.reqHeight;
                Bitmap bitmap = null;

                try {
                    // The payload starts after the index held in comma. A missing separator, or
                    // one at the very end, leaves nothing to decode, so null is posted.
                    int comma = dataUrl.indexOf(44);
                    if (comma < 0 || comma >= dataUrl.length() - 1) {
                        imageView.post(new ActionRunnable(dataUrl, imageView, null, 23));
                        return;
                    }

                    String payload = dataUrl.substring(comma + 1);
                    byte[] bytes = Base64.decode(payload, 0);
                    if (bytes == null || bytes.length == 0) {
                        imageView.post(new ActionRunnable(dataUrl, imageView, null, 23));
                        return;
                    }

                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first pass reads only the dimensions, without allocating pixels, so the
                    // sample size can be chosen before the real decode.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int outWidth = bounds.outWidth;
                    int outHeight = bounds.outHeight;
                    int sampleSize = 1;
                    if (outWidth > 0 && outHeight > 0) {
                        int scale = 1;

                        // Halve until the image fits within twice the requested size
                        while (true) {
                            // Example: a 4000x3000 image asked at 500x500 may be at most
                            // 1000x1000. Scales 1 and 2 are too wide (4000, 2000); scale 4 gives
                            // 1000x750, so sampleSize is 4.
                            if (outWidth / scale <= width * 2 && outHeight / scale <= height * 2) {
                                sampleSize = Math.max(1, scale);
                                break;
                            }

                            scale *= 2;
                        }
                    }

                    options.inSampleSize = sampleSize;
                    // RGB_565 stores two bytes per pixel instead of four, giving up alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } catch (Exception e) {
                    // A failed decode posts an empty bitmap
                }

                imageView.post(new ActionRunnable(dataUrl, imageView, bitmap, 23));
                return;
            }
            default: {
                // In mode 1, reqHeight holds the previous attempt number, so the call passes one
                // more.
                int attempt = this.reqHeight + 1;
                File file = (File) this.target;
                int width = this.reqWidth;
                ((MallShootActivity) this.data).waitForFile(file, width, attempt);
                return;
            }
        }
    }

    public ImageDecodeTask(String dataUrl, int reqWidth, int reqHeight, ImageView imageView) {
        this.mode = 0;
        this.data = dataUrl;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.target = imageView;
    }
}
