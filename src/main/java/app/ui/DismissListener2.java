/*
 * Handles a dialog being dismissed, with kind deciding how the two stored objects are read. Kind 0
 * raises a one-element boolean flag, which the creating code can read after the fact, and stops
 * the Bluetooth scan for the activity. Any other kind clears the wallet activity's loading dialog
 * reference.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import ble.BleScanner;
import com.raldevan.app.ui.WalletActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object flag;
    public final Object other;

    public DismissListener2(Object obj, int i, Object obj2) {
        this.kind = i;
        this.flag = obj;
        this.other = obj2;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((boolean[]) this.flag)[0] = true;
                BleScanner.getInstance((Activity) this.other).stopScan();
                return;
            default:
                WalletActivity walletActivity = (WalletActivity) this.flag;
                // Cleared only if the field still points at this dialog, so a newer loading dialog
                // stored in the meantime is kept.
                if (walletActivity.loadingDialog == ((BottomSheetDialog) this.other)) {
                    walletActivity.loadingDialog = null;
                    return;
                }
                return;
        }
    }
}
