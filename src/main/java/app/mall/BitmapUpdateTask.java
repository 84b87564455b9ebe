/*
 * Runs one of two image jobs, chosen by which constructor set mode. In mode 0 it recycles both
 * decoded bitmaps if the activity is finishing. Otherwise it recycles the first bitmap or hands it
 * back, depending on the first Uri slot, and then shows either the first bitmap or the second. In
 * mode 1 it fills a caption, toggles an image view and loads a picture by URL into another view,
 * falling back to a logo drawable.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DrawableIds;
import app.media.util.DeepLinkTarget;

import com.bumptech.glide.Glide;

import java.io.Serializable;

// mode 0：回收或显示位图；其他：显示标题并加载图片
public final class BitmapUpdateTask implements Runnable {
    /**
     * Fields are typed by mode. In mode 0, first and second are bitmaps, payload is a Uri array
     * and output is a Bitmap array. In mode 1, first is a TextView, second a DeepLinkTarget,
     * payload the name string and output the image URL.
     */
    public final Object first;
    public final Object second;
    public final int mode;
    public final Serializable payload;
    public final Activity activity;
    public final Serializable output;
    public final ImageView firstView;
    public final boolean showFirst;
    public final ImageView secondView;

    public BitmapUpdateTask(Activity activity, Bitmap firstBitmap, Bitmap secondBitmap, Uri[] uris, Bitmap[] bitmaps, boolean showFirst, ImageView firstView, ImageView secondView) {
        this.mode = 0;
        this.activity = activity;
        this.first = firstBitmap;
        this.second = secondBitmap;
        this.payload = uris;
        this.output = bitmaps;
        this.showFirst = showFirst;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Bitmap temp = (Bitmap) this.first;
                Bitmap secondBitmap = (Bitmap) this.second;
                // A finishing activity gets no views updated, and both bitmaps are recycled so
                // their memory is freed at once.
                if (this.activity.isFinishing()) {
                    if (temp != null) {
                        temp.recycle();
                    }
                    if (secondBitmap != null) {
                        secondBitmap.recycle();
                        return;
                    }
                    return;
                } else if (((Uri[]) this.payload)[0] != null) {
                    if (temp != null && !temp.isRecycled()) {
                        temp.recycle();
                    }
                } else {
                    ((Bitmap[]) this.output)[0] = temp;
                }
                // Only one view is filled. With showFirst, the first bitmap is shown and the
                // unused second one is recycled; otherwise the second bitmap goes to secondView
                // and the first is left alone.
                if (this.showFirst) {
                    if (temp != null && !temp.isRecycled()) {
                        this.firstView.setImageBitmap(temp);
                    }
                    if (secondBitmap != null && !secondBitmap.isRecycled()) {
                        secondBitmap.recycle();
                        return;
                    }
                    return;
                } else if (secondBitmap != null) {
                    this.secondView.setImageBitmap(secondBitmap);
                    return;
                } else {
                    return;
                }
            default:
                Activity activity = this.activity;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    String strName;
                    // A target of type 3 picks one format string and any other type picks the
                    // other; payload is passed as the format argument.
                    if (((DeepLinkTarget) this.second).type == 3) {
                        strName = activity.getString(2131887891, payload);
                    } else {
                        strName = activity.getString(2131887892, payload);
                    }
                    ((TextView) first).setText(strName);
                    firstView.setVisibility(showFirst ? View.VISIBLE : View.GONE);
                    
                    String url = (String) output;
                    // A null or empty URL shows the logo scaled with CENTER_INSIDE instead of
                    // starting a Glide load.
                    if (TextUtils.isEmpty(url)) {
                        secondView.setImageResource(DrawableIds.raldevan_logo);
                        secondView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        secondView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The logo is both the placeholder and the error image, and an exception
                        // thrown while building the request also falls back to it.
                        try {
                            Glide.with(secondView).load(url)
                                    .placeholder(DrawableIds.raldevan_logo)
                                    .error(DrawableIds.raldevan_logo)
                                    .centerCrop()
                                    .into(secondView);
                        } catch (Exception ex) {
                            secondView.setImageResource(DrawableIds.raldevan_logo);
                        }
                    }
                    return;
                }
                return;
        }
    }

    public BitmapUpdateTask(Activity activity, TextView textView, DeepLinkTarget deepLinkTarget, String name, ImageView imageView, boolean showFirst, String imageUrl, ImageView logoView) {
        this.mode = 1;
        this.activity = activity;
        this.first = textView;
        this.second = deepLinkTarget;
        this.payload = name;
        this.firstView = imageView;
        this.showFirst = showFirst;
        this.output = imageUrl;
        this.secondView = logoView;
    }
}
