/*
 * Sends one media file into a customer-service session and posts the result as an ActivityCallback
 * with code 14 to the activity's mainHandler. If fromAlbum is true the file goes through video
 * preparation, otherwise through image copy and compression. It is then uploaded and sent as a
 * one-item list with the text content and sessionId. Any exception becomes a failed ApiResult, so
 * the callback is posted on every path.
 */
package app.ui.handlers;

import android.net.Uri;

import com.raldevan.app.R;
import com.raldevan.app.ui.CustomerServiceActivity;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.runner.ActivityCallback;

import java.io.File;
import java.util.Collections;

public final class FileUploadTask implements Runnable {
    public final CustomerServiceActivity activity;
    public final File file;
    public final boolean fromAlbum;
    public final long sessionId;
    public final String content;

    public FileUploadTask(CustomerServiceActivity customerServiceActivity, File file, boolean fromAlbum, long sessionId, String content) {
        this.activity = customerServiceActivity;
        this.file = file;
        this.fromAlbum = fromAlbum;
        this.sessionId = sessionId;
        this.content = content;
    }

    @Override
    public final void run() {
        File file = this.file;
        long sessionId = this.sessionId;
        String content = this.content;
        CustomerServiceActivity activity = this.activity;
        ApiResult apiResult;
        try {
            Uri uri = Uri.fromFile(file);
            boolean fromAlbum = this.fromAlbum;
            // The calls nest from the inside out: prepare, then upload, then send. A failure at
            // any step skips the later ones and goes to the catch block.
            apiResult = MallApi.sendCsMessage(activity,
                    Collections.singletonList(MallApi.uploadCsMedia(activity,
                            fromAlbum ? MallApi.prepareVideoFile(activity, uri) : MallApi.copyAndCompressImage(activity, uri),
                            fromAlbum)),
                    content, sessionId);
        } catch (Exception error) {
            String message = error.getMessage();
            // Any message containing the characters "60" is replaced with the video-too-large
            // text.
            if (message != null && message.contains("60")) {
                message = activity.getString(R.string.mall_customer_service_video_too_large);
            }
            // This runs after the replacement above, so it only supplies the generic upload-failed
            // text when the message is still null or empty.
            if (message == null || message.isEmpty()) {
                message = activity.getString(R.string.mall_customer_service_upload_failed);
            }
            apiResult = ApiResult.failureWithRawMessage(message);
        }
        activity.mainHandler.post(new ActivityCallback(activity, 14, apiResult));
    }
}
