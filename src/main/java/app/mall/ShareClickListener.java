/*
 * Click handler for the share dialog's channel buttons. When login is needed, it first saves the
 * typed titles and stops if that fails. It then maps the clicked button to a channel number, picks
 * a target package and app label, and checks that the package is installed. If it is, the button
 * is disabled, a progress message is shown, and a BitmapPublishWithMetaTask runs on the shared
 * background executor; otherwise a not-installed message naming the app appears.
 */
package app.mall;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.core.AppUtils;
import androidx.appcompat.app.AlertDialog;

/**
 * 分享按钮点击：按按钮确定分享渠道，检查对应应用已安装后在后台生成分享内容。
 */
public final class ShareClickListener implements View.OnClickListener {
    public final boolean needsLogin;
    public final Activity activity;
    public final VideoPublishCallback info;
    public final EditText nameInput;
    public final EditText phoneInput;
    public final View statusView;
    public final Uri[] coverUris;
    public final Bitmap[] bitmaps;
    public final AlertDialog callback;

    public ShareClickListener(boolean needsLogin, Activity activity,
                       VideoPublishCallback info, EditText nameInput, EditText phoneInput,
                       View statusView, Uri[] coverUris, Bitmap[] bitmaps,
                       AlertDialog callback) {
        this.needsLogin = needsLogin;
        this.activity = activity;
        this.info = info;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
        this.statusView = statusView;
        this.coverUris = coverUris;
        this.bitmaps = bitmaps;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        if (needsLogin && !ShareDialogs.saveCustomTitles(activity, info, nameInput, phoneInput, statusView)) {
            return;
        }
        // The channel number defaults to 4 for any unmatched button; the three known view ids map
        // to 1, 2 and 3.
        int listener = 4;
        if (v.getId() == 2131298052) {
            listener = 1;
        } else if (v.getId() == 2131298047) {
            listener = 2;
        } else if (v.getId() == 2131298048) {
            listener = 3;
        }
        // A cover counts as present when login is required or the first cover slot is set. Only
        // slot 0 of the array is read.
        boolean hasCover = needsLogin || coverUris[0] != null;
        Uri uri = coverUris[0];
        String str;
        // Channels 1 and 2 share one package, and every other channel, including the default 4,
        // uses the second.
        str = listener == 1 || listener == 2 ? "com.tencent.mm" : "com.tencent.mobileqq";
        String appName;
        // AppUtils.ordinal of the channel number chooses the label, and every ordinal above 2 uses
        // the last string.
        int ordinal = AppUtils.ordinal(listener);
        if (ordinal == 0) {
            appName = activity.getString(2131888119);
        } else if (ordinal == 1) {
            appName = activity.getString(2131888080);
        } else if (ordinal == 2) {
            appName = activity.getString(2131888088);
        } else {
            appName = activity.getString(2131888094);
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which serves as
            // the installed check. Disabling the button before the task starts stops repeated taps
            // from launching a second one.
            activity.getPackageManager().getPackageInfo(str, 0);
            v.setEnabled(false);
            ShareDialogs.showMessage(activity, statusView, false, activity.getString(2131888103));
            ShareDialogs.backgroundExecutor.execute(
                    new BitmapPublishWithMetaTask(hasCover, bitmaps, activity, info, uri, v, statusView, str, appName, callback));
        } catch (PackageManager.NameNotFoundException ignored) {
            ShareDialogs.showMessage(activity, statusView, false, activity.getString(2131888067, appName));
        }
    }

}
