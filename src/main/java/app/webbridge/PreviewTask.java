/*
 * Finds a local audio file for a preview request and posts it to PlaybackTask on the main looper.
 * Three sources are tried in turn: the file the native picker provides, polled through
 * WebFileChooser's pending fields; the request's base64 data written to a cache file; and a cache
 * copy of the picker's pending URI. At each stage the token is checked against the bridge's
 * requestCounter, and the run stops quietly once a newer request has begun. Files shorter than 64
 * bytes are treated as unusable, and failures reach the page through sendPreviewAudioLoaded.
 */
package app.webbridge;

import app.util.WebFileChooser;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Waits for native file-picker output, falls back to base64 data or the picked URI copied to cache,
 * then hands the file to {@link PlaybackTask} on the main thread.
 */
public final class PreviewTask implements Runnable {
    public final JsBridge host;
    public final long token;
    public final String mime;
    public final boolean waitForFile;
    /**
     * Size expected for the picked file; when above 0, polling waits until
     * WebFileChooser.pendingSize equals it.
     */
    public final long expectedKey;
    public final String audioBase64;
    public final WebView webView;
    public final String callbackId;

    public PreviewTask(JsBridge host, long token, String mime, boolean waitForFile, long expectedKey,
                String audioBase64, WebView webView, String callbackId) {
        this.host = host;
        this.token = token;
        this.mime = mime;
        this.waitForFile = waitForFile;
        this.expectedKey = expectedKey;
        this.audioBase64 = audioBase64;
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        JsBridge bridge = host;

        File tmp = null;
        // true when tmp is a cache copy made here and may be deleted afterwards
        boolean tempFile = false;
        // Starts as the MIME type and may be replaced by the picked file's name; used only to
        // choose the extension of a file written from base64 data.
        String nameForExt = mime;
        try {
            if (token != bridge.requestCounter.get()) return;
            if (waitForFile) {
                // Polls up to 60 times at 100 ms intervals, about 6 seconds, for the picker's
                // file.
                for (int i = 0; i < 60; i++) {
                    if (token != bridge.requestCounter.get()) return;
                    long key = WebFileChooser.pendingSize;
                    File f = WebFileChooser.pendingFile;
                    // A size mismatch means the pending file belongs to another pick or is not
                    // ready yet, so polling goes on.
                    if (expectedKey > 0L && key != expectedKey) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and abandons the request without
                            // reporting anything.
                            Thread.currentThread().interrupt();
                            return;
                        }
                        continue;
                    }
                    // At least 64 bytes are required, here and below, before a file is accepted as
                    // audio.
                    if (f != null && f.exists() && f.length() >= 64L) {
                        tmp = f;
                        String pendingName = WebFileChooser.pendingName;
                        if (pendingName != null && !pendingName.trim().isEmpty()) {
                            nameForExt = pendingName;
                        }
                        break;
                    }
                    if (expectedKey <= 0L && f != null && f.exists() && f.length() >= 64L) {
                        tmp = f;
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }

            // Rechecked after the wait, which may have lasted several seconds.
            if (token != bridge.requestCounter.get()) return;
            // Fallback: base64 -> copy to cacheDir preview
            if (tmp == null && !TextUtils.isEmpty(audioBase64)) {
                // Input that is not valid base64 makes decode throw IllegalArgumentException,
                // which the outer catch reports.
                byte[] audioData = Base64.decode(audioBase64, Base64.DEFAULT);
                if (audioData == null || audioData.length < 64) {
                    JsBridge.sendPreviewAudioLoaded(webView, callbackId, false, 0f, "试听数据无效");
                    return;
                }
                // Decoded data is limited to 6 MiB.
                if (audioData.length > 6 * 1024 * 1024) {
                    JsBridge.sendPreviewAudioLoaded(webView, callbackId, false, 0f, "试听文件过大");
                    return;
                }
                String ext;
                String m = nameForExt == null ? "" : nameForExt.toLowerCase();
                // The extension comes from the first match in the name or MIME text, defaulting to
                // mp3: audio/x-wav gives wav, audio/mp4 gives m4a.
                if (m.contains("wav")) ext = "wav";
                else if (m.contains("mp4") || m.contains("m4a") || m.contains("aac")) ext = "m4a";
                else if (m.contains("ogg")) ext = "ogg";
                else ext = "mp3";
                // A RIFF header overrides the guess, so data starting with one is always saved as
                // .wav.
                if (audioData.length >= 4 && audioData[0] == 'R' && audioData[1] == 'I'
                        && audioData[2] == 'F' && audioData[3] == 'F') {
                    ext = "wav";
                }
                File dir = webView.getContext().getCacheDir();
                tmp = new File(dir, "sonora_preview_" + System.currentTimeMillis() + "." + ext);
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(audioData);
                }
                // Marks the file as a cache copy made here, which PlaybackTask may delete.
                tempFile = true;
            }

            // Last resort when no usable file exists yet: copies the picker's pending URI into the
            // cache under a .bin name.
            if (tmp == null || !tmp.exists() || tmp.length() < 64L) {
                Uri pendingUri = WebFileChooser.pendingUri;
                if (pendingUri != null) {
                    try {
                        File dir = webView.getContext().getCacheDir();
                        File copy = new File(dir, "sonora_preview_uri_" + System.currentTimeMillis() + ".bin");
                        try (InputStream in = webView.getContext().getContentResolver()
                                .openInputStream(pendingUri);
                             FileOutputStream out2 = new FileOutputStream(copy)) {
                            // openInputStream can return null; that is treated as a failure and
                            // leaves tmp unchanged.
                            if (in == null) {
                                throw new IllegalStateException("openInputStream null");
                            }
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) >= 0) {
                                out2.write(buf, 0, n);
                            }
                        }
                        // Only a copy of at least 64 bytes replaces tmp.
                        if (copy.length() >= 64L) {
                            tmp = copy;
                            tempFile = true;
                        }
                    } catch (Exception ex) {
                        // copy failed; the missing-file message below is reported instead
                    }
                }
            }

            // A stale request deletes only files it created itself; the picker's own file is left
            // in place.
            if (token != bridge.requestCounter.get()) {
                if (tempFile && tmp != null && tmp.exists()) {
                    tmp.delete();
                }
                return;
            }
            // Posted to the main looper, where PlaybackTask creates the MediaPlayer; isTemp
            // becomes its keepFile flag.
            if (tmp != null && tmp.exists() && tmp.length() >= 64L) {
                final File preview = tmp;
                final boolean isTemp = tempFile;
                long st = token;
                new Handler(Looper.getMainLooper()).post(
                        new PlaybackTask(bridge, st, isTemp, preview, webView, callbackId));
            } else {
                // Reached when none of the three sources produced a usable file.
                JsBridge.sendPreviewAudioLoaded(webView, callbackId, false, 0f,
                        "无法读取本地音频，请授予「音乐和音频」权限后重试");
            }
        } catch (Exception e) {
            // Errors are reported only while this request is still current.
            if (token == bridge.requestCounter.get()) {
                JsBridge.sendPreviewAudioLoaded(webView, callbackId, false, 0f,
                        e.getMessage() == null ? "原生试听加载失败" : e.getMessage());
            }
        }
    }
}
