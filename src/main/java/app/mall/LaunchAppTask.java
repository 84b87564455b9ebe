/*
 * Runs after a share card download finishes. It re-enables the anchor view and stores the bitmap
 * in the caller's one-slot holder unless the activity is finishing. A null URI reports failure and
 * stops there. Otherwise it reports success, tries to open the target package's launch activity,
 * toasts an app-not-found message when that is impossible, and dismisses the dialog.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.raldevan.app.R;

import app.util.ToastHelper;
import androidx.appcompat.app.AlertDialog;

public final class LaunchAppTask implements Runnable {
    public final View anchorView;
    public final Activity activity;
    public final Bitmap[] resultHolder;
    public final Bitmap bitmap;
    public final Uri uri;
    public final View statusView;
    public final String packageName;
    public final String appName;
    public final AlertDialog dialog;

    public LaunchAppTask(
            View anchorView,
            Activity activity,
            Bitmap[] resultHolder,
            Bitmap bitmap,
            Uri uri,
            View statusView,
            String packageName,
            String appName,
            AlertDialog dialog) {
        this.anchorView = anchorView;
        this.activity = activity;
        this.resultHolder = resultHolder;
        this.bitmap = bitmap;
        this.uri = uri;
        this.statusView = statusView;
        this.packageName = packageName;
        this.appName = appName;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.anchorView.setEnabled(true);
        Activity currentActivity = this.activity;
        if (!currentActivity.isFinishing()) {
            this.resultHolder[0] = this.bitmap;
        }

        View statusAnchor = this.statusView;
        // A null uri means the download failed; returning here skips the launch attempt and leaves
        // the dialog showing.
        if (this.uri == null) {
            ShareDialogs.showMessage(currentActivity, statusAnchor, false, ((Context) currentActivity).getString(R.string.share_card_download_failed));
            return;
        }

        ShareDialogs.showMessage(currentActivity, statusAnchor, false, ((Context) currentActivity).getString(R.string.share_card_download_success));
        Intent launchIntent = ((Context) currentActivity).getPackageManager().getLaunchIntentForPackage(this.packageName);
        if (launchIntent != null) {
            // The launch intent is started in a new task rather than in this activity's task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean launched = false;
            try {
                ((Activity) currentActivity).startActivity(launchIntent);
                launched = true;
            } catch (Exception e) {
                launched = false;
            }

            // A thrown start failure ends in the same appName toast as a package with no launch
            // intent.
            if (!launched) {
                ToastHelper.showToast((Context) currentActivity, ((Context) currentActivity).getString(R.string.share_show_app_not_found, this.appName), 0);
            }
        } else {
            ToastHelper.showToast((Context) currentActivity, ((Context) currentActivity).getString(R.string.share_show_app_not_found, this.appName), 0);
        }

        // The dialog is dismissed only on the success path, after the launch attempt or the toast.
        this.dialog.dismiss();
    }
}
