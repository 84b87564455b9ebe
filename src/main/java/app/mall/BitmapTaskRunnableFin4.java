package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.raldevan.app.R;

/**
 * The share card was made and written to the gallery (savedUri null when writing failed): the
 * card is kept for the next tap, the button works again and the status line reports the save.
 */
public final class BitmapTaskRunnableFin4 implements Runnable {
    public final View button;
    public final Activity activity;
    public final Bitmap[] bitmapHolder;
    public final Bitmap bitmap;
    public final View statusView;
    public final Uri savedUri;

    public BitmapTaskRunnableFin4(View button, Activity activity, Bitmap[] bitmapHolder, Bitmap bitmap, View statusView, Uri savedUri) {
        this.button = button;
        this.activity = activity;
        this.bitmapHolder = bitmapHolder;
        this.bitmap = bitmap;
        this.statusView = statusView;
        this.savedUri = savedUri;
    }

    @Override
    public void run() {
        bitmapHolder[0] = bitmap;
        button.setEnabled(true);
        int message = savedUri != null ? R.string.share_image_saved : R.string.share_image_save_failed;
        ShareDialogs.showMessage(activity, statusView, false, activity.getString(message));
    }
}
