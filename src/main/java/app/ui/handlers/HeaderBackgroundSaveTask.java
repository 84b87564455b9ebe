/*
 * Saves the profile header image to the shared pictures collection, or, for id 0, only shows a
 * toast. The save path loads the bitmap, inserts a MediaStore row and streams JPEG data into it.
 * It then hands the resulting Uri to a ProfileAvatarRunnable on the UI thread; the Uri is null on
 * any failure.
 */
package app.ui.handlers;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import app.device.DeviceHelper;
import app.util.ToastHelper;

import com.raldevan.app.ui.ProfileHeaderBgActivity;

import java.io.OutputStream;

public final class HeaderBackgroundSaveTask implements Runnable {
   public final int id;
   public final ProfileHeaderBgActivity activity;

    public HeaderBackgroundSaveTask(ProfileHeaderBgActivity activity, int id) {
      this.id = id;
      this.activity = activity;
   }

    @Override
    public final void run() {
      ProfileHeaderBgActivity activity = this.activity;
      switch(this.id) {
         case 0: {
            int defaultValue = ProfileHeaderBgActivity.DEFAULT_VALUE;
            Handler mainHandler = ToastHelper.mainHandler;
            ToastHelper.showToast(activity, activity.getString(2131887562), 0);
            break;
         }
         default: {
            int defaultValue = ProfileHeaderBgActivity.DEFAULT_VALUE;
            Bitmap bitmap = DeviceHelper.loadHeaderBitmap(activity);
            Uri savedUri = null;
            if (bitmap != null) {
               // A recycled or zero-sized bitmap is skipped without creating a media row, but it
               // still reaches the recycle step below and the UI callback with a null Uri.
               if (!bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                  // The millisecond timestamp keeps file names distinct between saves made at
                  // different moments.
                  String fileName = "EXAMPLEAPP_header_" + System.currentTimeMillis() + ".jpg";
                  ContentValues values = new ContentValues();
                  values.put("_display_name", fileName);
                  values.put("mime_type", "image/jpeg");
                  values.put("width", bitmap.getWidth());
                  values.put("height", bitmap.getHeight());
                  // MediaStore date columns are in seconds, so the millisecond clock is divided by
                  // 1000.
                  long seconds = System.currentTimeMillis() / 1000L;
                  values.put("date_added", seconds);
                  values.put("date_modified", seconds);
                  int sdkInt = Build.VERSION.SDK_INT;
                  // From API 29 the file goes into a subfolder under Pictures and is marked
                  // pending, which keeps it hidden from other apps until the data is complete.
                  if (sdkInt >= 29) {
                     values.put("relative_path", Environment.DIRECTORY_PICTURES + "/EXAMPLEAPP");
                     values.put("is_pending", 1);
                  }

                  Uri inserted = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                  if (inserted != null) {
                     boolean saved = false;

                     // 写入或关闭失败时删除已插入的记录
                     try (OutputStream stream = activity.getContentResolver().openOutputStream(inserted)) {
                        if (stream == null) {
                           activity.getContentResolver().delete(inserted, null, null);
                        } else if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, stream)) {
                           activity.getContentResolver().delete(inserted, null, null);
                        } else {
                           stream.flush();
                           saved = true;
                        }
                     } catch (Exception e) {
                        saved = false;
                        try {
                           activity.getContentResolver().delete(inserted, null, null);
                        } catch (Exception ignored) {
                        }
                     }

                     if (saved) {
                        // On API 29 and above the pending mark is cleared only after a successful
                        // write, which makes the image visible. The reused values object is
                        // emptied first so that the update touches only is_pending.
                        if (sdkInt >= 29) {
                           values.clear();
                           values.put("is_pending", 0);
                           activity.getContentResolver().update(inserted, values, null, null);
                        }
                        savedUri = inserted;
                     }
                  }
               }

               // The bitmap is recycled here whether or not the save succeeded, so it must not be
               // used after this task runs.
               if (!bitmap.isRecycled()) {
                  try {
                     bitmap.recycle();
                  } catch (Exception e) {
                  }
               }
            }

            // The callback always runs; savedUri is null when no bitmap was loaded or any save
            // step failed.
            activity.runOnUiThread(new ProfileAvatarRunnable(activity, savedUri, 1));
            break;
         }
      }
   }
}
