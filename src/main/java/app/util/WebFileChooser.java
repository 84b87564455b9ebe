/*
 * Bridges a WebView file-upload request to a system picker and back. showFileChooser stores the
 * page's callback, then launches WebViewAudioPickActivity when the accept types call only for
 * audio, and otherwise a document chooser from createChooserIntent. The launcher registered in the
 * constructor turns the result into URIs with pickedUris and passes them to onFilesPicked. That
 * method clears the previous pending state, queues a MallBackgroundTask for the first URI on a
 * single-thread executor, then answers and releases the callback. The pending fields and
 * requestCounter are static and shared by all instances, and the executor shuts down on the
 * activity's ON_DESTROY.
 */
package app.util;

import app.mall.MallBackgroundTask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.raldevan.app.ui.WebViewAudioPickActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * WebView 文件上传选择器：在宿主 WebView 页面上点「选择文件」时，
 * 弹出系统文件选择器（只接受音频时打开 WebViewAudioPickActivity），
 * 并在后台线程处理首个选中的文件。
 *
 * 使用模式：
 *   WebFileChooser chooser = new WebFileChooser(activity);
 *   webView.setWebChromeClient(new WebChromeClient() {
 *       @Override public boolean onShowFileChooser(WebView view,
 *               ValueCallback<Uri[]> cb, FileChooserParams fp) {
 *           return chooser.showFileChooser(cb, fp);
 *       }
 *   });
 */
public final class WebFileChooser {

    /**
     * Incremented once per processed pick in onFilesPicked, and the new value is passed to that
     * pick's MallBackgroundTask; it is never reset.
     */
    public static final AtomicLong requestCounter = new AtomicLong(0);

    /**
     * On every processed pick the pending fields are reset to null or 0, and a file still held
     * here is deleted before the new task is queued.
     */
    public static volatile File pendingFile;
    /** 最近一次选中的 URI。 */
    public static volatile Uri pendingUri;
    public static volatile String pendingName;
    public static volatile long pendingSize;
    /** 只接受音频时放入 EXTRA_MIME_TYPES 的类型。 */
    public static final String[] audioMimeTypes = {"audio/*", "audio/mpeg", "audio/mp4", "audio/x-m4a", "audio/aac",
            "audio/wav", "audio/x-wav", "audio/ogg", "audio/flac", "audio/amr", "audio/3gpp", "audio/x-ms-wma",
            "application/ogg", "application/octet-stream"};

