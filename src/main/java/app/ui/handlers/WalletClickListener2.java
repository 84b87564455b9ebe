/*
 * Click listener for WalletActivity carrying a string payload: code 0 asks for confirmation before
 * handing the payload to ConfirmClickListener, and any other code starts a recharge with it on the
 * executor.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;

import com.raldevan.app.ui.WalletActivity;

import app.ui.ConfirmClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class WalletClickListener2 implements View.OnClickListener {
    public final WalletActivity activity;
    public final String content;

    public final int action;

    public WalletClickListener2(WalletActivity walletActivity, String str, int action) {
        this.action = action;
        this.activity = walletActivity;
        this.content = str;
    }

    @Override
    public final void onClick(View view) {
        String str = this.content;
        WalletActivity walletActivity = this.activity;
        switch (this.action) {
            case 0:
                int[] iArr = WalletActivity.presetAmounts;
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(walletActivity);
                alertDialogBuilder.setTitle(2131886513);
                alertDialogBuilder.setMessage(2131888223);
                alertDialogBuilder.setNegativeButton(2131886500, null);
                // Nothing happens on cancel; only the positive button passes content on, through
                // ConfirmClickListener code 5.
                alertDialogBuilder.setPositiveButton(2131888222, new ConfirmClickListener(walletActivity, 5, str));
                alertDialogBuilder.show();
                return;
            default:
                int[] iArr2 = WalletActivity.presetAmounts;
                // An empty or null payload is ignored, and compareAndSet lets only one payment
                // start; a second tap while paymentInProgress is true returns silently.
                if (TextUtils.isEmpty(str) || !walletActivity.paymentInProgress.compareAndSet(false, true)) {
                    return;
                }
                walletActivity.rechargeButton.setEnabled(false);
                walletActivity.rechargeButton.setText(2131888219);
                // The flag and the disabled button are not reset here, so WalletTask2 code 0
                // receives the payload with both still set.
                walletActivity.executor.execute(new WalletTask2(walletActivity, str, 0));
                return;
        }
    }
}
