package app.ui.handlers;

import android.widget.ImageView;

import app.runner.StringUtils;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public abstract class ImageLoader {
    /**
     * A single thread decodes data URLs one at a time, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Entries drop out when their views are collected. WeakHashMap is not thread-safe, so every
     * access locks it.
     */
    public static final WeakHashMap viewTags = new WeakHashMap();

    /**
     * Known schemes pass through after trimming, and anything else is treated as a site path.
     * "/a.png" gets the base prepended, and "a.png" gets the base plus "/". A null url throws.
     */
    public static String normalizeUrl(String url) {
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("content:") && !url.startsWith("file:") && !url.startsWith("data:")) {
            if (url.startsWith("/")) {
                url = StringUtils.concat(app.net.UrlConnections.resolve("https://www.mall-site.example"), url);
            } else {
                url = StringUtils.join(app.net.UrlConnections.resolve("https://www.mall-site.example"), "/", url);
            }
        }

        return url;
    }

    public static void loadImage(ImageView view, String url, int width, int height, boolean crop) {
        // Sizes are clamped to at least 1 so the decode math always has a positive target.
        width = Math.max(1, width);
        height = Math.max(1, height);
        String trimmed;
        if (url == null) {
            trimmed = "";
        } else {
            trimmed = url.trim();
        }

        WeakHashMap tags = viewTags;
        synchronized (tags) {
            tags.put(view, trimmed);
        }

        try {
            RequestManager manager = Glide.with(view);
            manager.clear(view);
        } catch (Exception e) {
            // Clearing an earlier request is best effort
        }

        // The old image is cleared first, so an empty url leaves the view blank.
        view.setImageDrawable(null);
        if (trimmed.isEmpty()) {
            return;
        }
        // Data URLs are decoded on the local executor and never reach Glide.
        if (trimmed.startsWith("data:")) {
            executor.execute(new ImageDecodeTask(trimmed, width, height, view));
        } else {
            BaseRequestOptions sized = (RequestOptions) new RequestOptions().override(width, height);
            DecodeFormat format = DecodeFormat.PREFER_RGB_565;
            BaseRequestOptions formatted = (RequestOptions) sized.set(Downsampler.DECODE_FORMAT, format).set(GifOptions.DECODE_FORMAT, format);
            RequestOptions options;
            if (crop) {
                options = (RequestOptions) formatted.centerCrop();
            } else {
                options = (RequestOptions) formatted.fitCenter();
            }

            Glide.with(view).load(normalizeUrl(trimmed)).apply(options).into(view);
        }
    }
}
