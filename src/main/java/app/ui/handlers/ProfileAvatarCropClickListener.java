/*
 * Handles the buttons of the avatar crop screen. Mode 0 returns RESULT_CANCELED and closes the
 * screen. Other modes export the cropped bitmap, write it as a JPEG under the app's files
 * directory, and finish with RESULT_OK and the absolute path in the result_path extra. The
 * activity's cropping flag stops two saves from overlapping; only a failed save releases it,
 * because a successful save finishes the activity.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileAvatarCropActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media2.ImageUtils;
import app.util.ToastHelper;

// Mode 0 cancels the crop; other modes save the cropped avatar and return its path.
public final class ProfileAvatarCropClickListener implements View.OnClickListener {

    public final int mode;
    public final ProfileAvatarCropActivity activity;

    public ProfileAvatarCropClickListener(ProfileAvatarCropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileAvatarCropActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = ProfileAvatarCropActivity.DEFAULT_FLAG;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            default:
                AtomicBoolean atomicBoolean = activity.cropping;
                // Only the click that changes cropping from false to true continues. Repeated taps
                // while a save is running return without any effect.
                if (atomicBoolean.compareAndSet(false, true)) {
                    Bitmap bitmap = null;
                    try {
                        // The inner finally recycles the exported bitmap on success and on every
                        // failure, before the outer catch reports the error.
                        try {
                            Bitmap cropBitmap = activity.cropView.getCroppedBitmap();
                            bitmap = cropBitmap;
                            if (cropBitmap == null) {
                                throw new Exception("export null");
                            }
                            File file = new File(activity.getFilesDir(), "avatars");
                            // The folder is created only when it is missing; a failed mkdirs
                            // counts as a save error.
                            if (!file.exists() && !file.mkdirs()) {
                                throw new Exception("mkdir avatars");
                            }
                            // The file name is fixed, so each save overwrites the previous result.
                            File file2 = new File(file, "avatar_crop_result.jpg");
                            ImageUtils.saveJpeg(bitmap, file2, 82);
                            // A missing or zero-length file after writing is turned into an error,
                            // so the caller never receives a path to an empty image.
                            if (!file2.exists() || file2.length() <= 0) {
                                throw new Exception("write empty");
                            }
                            Intent intent = new Intent();
                            intent.putExtra("result_path", file2.getAbsolutePath());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            return;
                        } finally {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    } catch (Exception exc) {
                        exc.getMessage();
                        // Resetting the flag lets a later tap try the save again after the toast.
                        atomicBoolean.set(false);
                        ToastHelper.showToast(activity, activity.getString(R.string.avatar_crop_save_failed), 0);
                        return;
                    }
                }
                return;
        }
    }

}
