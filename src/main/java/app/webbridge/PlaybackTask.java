/*
 * Loads an audio file into a new MediaPlayer for preview and reports its duration, or the error,
 * to the page. A run stays valid only while its token equals the bridge's requestCounter; a newer
 * request moves the counter on, so the check is repeated before taking playerLock, under it, and
 * after the blocking prepare. When keepFile is set, the file becomes the bridge's previewFile on
 * success and is deleted on any abandoned or failed run; otherwise it is never deleted here.
 */
package app.webbridge;

import android.media.MediaPlayer;
import android.webkit.WebView;

import app.media.PlaybackCompletionListener;

import java.io.File;

/** Prepares the preview MediaPlayer and reports its duration to the WebView on success. */
public final class PlaybackTask implements Runnable {
    public final JsBridge host;
    /**
     * Request number captured when the preview was requested; compared with requestCounter to
     * detect a newer request.
     */
    public final long token;
    public final boolean keepFile;
    public final File file;
    public final WebView webView;
    public final String callbackId;

    public PlaybackTask(JsBridge host, long token, boolean keepFile, File file, WebView webView, String callbackId) {
        this.host = host;
        this.token = token;
        this.keepFile = keepFile;
        this.file = file;
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        JsBridge bridge = host;
        // Quick stale check before waiting for the lock.
        if (token != bridge.requestCounter.get()) {
            if (keepFile && file.exists()) {
                file.delete();
            }
            return;
        }
        try {
            synchronized (host.playerLock) {
                // Checked again under the lock, since another request may have started while this
                // one waited for it.
                if (token != bridge.requestCounter.get()) {
                    if (keepFile) {
                        file.delete();
                    }
                    return;
                }
                // Releases any previous preview before the new player and file are recorded.
                bridge.releasePreviewAudio();
                bridge.previewFile = keepFile ? file : null;
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(file.getAbsolutePath());
                    player.setOnCompletionListener(new PlaybackCompletionListener(1));
                    player.prepare();
                } catch (Exception prepareError) {
                    // Releases the half-built player so it is not leaked, then lets the outer
                    // catch report the error.
                    player.release();
                    throw prepareError;
                }
                // prepare() blocks and can be slow, so a newer request may have arrived meanwhile;
                // the new player is dropped in that case.
                if (token != bridge.requestCounter.get()) {
                    try {
                        player.release();
                    } catch (Exception ignored) {
                    }
                    if (keepFile) {
                        file.delete();
                    }
                    return;
                }
                bridge.previewPlayer = player;
                // Milliseconds to seconds, floored at 0: 183500 ms gives 183.5, and the -1 that
                // MediaPlayer reports when no duration is known gives 0.
                float sec = Math.max(0f, player.getDuration() / 1000f);
                JsBridge.sendPreviewAudioLoaded(webView, callbackId, true, sec, null);
            }
        } catch (Exception e) {
            boolean msgOk = e.getMessage() != null;
            if (keepFile) {
                file.delete();
            }
            // Errors are reported only while this request is still current, so a stale failure
            // never overwrites a newer result.
            if (token == bridge.requestCounter.get()) {
                String msg = msgOk ? e.getMessage() : "原生试听加载失败";
                JsBridge.sendPreviewAudioLoaded(webView, callbackId, false, 0f, msg);
            }
        }
    }
}
