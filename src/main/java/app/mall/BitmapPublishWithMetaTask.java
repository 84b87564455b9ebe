/*
 * Follows the same build, save and post sequence as BitmapPublishTask, but also carries a share
 * title, share text and an AlertDialog through to the finishing runnable. The old bitmap in slot 0
 * of the holder may be recycled first. A null bitmap from ShareDialogs.buildShareBitmap posts
 * BitmapTaskFailureRunnable with code 2. Any exception, whether in recycling, building or saving,
 * posts it with code 3. These codes differ from the 0 and 1 of the plain task.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;


public final class BitmapPublishWithMetaTask implements Runnable {
   public final boolean recycleFirst;
   public final Bitmap[] bitmapHolder;
   public final Activity activity;
   public final VideoPublishCallback callback;
   public final Uri uri;
   public final View sourceView;
   public final View targetView;
   public final String shareTitle;
   public final String shareText;
   /**
    * This task never uses the dialog itself; it is handed unchanged to
    * BitmapPublishWithMetaTaskRunnableFin4 on success.
    */
   public final AlertDialog dialog;

   public BitmapPublishWithMetaTask(boolean recycleFirst, Bitmap[] bitmapHolder, Activity activity, VideoPublishCallback callback, Uri uri, View sourceView, View targetView, String shareTitle, String shareText, AlertDialog dialog) {
      this.recycleFirst = recycleFirst;
      this.bitmapHolder = bitmapHolder;
      this.activity = activity;
      this.callback = callback;
      this.uri = uri;
      this.sourceView = sourceView;
      this.targetView = targetView;
      this.shareTitle = shareTitle;
      this.shareText = shareText;
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      VideoPublishCallback callback = this.callback;
      Uri uri = this.uri;
      String shareTitle = this.shareTitle;
      String shareText = this.shareText;
      AlertDialog dialog = this.dialog;
      Bitmap[] bitmapHolder = this.bitmapHolder;
      View sourceView = this.sourceView;
      View targetView = this.targetView;
      boolean recycleFirst = this.recycleFirst;
      Activity activity = this.activity;
      // When recycleFirst is set, a failure while recycling posts code 3 and returns before any
      // new bitmap is built.
      if(recycleFirst) {
         try {
            Bitmap oldBitmap = bitmapHolder[0];
            if(oldBitmap != null && !oldBitmap.isRecycled()) {
               bitmapHolder[0].recycle();
               bitmapHolder[0] = null;
            }
         } catch (Exception e) {
            activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 3));
            return;
         }
      }

      try {
         Bitmap bitmap = ShareDialogs.buildShareBitmap(activity, callback, bitmapHolder, uri);
         if(bitmap == null) {
            activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 2));
            return;
         }

         Uri savedUri = ShareDialogs.saveBitmapToGallery(activity, bitmap);
         // The finishing runnable gets the holder, the new bitmap, the saved Uri and the share
         // metadata, and runs on the UI thread.
         activity.runOnUiThread(new BitmapPublishWithMetaTaskRunnableFin4(sourceView, activity, bitmapHolder, bitmap, savedUri, targetView, shareTitle, shareText, dialog));
      } catch (Exception e) {
         activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 3));
      }
   }
}
