/*
 * Background runnable that draws the share images and hands them to the UI thread. It first builds
 * a QR code from the device name and a logo, taken from the remote badge or else a bundled
 * drawable. It then draws a 1080 by 1080 square poster, or just a small thumbnail for a custom
 * cover, or a 750 by 1125 poster around a cover image plus a small thumbnail. The results go to a
 * BitmapUpdateTask through runOnUiThread, and an exception instead posts a MultiTaskRunnable with
 * the status view.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.device.DeviceHelper;
import app.device.DrawableIds;

/**
 * Bitmap-publish helper that lets the share dialog draw posters off-main-thread.
 */
public final class ShareImageTask implements Runnable {
    public final boolean square;
    public final VideoPublishCallback info;
    public final Activity activity;
    public final boolean hasCustomCover;
    public final Uri[] coverUris;
    public final Bitmap[] bitmaps;
    public final ImageView posterView;
    public final ImageView codeView;
    public final View statusView;

    public ShareImageTask(boolean square, VideoPublishCallback info, Activity activity, boolean hasCustomCover, Uri[] coverUris, Bitmap[] bitmaps, ImageView posterView, ImageView codeView, View statusView) {
        this.square = square;
        this.info = info;
        this.activity = activity;
        this.hasCustomCover = hasCustomCover;
        this.coverUris = coverUris;
        this.bitmaps = bitmaps;
        this.posterView = posterView;
        this.codeView = codeView;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        try {
            // Square mode requests a 1080-pixel code with second argument 0; otherwise it requests
            // 360 pixels with argument 1.
            Bitmap qrCode = square
                    ? PosterUtils.encodeQrCode(1080, 0, this.info.deviceName)
                    : PosterUtils.encodeQrCode(360, 1, this.info.deviceName);
            Bitmap logo = PosterUtils.loadBitmap((Activity) null, 256, (String) this.info.badge);
            // The logo is recycled at the end only if one was obtained, and the flag is recomputed
            // after the resource fallback. A decode failure there is swallowed, so a missing logo
            // does not abort drawing.
            boolean recycleLogo = logo != null;
            if (logo == null) {
                try {
                    logo = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.raldevan_logo);
                    recycleLogo = logo != null;
                } catch (Exception ignored) {
                }
            }
            Bitmap thumbnail = null;
            Bitmap poster = null;
            if (square) {
                // Square mode draws only the badge layout and leaves the thumbnail null.
                poster = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
                PosterUtils.drawBadge(new Canvas(poster), qrCode, logo, 1080.0f);
            } else if (this.hasCustomCover) {
                // Math.max(64, 200) is 200, so the thumbnail is 200 by 200 pixels.
                int size = Math.max(64, 200);
                thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                PosterUtils.drawCoverWithAvatar(new Canvas(thumbnail), qrCode, logo, 0.0f, 0.0f, size);
            } else {
                // Covers are tried in order: the picked album URI, then the image at
                // info.activity, then the header bitmap when info.host is "user_home". A picked
                // URI that cannot be decoded throws, so the catch reports failure instead of
                // trying another source.
                Uri coverUri = this.coverUris[0];
                if (coverUri != null) {
                    thumbnail = PosterUtils.loadBitmap(activity, 1200, coverUri.toString());
                    if (thumbnail == null) {
                        throw new IllegalStateException("album cover decode failed");
                    }
                } else {
                    Bitmap cover = PosterUtils.loadBitmap(activity, 1200, (String) this.info.activity);
                    if (cover != null) {
                        thumbnail = cover;
                    } else if ("user_home".equals((String) this.info.host)) {
                        thumbnail = DeviceHelper.loadHeaderBitmap(activity);
                    }
                }
                // The two parts of the text pair fill the text slots on either side of the label
                // on the 750 by 1125 canvas.
                StringPair shareText = ShareDialogs.buildShareText(activity, this.info);
                poster = PosterUtils.createPoster(thumbnail, qrCode, logo, shareText.first, (String) this.info.label, shareText.second, 750, 1125, 0.0f);
                // The cover is recycled once the poster is drawn, and the variable is reused for
                // the new thumbnail.
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
                int size = Math.max(64, 200);
                thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                PosterUtils.drawCoverWithAvatar(new Canvas(thumbnail), qrCode, logo, 0.0f, 0.0f, size);
            }
            // Only the logo and QR code are freed here; the poster and thumbnail are handed to the
            // UI task.
            if (recycleLogo && logo != null && !logo.isRecycled()) {
                logo.recycle();
            }
            qrCode.recycle();
            activity.runOnUiThread(new BitmapUpdateTask(activity, poster, thumbnail, this.coverUris, this.bitmaps, square, this.posterView, this.codeView));
        } catch (Exception e) {
            View view = this.statusView;
            activity.runOnUiThread(new MultiTaskRunnable(activity, 3, view));
        }
    }
}
