/*
 * Loads images and media for views along two routes. loadImage clears a view's earlier request. It
 * then either decodes a data URL on the single-thread executor through ImageDecodeTask or gives
 * Glide a normalized URL with size and RGB_565 options. The other route keeps remote files in a
 * media_cache folder under the app cache dir, named by a SHA-1 of the URL. resolvePath serves the
 * cached copy or queues one download per URL, fetch writes through a .part file and renames it,
 * and load points Glide at the cached file or the URL with FileFallbackListener attached.
 */
package app.ui.handlers;

import android.content.Context;
import android.widget.ImageView;

import app.mall.TaskRunner;
import app.util.FileFallbackListener;
import app.runner.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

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
     * A single thread, so data URL decodes run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps each view to the trimmed URL last requested for it. Weak keys let a discarded view be
     * collected, and the write in loadImage holds the map's own lock.
     */
    public static final WeakHashMap viewTags = new WeakHashMap();

    public static String normalizeUrl(String url) {
        url = url.trim();
        // url must be non-null. Absolute schemes pass unchanged, and anything else is joined to
        // the resolved site base. Example: "img/a.png" and "/img/a.png" both become the base
        // followed by "/img/a.png".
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
        // Sizes below 1 are raised to 1, so the decode's doubling limit and Glide's override
        // always get a positive size.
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
            // Recorded before anything else, even for an empty URL, so the map holds the latest
            // loadImage request for this view.
            tags.put(view, trimmed);
        }

        try {
            // Cancels any earlier Glide load into this view, so a slower earlier result cannot
            // overwrite this one.
            RequestManager manager = Glide.with(view);
            manager.clear(view);
        } catch (Exception e) {
            // Clearing an earlier request is best effort
        }

        // Blanked before the new load, so an empty URL leaves the view empty and a data URL shows
        // nothing until its bitmap is posted.
        view.setImageDrawable(null);
        if (trimmed.isEmpty()) {
            return;
        }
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

            // Glide fits the result within width x height, cropping to fill it when crop is true.
            Glide.with(view).load(normalizeUrl(trimmed)).apply(options).into(view);
        }
    }

    /** Remote files being downloaded into the media cache, by URL. */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> activeKeys = ConcurrentHashMap.newKeySet();

    /** Runs media cache downloads, apart from the data URL decodes. */
    public static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only http and https count, checked case-insensitively after trimming; null gives false.
     * Every method below up to needsTransform returns this same test.
     */
    public static boolean isRemoteUrl(String source) {
        if (source == null) return false;
        String s = source.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    public static boolean isRemote(String source) {
        return isRemoteUrl(source);
    }

    public static boolean isUrl(String source) {
        return isRemoteUrl(source);
    }

    public static boolean isSupportedUrl(String source) {
        return isRemoteUrl(source);
    }

    public static boolean canHandle(String source) {
        return isRemoteUrl(source);
    }

    public static boolean canLoad(String source) {
        return isRemoteUrl(source);
    }

    public static boolean needsTransform(String source) {
        return isRemoteUrl(source);
    }

    /** Where a remote file is kept: the cache folder, named by a hash of its URL. */
    public static File cacheFileFor(Context context, String url) {
        String key = url == null ? "" : url.trim();
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            name = d_2.toHex(digest);
        } catch (Exception e) {
            // This fallback name is used if SHA-1 or UTF-8 is unavailable. It is the hex of the
            // key's hashCode, which two URLs can share.
            name = Integer.toHexString(key.hashCode());
        }
        int dot = key.lastIndexOf('.');
        int slash = key.lastIndexOf('/');
        // The extension is kept only when the last dot follows the last slash and is at most five
        // characters, dot included. Example: ".../clip.mp4" keeps ".mp4" and ".../a.jpeg" keeps
        // ".jpeg", while ".../v.webm?x=1" and ".../a.b/c" keep none.
        String ext = dot > slash && key.length() - dot <= 5 ? key.substring(dot) : "";
        return new File(new File(context.getApplicationContext().getCacheDir(), "media_cache"), name + ext);
    }

    public static File cacheFile(Context context, String url) {
        return cacheFileFor(context, url);
    }

    public static boolean isCached(String url) {
        Context context = d_2.a;
        // Returns false without d_2.a, for non-remote URLs, or when no regular file exists at the
        // cache path; unlike resolvePath, an empty file counts here.
        return context != null && isRemoteUrl(url) && cacheFileFor(context, url).isFile();
    }

    /**
     * A remote file's cached copy when there is one; otherwise the URL itself, while a download
     * into the cache starts in the background. Local paths pass unchanged.
     */
    public static String resolvePath(Context context, String source) {
        String path = source == null ? "" : source.trim();
        if (!isRemoteUrl(path)) return path;
        File cached = cacheFileFor(context, path);
        if (cached.isFile() && cached.length() > 0) return "file://" + cached.getAbsolutePath();
        // add returns false when the URL is already in activeKeys, so repeated calls while it is
        // there queue no second download.
        if (activeKeys.add(path)) {
            // Runs on downloadExecutor one download at a time, and the queued task is given the
            // application context rather than an activity.
            downloadExecutor.execute(new TaskRunner(context.getApplicationContext(), path, cached.getParentFile(), cached, path));
        }
        return path;
    }

    public static String resolvePlayableUrl(Context context, String source) {
        return resolvePath(context, source);
    }

    public static String resolveUrl(Context context, String source) {
        return resolvePath(context, source);
    }

    /**
     * Downloads url into file through a temporary file in dir, so a broken download leaves none; a
     * failed download is dropped and the next request tries again.
     */
    public static void download(String url, File dir, File file) {
        try {
            fetch(url, dir, file);
        } catch (IOException ignored) {
        }
    }

    private static void fetch(String url, File dir, File file) throws IOException {
        // An existing dir is accepted; otherwise it must be created or the download fails with an
        // IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds to connect and twenty between reads, so a stalled server ends in an
        // IOException instead of holding the single download thread.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            // Any status outside 200..299 fails, for example 304 or 404. getResponseCode is what
            // sends the request.
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            // The rename makes the finished file appear in one step, so the cache path is filled
            // only by a complete download.
            if (!part.renameTo(file)) throw new IOException("cannot store " + file);
        } finally {
            // After a successful rename part no longer exists, so this only removes the partial
            // file left by a failure.
            part.delete();
            conn.disconnect();
        }
    }

    public static void copy(File from, File to) throws IOException {
        // Data is written to to's path plus .part and then renamed, so to appears only complete; a
        // failed rename deletes the temp file and throws.
        File tmp = new File(to.getPath() + ".part");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        if (!tmp.renameTo(to)) {
            tmp.delete();
            throw new IOException("cannot store " + to);
        }
    }

    /**
     * Loads a remote image with the transformation, from the media cache when it holds it; a
     * broken cached copy is dropped and the image loaded again (FileFallbackListener), and a
     * freshly loaded one is cached.
     */
    public static void load(Context context, ImageView view, String url, Transformation transformation, RequestListener next) {
        String key = url == null ? "" : url.trim();
        File cached = cacheFileFor(context, key);
        // The cached File is used whenever it exists, whatever its length; otherwise Glide loads
        // the trimmed URL.
        Object model = cached.isFile() ? cached : key;
        // The lambda lets the listener apply the same transformation to any request it starts, so
        // a reload looks like the first load.
        FileFallbackListener listener = new FileFallbackListener(cached, key, context,
                builder -> (RequestBuilder) builder.transform(transformation), view, next, context.getApplicationContext());
        ((RequestBuilder) Glide.with(context).load(model).transform(transformation)).listener(listener).into(view);
    }

    /** As load with a transformation, but with the request options that transformer applies. */
    public static void load(Context context, ImageView view, String url, app.util.RequestTransformer transformer, RequestListener next) {
        String key = url == null ? "" : url.trim();
        File cached = cacheFileFor(context, key);
        Object model = cached.isFile() ? cached : key;
        FileFallbackListener listener = new FileFallbackListener(cached, key, context, transformer, view, next, context.getApplicationContext());
        // transformer shapes this request and is also handed to the listener, so both requests get
        // the same options.
        transformer.transform(Glide.with(context).load(model)).listener(listener).into(view);
    }

    public static void loadInto(Context context, ImageView view, String url, Transformation transformation, RequestListener next) {
        load(context, view, url, transformation, next);
    }

    public static void loadWithTransform(Context context, ImageView view, String url, Transformation transformation, RequestListener next) {
        load(context, view, url, transformation, next);
    }
}