    /**
     * A weak reference does not keep the activity alive; a cleared reference is handled in both
     * showFileChooser and onFilesPicked.
     */
    public final WeakReference activityRef;
    public final ActivityResultLauncher<Intent> chooserLauncher;
    /**
     * Holds the page's callback between showFileChooser and onFilesPicked; both places replace or
     * null it once it is answered, so each callback gets one answer.
     */
    public ValueCallback filePathCallback;
    /**
     * A single worker runs the tasks for successive picks one at a time, in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    public WebFileChooser(AppCompatActivity activity) {
        activityRef = new WeakReference(activity);
        // registerForActivityResult runs in the constructor, so the chooser must be built before
        // the activity reaches STARTED, or AndroidX throws IllegalStateException.
        chooserLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> onFilesPicked(pickedUris(result)));
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // After shutdown, execute throws RejectedExecutionException, so a pick delivered after
            // ON_DESTROY would fail there.
            if (event == Lifecycle.Event.ON_DESTROY) executor.shutdown();
        });
    }

    /**
     * The URIs a picker returned: every clip item when several were picked, else the data URI. A
     * cancelled or empty result gives null.
     */
    public static Uri[] pickedUris(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) return null;
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : null;
    }

    /**
     * A usable extension in the name wins, stripped to ASCII letters and digits: "song.M4A" gives
     * "M4A", while ".hidden" and "track." fall through to the MIME checks. The checks run in
     * order, so "audio/mp4" gives "m4a" and an unmatched video/ type gives "mp4"; anything else is
     * "bin". mime must be non-null when the name has no usable extension.
     */
    public static String guessExtension(String mime, String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot > 0 && dot < name.length() - 1) {
                return name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
            }
        }
        String m = mime.toLowerCase();
        if (m.contains("mpeg") || m.contains("mp3")) return "mp3";
        if (m.contains("wav")) return "wav";
        if (m.contains("mp4") || m.contains("m4a") || m.contains("aac")) return "m4a";
        if (m.contains("ogg") || m.contains("opus")) return "ogg";
        if (m.contains("flac")) return "flac";
        if (m.contains("amr") || m.contains("3gp")) return "3gp";
        if (m.startsWith("video/")) return "mp4";
        return "bin";
    }

    public static boolean isAudioOnly(WebChromeClient.FileChooserParams params) {
        String[] accept = params.getAcceptTypes();
        if (accept == null || accept.length == 0) return false;
        boolean hasAudio = false;
        boolean hasVideo = false;
        for (String s : accept) {
            if (s == null) continue;
            String v = s.trim().toLowerCase();
            if (v.isEmpty()) continue;
            if (v.startsWith("audio/") || "audio/*".equals(v)) hasAudio = true;
            if (v.startsWith("video/") || "video/*".equals(v)) hasVideo = true;
            if (v.startsWith(".")) {
                switch (v.substring(1)) {
                    case "mp3": case "m4a": case "wav": case "aac": case "ogg": case "opus":
                    case "amr": case "3gp": case "3gpp": case "flac": case "wma": case "ape":
                    case "aif": case "aiff": case "au": case "ra": case "mp1": case "mp2":
                        hasAudio = true;
                        break;
                    case "mp4": case "mov": case "avi": case "mkv": case "webm": case "flv":
                    case "mpeg": case "mpg": case "m4v":
                        hasVideo = true;
                        break;
                }
            }
        }
        return hasAudio && !hasVideo;
    }

    /** 构造 ACTION_OPEN_DOCUMENT 的 chooser，并附带 ACTION_GET_CONTENT 作为备选 */
    public static Intent createChooserIntent(WebChromeClient.FileChooserParams params) {
        String[] accept = params.getAcceptTypes();
        String[] mimeTypes;
        if (accept == null || accept.length == 0) {
            mimeTypes = new String[]{"*/*"};
        } else {
            // LinkedHashSet keeps the page's order and drops duplicates. Extensions are mapped
            // through mimeTypeForExtension and unknown ones are dropped, so [".mp3", "audio/mpeg"]
            // becomes ["audio/mpeg"], and a list of only unknown extensions becomes empty.
            LinkedHashSet<String> out = new LinkedHashSet<>();
            for (String s : accept) {
                if (s == null) continue;
                s = s.trim();
                if (s.isEmpty()) continue;
                if (s.startsWith(".")) {
                    String mime = mimeTypeForExtension(s.substring(1).toLowerCase());
                    if (mime != null) out.add(mime);
                } else {
                    out.add(s);
                }
            }
            mimeTypes = out.toArray(new String[0]);
        }

        // 方案 A：OPEN_DOCUMENT
        Intent docIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        docIntent.addCategory(Intent.CATEGORY_OPENABLE);
        docIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (mimeTypes.length == 0) {
            docIntent.setType("*/*");
        } else if (mimeTypes.length == 1) {
            // 单类型：音频用 */* + 音频 MIME_TYPES 列表，其它用单类型
            String t0 = mimeTypes[0];
            if (t0 != null && t0.startsWith("audio/")) {
                docIntent.setType("*/*");
                docIntent.putExtra(Intent.EXTRA_MIME_TYPES, audioMimeTypes);
            } else {
                docIntent.setType(mimeTypes[0]);
            }
        } else {
            docIntent.setType("*/*");
            docIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            docIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // 方案 B：GET_CONTENT 沿用同样的类型与 MIME_TYPES
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType(docIntent.getType() != null ? docIntent.getType() : "*/*");
        if (docIntent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
            contentIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                    docIntent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        }
        if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // OPEN_DOCUMENT is the chooser's main target, and the GET_CONTENT intent is offered as an
        // extra initial entry.
        Intent chooser = Intent.createChooser(docIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ contentIntent });
        return chooser;
    }

    /**
     * Expects a lowercased extension without the dot and returns null for anything unlisted, which
     * createChooserIntent skips; several extensions share a type, such as m4a and aac both giving
     * audio/mp4.
     */
    public static String mimeTypeForExtension(String ext) {
        switch (ext) {
            case "mp1": case "mp2": case "mp3": return "audio/mpeg";
            case "m4a":              return "audio/mp4";
            case "aac":              return "audio/mp4";
            case "wav":              return "audio/wav";
            case "ogg":              return "audio/ogg";
            case "opus":             return "audio/opus";
            case "flac":             return "audio/flac";
            case "wma":              return "audio/x-ms-wma";
            case "amr":              return "audio/amr";
            case "3gp": case "3gpp": return "audio/3gpp";
            case "aif": case "aiff": return "audio/aiff";
            case "au":               return "audio/basic";
            case "ra":               return "audio/vnd.rn-realaudio";
            case "ape":              return "audio/x-ape";
            case "mp4":              return "video/mp4";
            case "mpg": case "mpeg": return "video/mpeg";
            case "mov":              return "video/quicktime";
            case "webm":             return "video/webm";
            case "mkv":              return "video/x-matroska";
            case "avi":              return "video/x-msvideo";
            case "m4v":              return "video/mp4";
            default:                 return null;
        }
    }

    /**
     * Prefers the provider's trimmed DISPLAY_NAME. A failed query, a missing column or a blank
     * name falls back to the URI's last path segment, then to "picked.bin". Query exceptions are
     * swallowed, and the finally block closes the cursor on every path.
     */
    public static String queryDisplayName(Context ctx, Uri uri) {
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(uri, new String[]{ OpenableColumns.DISPLAY_NAME },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String n = c.getString(idx);
                    if (n != null && !n.trim().isEmpty()) return n.trim();
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (c != null) c.close();
        }
        String last = uri.getLastPathSegment();
        return last != null ? last : "picked.bin";
    }

    /** 回调 filePathCallback，并在后台线程处理首个选中的文件。 */
    public final void onFilesPicked(Uri[] uris) {
        // Only the first URI is handed to the background task, but the callback below still
        // receives every URI.
        if (uris != null && uris.length > 0 && uris[0] != null) {
            pendingUri = uris[0];
            Activity pickActivity = (Activity) activityRef.get();
            if (pickActivity != null) {
                Context ctx = pickActivity.getApplicationContext();
                Uri selectedUri = uris[0];

                // 生成本次请求 ID
                long thisRequestId = requestCounter.incrementAndGet();

                // 丢弃上次的结果
                File oldFile = pendingFile;
                pendingFile = null;
                pendingName = null;
                pendingSize = 0;
                if (oldFile != null && oldFile.exists()) oldFile.delete();

                // 在后台线程处理选中的文件
                executor.execute(new MallBackgroundTask(thisRequestId, ctx, selectedUri));
            }
        }
        // The field is read and cleared before the call, so a showFileChooser triggered from
        // inside onReceiveValue finds no stale callback; null uris report a cancelled pick to the
        // page.
        ValueCallback cb = filePathCallback;
        filePathCallback = null;
        if (cb != null) cb.onReceiveValue(uris);
    }

    /**
     * 在 onShowFileChooser 中调用。
     */
    public boolean showFileChooser(ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);   // 丢弃上一轮未释放的 callback
        }
        filePathCallback = callback;
        if (callback == null || fileChooserParams == null) return false;

        Activity activity = (Activity) activityRef.get();
        // When the activity has already been collected, the callback is answered with null at once
        // and true is still returned.
        if (activity == null) {
            onFilesPicked(null);
            return true;
        }
        try {
        	// Audio-only requests go to the dedicated picker with an "allow_multiple" boolean
        	// extra; its result returns through the same launcher to onFilesPicked.
        	if (isAudioOnly(fileChooserParams)) {
                boolean audioAllowMultiple = fileChooserParams.getMode()
                        == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                chooserLauncher.launch(new Intent(activity, WebViewAudioPickActivity.class)
                        .putExtra("allow_multiple",
                        		audioAllowMultiple));
            } else {
                Intent intent = createChooserIntent(fileChooserParams);
                chooserLauncher.launch(intent);

            }
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the callback gets null and true is returned.
            onFilesPicked(null);
            return true;
        }
    }
}
