/*
 * Runnable that builds a share bitmap, saves it to the gallery and posts every outcome to the UI
 * thread through runOnUiThread. It may first free the bitmap held in slot 0 of a one-element
 * holder. It then asks ShareDialogs to build the new bitmap and save it, and posts
 * BitmapTaskRunnableFin4 with the saved Uri. Each failure posts BitmapTaskFailureRunnable instead,
 * with code 0 when no bitmap was produced and code 1 when an exception was thrown.
 */
package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

public final class BitmapPublishTask implements Runnable {
   public final boolean recycleFirst;
   /**
    * One-element holder passed on to the runnables this task creates; slot 0 holds the current
    * bitmap.
    */
   public final Bitmap[] bitmapHolder;
   public final Activity activity;
   public final VideoPublishCallback callback;
   public final Uri uri;
   public final View sourceView;
   public final View targetView;

   public BitmapPublishTask(boolean recycleFirst, Bitmap[] bitmapHolder, Activity activity, VideoPublishCallback callback, Uri uri, View sourceView, View targetView) {
      this.recycleFirst = recycleFirst;
      this.bitmapHolder = bitmapHolder;
      this.activity = activity;
      this.callback = callback;
      this.uri = uri;
      this.sourceView = sourceView;
      this.targetView = targetView;
   }

   @Override
   public final void run() {
      VideoPublishCallback callback = this.callback;
      Uri uri = this.uri;
      Bitmap[] bitmapHolder = this.bitmapHolder;
      View sourceView = this.sourceView;
      View targetView = this.targetView;
      boolean recycleFirst = this.recycleFirst;
      Activity activity = this.activity;
      if(recycleFirst) {
         try {
            Bitmap oldBitmap = bitmapHolder[0];
            // The slot is nulled after recycling, so later readers of the holder never get a
            // recycled bitmap from it.
            if(oldBitmap != null && !oldBitmap.isRecycled()) {
               bitmapHolder[0].recycle();
               bitmapHolder[0] = null;
            }
         } catch (Exception e) {
            activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 1));
            return;
         }
      }

      try {
         Bitmap bitmap = ShareDialogs.buildShareBitmap(activity, callback, bitmapHolder, uri);
         if(bitmap == null) {
            activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 0));
            return;
         }

         // Only reached with a non-null bitmap; an exception while saving falls to the catch and
         // reports code 1.
         Uri savedUri = ShareDialogs.saveBitmapToGallery(activity, bitmap);
         activity.runOnUiThread(new BitmapTaskRunnableFin4(sourceView, activity, bitmapHolder, bitmap, targetView, savedUri));
      } catch (Exception e) {
         activity.runOnUiThread(new BitmapTaskFailureRunnable(sourceView, activity, targetView, 1));
      }
   }
}
