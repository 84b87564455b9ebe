/*
 * Runs one step of choosing a header background in ProfileHeaderBgActivity. Mode 0 copies the
 * picked image into the header background directory, downsamples it and re-encodes it as
 * crop_source.jpg. It then hands that file to the UI thread through UiTask2, or posts
 * HeaderBackgroundSaveTask on any failure. Other modes only show a toast whose string depends on
 * whether uri is null.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.net.Uri;

import app.device.DeviceHelper;
import app.media2.ImageUtils;
import app.util.ToastHelper;

import com.raldevan.app.ui.ProfileHeaderBgActivity;

import java.io.File;

public final class ProfileAvatarRunnable implements Runnable {

    public final int mode;
    public final ProfileHeaderBgActivity activity;
    public final Uri uri;

    public ProfileAvatarRunnable(ProfileHeaderBgActivity profileHeaderBgActivity, Uri uri, int n) {
        this.mode = n;
        this.activity = profileHeaderBgActivity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        Uri uri = this.uri;
        ProfileHeaderBgActivity profileHeaderBgActivity = this.activity;
        switch (this.mode) {
            default: {
                int n = uri != null ? 2131887561 : 2131887560;
                ToastHelper.showToast(profileHeaderBgActivity, profileHeaderBgActivity.getString(n), 0);
                return;
            }
            case 0: {
                try {
                    File dir = DeviceHelper.getHeaderBgDir(profileHeaderBgActivity);
                    // A missing directory that cannot be created aborts through the catch below,
                    // like any other failure in this block.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new Exception("mkdir");
                    }
                    File sourceFile = new File(dir, "pick_src.bin");
                    ImageUtils.copyUriToFile(profileHeaderBgActivity, uri, sourceFile);
                    File cropFile = new File(dir, "crop_source.jpg");
                    // decodeSampledBitmap receives 2048, and saveJpeg receives 85. The finally
                    // recycles the bitmap even if saving throws, and the outer catch still reports
                    // that failure.
                    Bitmap bitmap = ImageUtils.decodeSampledBitmap(profileHeaderBgActivity, sourceFile, 2048);
                    try {
                        ImageUtils.saveJpeg(bitmap, cropFile, 85);
                    }
                    finally {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    profileHeaderBgActivity.runOnUiThread(new UiTask2(profileHeaderBgActivity, 20, cropFile));
                }
                catch (Exception exception) {
                    exception.getMessage();
                    profileHeaderBgActivity.runOnUiThread(new HeaderBackgroundSaveTask(profileHeaderBgActivity, 0));
                }
                return;
            }
        }
    }
}
