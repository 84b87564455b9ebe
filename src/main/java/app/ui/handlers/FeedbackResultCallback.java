/*
 * Adds media returned from a picking activity to the feedback screen. The URI comes from the
 * intent data, or failing that from the "result_uri" extra. The "mode_video" extra decides whether
 * it fills the single video slot or joins the image list, and the thumbnails are then refreshed.
 * While host.sending is set, every result is dropped.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raldevan.app.ui.FeedbackActivity;

import app.util.ToastHelper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.IntentCompat;

  public final class FeedbackResultCallback implements ActivityResultCallback {
     public final FeedbackActivity activity;

     public FeedbackResultCallback(final FeedbackActivity activity) {
         this.activity = activity;
     }

     @Override  public void onActivityResult(final Object value) {
         final FeedbackActivity host = this.activity;

         final ActivityResult result = (ActivityResult)value;
         // Anything other than RESULT_OK, or a result without an intent, is ignored.
         if (result.getResultCode() != -1 || result.getData() == null) {
             return;
         }

         final Intent data = result.getData();
         Uri uri = data.getData();

         if (uri == null) {

             // On API 33 and above the typed IntentCompat lookup is used. Older versions fall back
             // to the untyped getParcelableExtra.
             if (Build.VERSION.SDK_INT >= 33) {
                 uri = IntentCompat.getParcelableExtra(data, "result_uri", Uri.class);
             } else {
                 uri = (Uri)data.getParcelableExtra("result_uri");
             }
             if (uri == null) {
                 return;
             }
         }
         final boolean videoMode = data.getBooleanExtra("mode_video", false);
         if (videoMode) {

             if (!host.sending.get()) {
                 // Only one video is kept. A second one is rejected with a toast and the first one
                 // stays.
                 if (host.videoUri == null) {
                     host.videoUri = uri;
                     host.refreshThumbnails();
                 } else {
                     ToastHelper.showToast(host, host.getString(2131887081), 0);
                 }
             }
         } else {
             if (host.sending.get()) {
                 return;

             }
             else if (host.imageUris.size() < 5) {
                 host.imageUris.add(uri);
                 host.refreshThumbnails();
             } else {
                  ToastHelper.showToast(host, host.getString(2131887039), 0);
             }
         }
     }
}
