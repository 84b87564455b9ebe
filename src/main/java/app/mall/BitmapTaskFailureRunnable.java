package app.mall;

import android.app.Activity;
import android.view.View;

import com.raldevan.app.R;

/**
 * The share card could not be made (codes 0 and 2: no card) or saved (1 and 3): the button works
 * again and the status line says why.
 */
public final class BitmapTaskFailureRunnable implements Runnable {
    public final View button;
    public final Activity activity;
    public final View statusView;
    public final int code;

    public BitmapTaskFailureRunnable(View button, Activity activity, View statusView, int code) {
        this.button = button;
        this.activity = activity;
        this.statusView = statusView;
        this.code = code;
    }

    @Override
    public void run() {
        button.setEnabled(true);
        int message = code == 0 || code == 2 ? R.string.share_card_download_failed : R.string.share_image_save_failed;
        ShareDialogs.showMessage(activity, statusView, false, activity.getString(message));
    }
}
