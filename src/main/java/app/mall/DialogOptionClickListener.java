/*
 * Click handler for one option row of a share dialog. Each listener holds its own index, the host
 * activity and the dialog. On click it maps the index to a share target and calls shareToApp. It
 * then dismisses the dialog.
 */
package app.mall;

import android.app.Activity;
import android.view.View;
import androidx.appcompat.app.AlertDialog;


public final class DialogOptionClickListener implements View.OnClickListener {

    public final Activity activity;
    public final AlertDialog dialog;
    public final int index;

    public DialogOptionClickListener(Activity activity, AlertDialog dialog, int index) {
        this.index = index;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Index 0, 1 and 2 map to targets 1, 2 and 3. Any other index, negative ones included,
        // falls to target 4. The dialog is dismissed only after shareToApp returns, so an
        // exception there leaves it open.
        switch (this.index) {
                case 0:
                    ShareDialogs.shareToApp(this.activity, 1);
                    this.dialog.dismiss();
                    return;
                case 1:
                    ShareDialogs.shareToApp(this.activity, 2);
                    this.dialog.dismiss();
                    return;
                case 2:
                    ShareDialogs.shareToApp(this.activity, 3);
                    this.dialog.dismiss();
                    return;
                default:
                    ShareDialogs.shareToApp(this.activity, 4);
                    this.dialog.dismiss();
                    return;
            }
    }
}
