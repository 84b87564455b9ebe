/*
 * Handles a dialog button press, with kind choosing a destination. Kind 0 dismisses the dialog and
 * opens WalletActivity, and kind 1 dismisses it and opens EnterpriseMemberActivity. Any exception
 * from starting either screen is caught and dropped, so a click never throws on those paths. Kind
 * 2 and every other kind reset BleCountdownOverlay by setting its state to 2 and clearing its
 * samples, then start it on the activity without dismissing the dialog.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ble.program.BleCountdownOverlay;

import com.raldevan.app.ui.EnterpriseMemberActivity;
import com.raldevan.app.ui.WalletActivity;

public final class NavigationClickListener implements
        DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public NavigationClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
		switch (kind) {
            case 0: {
                final Activity activity = this.activity;
                // The dialog is dismissed before startActivity, so it closes even when the launch
                // throws.
                dialog.dismiss();
				 try {
						activity.startActivity(new Intent((Context)activity, WalletActivity.class));
					} catch (Exception ignored) {
					}
				break;
            }
            case 1: {
                final Activity activity = this.activity;
                dialog.dismiss();
				 try {
						activity.startActivity(new Intent((Context)activity, EnterpriseMemberActivity.class));
					} catch (Exception ignored) {
					}
					break;
            }
            case 2: {
                final Activity activity = this.activity;
                // State and samples are reset before start is called; the default branch repeats
                // these same three steps.
                BleCountdownOverlay.state = 2;
				BleCountdownOverlay.samples.clear();
			    BleCountdownOverlay.start(activity);
                break;
            }
			default: {
                final Activity activity = this.activity;
                BleCountdownOverlay.state = 2;
				BleCountdownOverlay.samples.clear();
				BleCountdownOverlay.start(activity);
                break;
            }
        }
    
}
}
