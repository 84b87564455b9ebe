/*
 * Saves one audio clip for a page request: a non-empty URL is downloaded through AudioDownloader,
 * otherwise the inline Base64 data is written with its MIME type, both keyed by the record ID. The
 * outcome is reported twice, first to JavaScript through sendSaveAudioDone under the callback ID,
 * then to the native screen by a task posted on the holder's activity UI thread. Any exception,
 * including the missing-data case, becomes one failure report on both channels.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.Z_2;

import app.account.AudioDownloader;
import app.account.WebViewCallbacks;
import app.core.ResultUiTask;
import app.util.ActionRunnable;

/**
 * 音频保存任务。
 * 按地址下载音频，或将 Base64 数据落盘，并把结果回传给 JS 与原生界面。
 */
public final class ResultDispatchTask implements Runnable {

    public final String url;
    public final Context appContext;
    public final String recordId;
    public final String base64;
    public final String mimeType;
    public final WebView webView;
    public final String callbackId;
    public final WebViewCallbacks activityHolder;

    public ResultDispatchTask(final String url,
                              final Context appContext,
                              final String recordId,
                              final String base64,
                              final String mimeType,
                              final WebView webView,
                              final String callbackId,
                              final WebViewCallbacks activityHolder) {
        this.url = url;
        this.appContext = appContext;
        this.recordId = recordId;
        this.base64 = base64;
        this.mimeType = mimeType;
        this.webView = webView;
        this.callbackId = callbackId;
        this.activityHolder = activityHolder;
    }

    @Override
    public void run() {
        final String downloadUrl = this.url;
        final String msgId = this.recordId;
        final String inlineBase64 = this.base64;
        final String inlineMimeType = this.mimeType;
        final WebView webView = this.webView;
        final String callbackId = this.callbackId;
        final WebViewCallbacks holder = this.activityHolder;
        try {
            boolean success;
            // The URL wins when both a URL and Base64 data are present; the Base64 data is then
            // ignored.
            if (!TextUtils.isEmpty(downloadUrl)) {
                success = true;
            } else {
                success = false;
            }
            final Z_2 dl;
            if (success) {
                dl = AudioDownloader.downloadAudio(this.appContext, downloadUrl, msgId);
            } else {
                if (TextUtils.isEmpty(inlineBase64)) {
                    // With neither source given, this exception is caught below and reported like
                    // any other save failure.
                    throw new IllegalStateException("缺少音频地址或数据");
                }
                dl = AudioDownloader.saveBase64Audio(this.appContext, inlineBase64, msgId, inlineMimeType);
            }
            // The result's b, c and d values fill the three string slots of the success callback,
            // and the same result object is passed on to ResultUiTask.
            JsBridge.sendSaveAudioDone(webView, callbackId, true, (String) dl.b, (String) dl.c, (String) dl.d, null);
            final Activity act = holder.getActivity();
            act.runOnUiThread(new ResultUiTask(act, 11, dl));
        } catch (Exception ex) {
            ex.getMessage();
            // Falls back to a fixed failure text when the exception carries no message, so both
            // the page and the native screen get a non-null message.
            final String errMsg = ex.getMessage() != null ? ex.getMessage() : "保存失败";
            // On failure the record ID takes the slot that holds the result's b value on success,
            // and the other two values are null.
            JsBridge.sendSaveAudioDone(webView, callbackId, false, msgId, null, null, errMsg);
            final Activity act = holder.getActivity();
            act.runOnUiThread(new ActionRunnable(act, 4, errMsg));
        }
    }
}
