package app.ui.handlers;

import android.widget.ImageView;

import app.runner.StringUtils;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
                url = StringUtils.concat("https://www.mall-site.example", url);
            } else {
                url = StringUtils.join("https://www.mall-site.example", "/", url);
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
            com.bumptech.glide.m_2 manager = com.bumptech.glide.b_2.e(view);
            manager.f(new com.bumptech.glide.k_2(view));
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
            P2.a_2 sized = (P2.g_2) new P2.g_2().l(width, height);
            x2.a_2 format = x2.a_2.PREFER_RGB_565;
            P2.a_2 formatted = (P2.g_2) sized.s(G2.r_2.f, format).s(K2.i.a, format);
            P2.g_2 options;
            if (crop) {
                options = (P2.g_2) formatted.b();
            } else {
                options = (P2.g_2) formatted.h();
            }

            com.bumptech.glide.b_2.e(view).p(normalizeUrl(trimmed)).a(options).H(view);
        }
    }
}
