/*
 * Receives activity results for FeedbackMediaSourceActivity, with mode telling which request they
 * answer. Mode 0 is a permission request, and its map of grants decides between launching capture
 * and reopening the source dialog. Mode 1 is a content pick that returns a Uri. Mode 2 and any
 * other value are a capture that reports success as a Boolean. Every path except a full grant
 * clears cameraAvailable and ends in either returnResult or showSourceDialog.
 */
package app.ui.handlers;

import android.net.Uri;
import android.os.Handler;

import app.util.ToastHelper;
import com.raldevan.app.ui.FeedbackMediaSourceActivity;

import java.util.Collection;
import java.util.Map;
import androidx.activity.result.ActivityResultCallback;

public final class FeedbackMediaCallback implements ActivityResultCallback {
   public final int mode;
   public final FeedbackMediaSourceActivity activity;

   @Override
   public final void onActivityResult(Object result) {
      FeedbackMediaSourceActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         Map permissions = (Map)result;
         // A cancelled request gives an empty map, which counts as denied.
         if (permissions.isEmpty()) permissions = java.util.Collections.singletonMap("", Boolean.FALSE);

         // Every requested permission has to be granted before capturing.
         for (Boolean granted : (Collection<Boolean>)permissions.values()) {
            // A null or false value counts as denied.
            if (granted != null && granted) {
               continue;
            }

            // A single denial is enough: the loop stops at the first missing grant, shows the
            // toast once and returns, so launchCapture is not reached.
            activity.cameraAvailable = false;
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(activity, activity.getString(2131887483), 0);
            activity.showSourceDialog();
            return;
         }

         // Reached only when the loop found no denied entry.
         activity.launchCapture();
         return;
      }
      case 1: {
         Uri uri = (Uri)result;
         // The flag is cleared before either branch, so it ends false whether or not a Uri came
         // back.
         activity.cameraAvailable = false;
         if (uri != null) {
            activity.returnResult(uri);
         } else {
            activity.showSourceDialog();
         }

         return;
      }
      case 2: {
         Boolean success = (Boolean)result;
         activity.cameraAvailable = false;
         if (success) {
            // The Boolean only reports success; the Uri passed on is the activity's pendingUri,
            // not anything carried in the result.
            activity.returnResult(activity.pendingUri);
         } else {
            activity.showSourceDialog();
         }

         return;
      }
      default: {
         Boolean success = (Boolean)result;
         activity.cameraAvailable = false;
         if (success) {
            activity.returnResult(activity.pendingUri);
         } else {
            activity.showSourceDialog();
         }
      }
      }
   }

   public FeedbackMediaCallback(FeedbackMediaSourceActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
