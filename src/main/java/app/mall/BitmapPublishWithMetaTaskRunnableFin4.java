package app.mall;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.raldevan.app.R;

/**
 * The share card was made and saved (savedUri null when saving failed): it is handed to the
 * chosen app (packageName) as an image, and the share sheet closes. An app that is missing is
 * named in the status line.
 */
public final class BitmapPublishWithMetaTaskRunnableFin4 implements Runnable {
    public final View button;
    public final Activity activity;
    public final Bitmap[] bitmapHolder;
    public final Bitmap bitmap;
    public final Uri savedUri;
    public final View statusView;
    public final String packageName;
    public final String appName;
    public final AlertDialog dialog;

    public BitmapPublishWithMetaTaskRunnableFin4(View button, Activity activity, Bitmap[] bitmapHolder, Bitmap bitmap, Uri savedUri,
            View statusView, String packageName, String appName, AlertDialog dialog) {
        this.button = button;
        this.activity = activity;
        this.bitmapHolder = bitmapHolder;
        this.bitmap = bitmap;
        this.savedUri = savedUri;
        this.statusView = statusView;
        this.packageName = packageName;
        this.appName = appName;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        bitmapHolder[0] = bitmap;
        button.setEnabled(true);
        if (savedUri == null) {
            ShareDialogs.showMessage(activity, statusView, false, activity.getString(R.string.share_image_save_failed));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, savedUri);
        send.setPackage(packageName);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(send);
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
            ShareDialogs.showMessage(activity, statusView, false, activity.getString(R.string.share_app_missing, appName));
        }
    }
}
