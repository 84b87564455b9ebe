/*
 * Exposes native helpers to a mall web page through a JavaScript interface: screen changes, login,
 * payment and uploads are handed as tasks to the host activity's UI thread or a shared thread
 * pool, while recorded or picked videos are written into the cache's mall_shoot folder and
 * returned as play URLs built by VideoCacheHandler. Each method first resolves its host through
 * getActivity, which falls back to a static reference when the weak one is cleared, and returns
 * quietly or with an empty string when no usable host exists. Chunked video writes share two
 * static maps keyed by a random token and need begin, any number of appends, then finish or
 * cancel.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.mall.DraftRecord;
import app.mall.FeedDraftHolder;
import app.mall.FileProbe;
import app.mall.TaskRunnable;
import tasks.ActivityTask;
import app.ui.WebViewActionTask;
import app.ui.handlers.MallWebJsTask;
import app.ui.handlers.MallWebTask;
import app.ui.handlers.MallWebUpdater;
import app.util.VideoCacheHandler;
import app.util2.AppUtils;

import com.raldevan.app.ui.MallWebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class MallShootBridge {

    /**
     * Held weakly so the bridge does not keep a finished activity from being garbage-collected;
     * getActivity reads it on every call.
     */
    public final WeakReference<Activity> activityRef;

    public final WeakReference<WebView> viewRef;

    public MallShootBridge(Activity activity, WebView view) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * A page gets true only where this object is injected, so it can test for the bridge before
     * calling the other methods.
     */
    @JavascriptInterface
    public boolean isAvailable() {
        return true;
    }

    /**
     * JavaScript interface calls arrive off the main thread, so the entry value goes to a
     * MallWebJsTask posted with runOnUiThread; a missing host or one that is not a MallWebActivity
     * makes the call a no-op.
     */
    @JavascriptInterface
    public void openMallShoot(String entry) {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        activity.runOnUiThread(new MallWebJsTask((MallWebActivity) activity, entry, 5));
    }

    @JavascriptInterface
    public void navigateBack() {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        MallWebActivity mallActivity = (MallWebActivity) activity;
        Objects.requireNonNull(mallActivity);
        activity.runOnUiThread(new MallWebTask(mallActivity, 8));
    }

    /**
     * Takes a whole video as one Base64 string; a missing host, empty input, invalid Base64
     * (Base64.decode throws IllegalArgumentException) or a write error all return an empty string
     * instead of an exception to the page.
     */
    @JavascriptInterface
    public String writeMallShootVideoBase64(String base64Data) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(base64Data)) {
            return "";
        }
        try {
            byte[] rawData = Base64.decode(base64Data, Base64.DEFAULT);
            if (rawData == null || rawData.length == 0) {
                return "";
            }
            return writeVideoBytes(activity, rawData);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Creates the mall_shoot folder under the cache directory if needed, writes the bytes to
     * h5rec_<current millis>.mp4 and returns VideoCacheHandler's URL for its absolute path; an
     * IOException reaches the caller, and try-with-resources closes the stream either way.
     */
    public static String writeVideoBytes(Activity activity, byte[] files) throws IOException {
        File baseDir = new File(activity.getCacheDir(), "mall_shoot");
        baseDir.mkdirs();
        File file = new File(baseDir, "h5rec_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(files);
        }
        return VideoCacheHandler.toProxyUrl(file.getAbsolutePath());
    }

    @JavascriptInterface
    public void setMallVideoImmersive(boolean immersive) {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        activity.runOnUiThread(new MallWebUpdater((MallWebActivity) activity, immersive, 1));
    }

    /**
     * Only a non-empty order JSON is passed on, together with this bridge; unlike most methods
     * here, any host activity is accepted, not just a MallWebActivity.
     */
    @JavascriptInterface
    public void payWithAlipay(String orderJson) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(orderJson)) {
            return;
        }
        activity.runOnUiThread(new ActivityTask(this, activity, orderJson, 13));
    }

    /**
     * Returns JSON with playUrl and, where known, cachePath, galleryUri and galleryPlayUrl, or
     * {error:"too_large", message} when the video exceeds the size limit, or "" on no host, empty
     * input or any exception.
     */
    @JavascriptInterface
    public String prepareMallShootVideoForPreview(String srcUri) {
        Context context = getActivity();
        if (context != null) {
            if (TextUtils.isEmpty(srcUri)) {
                return "";
            }
            try {
                String cachePath = "";
                String galleryUri = "";
                String trimmed = srcUri.trim();
                if (VideoCacheHandler.isCacheUrl(trimmed)) {
                    JSONObject result = new JSONObject();
                    result.put("playUrl", trimmed);
                    String cachedRaw = VideoCacheHandler.resolveCachedPath(trimmed);
                    if (!TextUtils.isEmpty(cachedRaw)) {
                        if (cachedRaw.startsWith("content://")) {
                            result.put("galleryUri", cachedRaw);
                        } else {
                            result.put("cachePath", cachedRaw);
                        }
                    }
                    return result.toString();
                }
                if (trimmed.startsWith("content://")) {
                    galleryUri = trimmed;
                    Uri contentUri = Uri.parse(trimmed);
                    long size = FileProbe.queryLength(context.getContentResolver(), contentUri);
                    // 524288000 bytes is 500 × 1024 × 1024, the 500 MB limit named in the message;
                    // the same check guards both local-file branches below.
                    if (size > 524288000) {
                        JSONObject err = new JSONObject();
                        err.put("error", "too_large");
                        err.put("message", "视频过大，不能超过500MB");
                        return err.toString();
                    }
                    try {
                        // On success the local copy replaces the content URI as the source for
                        // playUrl while galleryUri keeps the original; if copying throws
                        // IOException, playUrl is built from the content URI itself and cachePath
                        // stays empty.
                        File dest = AppUtils.copyVideoToCache(context.getApplicationContext(), contentUri, null, size);
                        String outPath = dest.getAbsolutePath();
                        cachePath = outPath;
                        trimmed = outPath;
                    } catch (IOException e) {
                        // 复制失败时继续使用原始 content:// 地址
                    }
                } else {
                    if (trimmed.startsWith("file://")) {
                        trimmed = trimmed.substring(7);
                        File f = new File(trimmed);
                        if (f.isFile()) {
                            if (f.length() > 524288000) {
                                JSONObject err2 = new JSONObject();
                                err2.put("error", "too_large");
                                err2.put("message", "视频过大，不能超过500MB");
                                return err2.toString();
                            }
                            cachePath = f.getAbsolutePath();
                        }
                    } else if (trimmed.startsWith("/") && !trimmed.startsWith("//")) {
                        File f2 = new File(trimmed);
                        if (f2.isFile()) {
                            if (f2.length() > 524288000) {
                                JSONObject err3 = new JSONObject();
                                err3.put("error", "too_large");
                                err3.put("message", "视频过大，不能超过500MB");
                                return err3.toString();
                            }
                            trimmed = f2.getAbsolutePath();
                            cachePath = trimmed;
                        }
                    }
                }
                // Any input not handled above, such as an http URL, arrives here unchanged; if the
                // proxy result is not recognised as a cache URL the whole call returns "".
                String playUrl2 = VideoCacheHandler.toProxyUrl(trimmed);
                if (!VideoCacheHandler.isCacheUrl(playUrl2)) {
                    return "";
                }
                JSONObject out = new JSONObject();
                out.put("playUrl", playUrl2);
                if (!TextUtils.isEmpty(cachePath)) {
                    out.put("cachePath", cachePath);
                }
                if (!TextUtils.isEmpty(galleryUri)) {
                    out.put("galleryUri", galleryUri);
                    // The original content URI also gets its own play URL, so the page can offer
                    // both the gallery source and the cache copy.
                    String galleryPlay = VideoCacheHandler.toProxyUrl(galleryUri);
                    if (VideoCacheHandler.isCacheUrl(galleryPlay)) {
                        out.put("galleryPlayUrl", galleryPlay);
                    }
                }
                return out.toString();
            } catch (Exception e2) {
                return "";
            }
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public String resolveMallShootPlayUrl(String videoUrl) {
        return VideoCacheHandler.toProxyUrl(videoUrl);
    }

    @JavascriptInterface
    public String resolveMallShootRawPath(String videoUrl) {
        // A null resolution becomes "" so the page never receives null.
        String raw = VideoCacheHandler.resolveCachedPath(videoUrl);
        return raw != null ? raw : "";
    }

    @JavascriptInterface
    public void loadMallShootPreview(String html) {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        // Null HTML is replaced by an empty string before it is handed to the UI thread.
        String safe = html != null ? html : "";
        activity.runOnUiThread(new MallWebJsTask((MallWebActivity) activity, safe, 6));
    }

    /** The upload reads the page's arguments, in order, as upload URL (for a cover), file path, type ("cover" or a video's) and session key. */
    @JavascriptInterface
    public void uploadMallVideo(String videoPath, String description, String callbackSuccess, String callbackError) {
        // Runs on the shared cached pool rather than the UI thread, so the call returns to
        // JavaScript at once; the four strings are passed to TaskRunnable as given.
        uploadExecutor.execute(new TaskRunnable(this, callbackSuccess, description, videoPath, callbackError, 16));
    }

    @JavascriptInterface
    public void openProfileWorksUpload() {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        activity.runOnUiThread(new MallWebTask((MallWebActivity) activity, 7));
    }

    @JavascriptInterface
    public boolean isDeliveringShootResult() {
        Activity activity = getActivity();
        if (activity instanceof MallWebActivity) {
            // Reads the host's shootInProgress field; the result is false whenever the host is
            // missing or not a MallWebActivity.
            return ((MallWebActivity) activity).shootInProgress;
        }
        return false;
    }

    /** 开始分段写入视频，返回后续追加/结束/取消所用的写入令牌。 */
    @JavascriptInterface
    public String beginMallShootVideoWrite() {
        // Opens the output file at once and records its stream and file under a fresh UUID token
        // in both static maps; "" means no host or the file could not be opened, and appends with
        // that empty token are ignored.
        Context context = getActivity();
        if (context == null) {
            return "";
        }
        try {
            File baseDir = new File(context.getCacheDir(), "mall_shoot");
            baseDir.mkdirs();
            File file = new File(baseDir, "h5rec_" + System.currentTimeMillis() + ".mp4");
            String stream = UUID.randomUUID().toString();
            openStreams.put(stream, new FileOutputStream(file));
            videoFiles.put(stream, file);
            return stream;
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void appendMallShootVideoBase64(String writeToken, String base64Chunk) {
        if (TextUtils.isEmpty(writeToken) || TextUtils.isEmpty(base64Chunk)) {
            return;
        }
        // An unknown, finished or cancelled token finds no stream, so the chunk is dropped
        // silently.
        FileOutputStream fos = openStreams.get(writeToken);
        if (fos == null) {
            return;
        }
        try {
            byte[] rawData = Base64.decode(base64Chunk, Base64.DEFAULT);
            if (rawData != null && rawData.length > 0) {
                fos.write(rawData);
            }
        } catch (Exception e) {
            // A chunk that fails to decode or write aborts the whole recording: cancel closes the
            // stream and deletes the partial file, so later appends and finish for that token find
            // nothing.
            cancelMallShootVideoWrite(writeToken);
        }
    }

    @JavascriptInterface
    public String finishMallShootVideoWrite(String writeToken) {
        if (TextUtils.isEmpty(writeToken)) {
            return "";
        }
        // Both entries are removed before anything else, so a second finish or a later cancel with
        // the same token leaves this file alone.
        FileOutputStream fos = openStreams.remove(writeToken);
        File file = videoFiles.remove(writeToken);
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {

            }
        }
        // A missing, non-regular or zero-length file is deleted and reported as ""; only a file
        // holding data becomes a play URL.
        if (file == null || !file.isFile() || file.length() <= 0) {
            if (file != null && file.exists()) {
                file.delete();
            }
            return "";
        }
        return VideoCacheHandler.toProxyUrl(file.getAbsolutePath());
    }

    @JavascriptInterface
    public void cancelMallShootVideoWrite(String writeToken) {
        if (TextUtils.isEmpty(writeToken)) {
            return;
        }
        // Removing the entries makes a repeated cancel, or a cancel after finish, a no-op.
        FileOutputStream fos = openStreams.remove(writeToken);
        File file = videoFiles.remove(writeToken);
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @JavascriptInterface
    public void requestLogin(String json) {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        String redirect = "";
        String message = "";
        // Malformed JSON is ignored, leaving redirect and message empty, and the task is posted
        // either way.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject payload = new JSONObject(json);
                redirect = payload.optString("redirect", "");
                message = payload.optString("message", "");
            } catch (Exception e) {
            }
        }
        activity.runOnUiThread(new MallWebJsTask((MallWebActivity) activity, redirect, message));
    }

    @JavascriptInterface
    public String getFeedPublishTaskJson() {
        String json;
        // Reads the draft shared through FeedDraftHolder's static field; "" when none is held or
        // JSON building fails.
        DraftRecord task = FeedDraftHolder.currentDraft;
        if (task == null) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", task.draftId);
            obj.put("coverPreview", task.title);
            obj.put("progress", task.status);
            obj.put("phase", task.content);

            // videoId and error are left out, not sent empty, when their source fields are empty.
            if (!TextUtils.isEmpty(task.coverUrl)) {
                obj.put("videoId", task.coverUrl);
            }
            if (!TextUtils.isEmpty(task.localPath)) {
                obj.put("error", task.localPath);
            }
            json = obj.toString();
        } catch (Exception e) {
            json = "";
        }
        return json;
    }

    @JavascriptInterface
    public long getMallVideoFileSize(String videoPath) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(videoPath)) {
            return 0L;
        }
        try {
            // A play URL stands for the file or content URI behind it.
            String raw = VideoCacheHandler.isCacheUrl(videoPath) ? VideoCacheHandler.resolveCachedPath(videoPath) : videoPath;
            // Returns 0 for empty input, an unresolvable play URL or any exception; File.length
            // also gives 0 for a path that does not exist.
            if (TextUtils.isEmpty(raw)) return 0L;
            if (raw.startsWith("content://")) return FileProbe.queryLength(activity.getContentResolver(), Uri.parse(raw));
            return new File(raw.startsWith("file://") ? raw.substring(7) : raw).length();

        } catch (Exception e) {
            return 0L;
        }
    }

    @JavascriptInterface
    public void openExternalUrl(String url) {
        Activity activity = getActivity();
        if (!(activity instanceof MallWebActivity)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.runOnUiThread(new MallWebJsTask((MallWebActivity) activity, url, 4));
    }

    /**
     * Prefers the activity given to the constructor and falls back to fallbackActivityRef, which
     * starts out holding null, so every caller must handle a null result.
     */
    public final Activity getActivity() {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            return activity;
        }
        return fallbackActivityRef.get();
    }

    /**
     * Posts a WebViewActionTask to the view's own message queue; a null view is ignored and any
     * exception from posting is swallowed.
     */
    public static void postRefreshView(WebView view) {
        if (view == null) {
            return;
        }
        try {
            view.post(new WebViewActionTask(view, 5));
        } catch (Exception e) {
        }
    }

    /**
     * Shared by all bridge instances; a cached pool starts a new thread when none is idle, so
     * concurrent uploads do not queue behind each other.
     */
    public static final ExecutorService uploadExecutor = Executors.newCachedThreadPool();

    /**
     * volatile so a reference replaced on one thread is seen by the JavaScript bridge threads that
     * read it in getActivity.
     */
    public static volatile WeakReference<Activity> fallbackActivityRef = new WeakReference<>(null);

    /**
     * Static, so a token from one bridge instance is honoured by any other; each entry is paired
     * with the same token in videoFiles and the two are added and removed together.
     */
    public static final ConcurrentHashMap<String, FileOutputStream> openStreams = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, File> videoFiles = new ConcurrentHashMap<>();
}
