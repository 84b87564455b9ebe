/*
 * Handles the wallet screen's buttons, one behaviour per instance chosen by action: closing,
 * opening the ledger or redeem screens, starting a payment sheet, or, for any other value, reading
 * a custom amount. The pay path runs a chain of guards on WalletActivity fields and only then
 * opens a bottom sheet that shows the amount and is stored in loadingDialog. The custom-amount
 * path parses the input into selectedAmount, refreshes the screen and queues two WalletTask
 * runnables on the input view.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.runner.StringUtils;
import app.ui.DismissListener2;
import app.util.ToastHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.raldevan.app.R;
import com.raldevan.app.ui.WalletActivity;
import com.raldevan.app.ui.WalletLedgerActivity;
import com.raldevan.app.ui.WalletRedeemActivity;

import java.util.Locale;

/**
 * Unified {@link View.OnClickListener} for {@link WalletActivity}.
 *
 * <p>The field {@code action} selects which click behaviour this instance runs.
 */
public final class WalletClickListener implements View.OnClickListener {

    private static final int ACTION_CLOSE           = 0;
    private static final int ACTION_LEDGER_BILL     = 1;
    private static final int ACTION_LEDGER_REDEEM   = 2;
    private static final int ACTION_REDEEM          = 3;
    private static final int ACTION_PAY             = 4;

    public final int            action;
    public final WalletActivity activity;

    public WalletClickListener(WalletActivity target, int action) {
        this.action = action;
        this.activity = target;
    }

    @Override public void onClick(View v) {
        WalletActivity wa = activity;
        switch (action) {
        case ACTION_CLOSE:
            wa.finish();
            break;
        // Both ledger actions start the same activity with no extras.
        case ACTION_LEDGER_BILL:
            wa.startActivity(new Intent(wa, WalletLedgerActivity.class));
            break;
        case ACTION_LEDGER_REDEEM:
            wa.startActivity(new Intent(wa, WalletLedgerActivity.class));
            break;
        case ACTION_REDEEM:
            // Redeem depends on the activity's visible flag; when it is false only a toast is
            // shown.
            if (!wa.visible) {
                ToastHelper.showToast(wa,
                        wa.getString(2131888210), 0);
            } else {
                wa.startActivity(new Intent(wa, WalletRedeemActivity.class));
            }
            break;
        case ACTION_PAY:
            // Pay guards run in order and stop at the first failure: preset disabled, payment
            // already started (long toast), agreement unchecked, then an amount below 1.0; a
            // missing checkbox skips the agreement check.
            if (!wa.presetEnabled) {
                ToastHelper.showToast(wa,
                        wa.getString(2131888209), 0);
                break;
            }
            if (wa.paymentStarted) {
                ToastHelper.showToast(wa,
                        wa.getString(2131888221), 1);
                break;
            }
            MaterialCheckBox cb = wa.agreementCheckBox;
            if (cb != null && !cb.isChecked()) {
                ToastHelper.showToast(wa,
                        wa.getString(2131888208), 0);
                break;
            }
            if (wa.selectedAmount >= 1.0) {
                // A loading dialog that is still showing is dismissed before the new sheet
                // replaces it in loadingDialog.
                Dialog old = wa.loadingDialog;
                if (old != null && old.isShowing()) old.dismiss();
                BottomSheetDialog dialog = new BottomSheetDialog(wa, 2131952364);
                View dialogView = LayoutInflater.from(wa).inflate(2131492969, null, false);
                TextView statusText = dialogView.findViewById(R.id.loadingText);
                StringBuilder sb = new StringBuilder();
                sb.append("\uffe5");
                sb.append(" ");
                double amt = wa.selectedAmount;
                // Values within 1e-9 of a whole number print without decimals, others with two:
                // 50.0 shows 50 and 12.5 shows 12.50 after the sign and a space; Locale.US keeps
                // "." as the decimal separator.
                if (Math.abs(amt - Math.rint(amt)) < 1e-9) {
                    sb.append(String.valueOf((long) Math.rint(amt)));
                } else {
                    sb.append(String.format(Locale.US, "%.2f", Double.valueOf(amt)));
                }
                statusText.setText(sb.toString());
                ((MaterialButton) dialogView.findViewById(R.id.loadingBtn)).setOnClickListener(
                        new DispatchClickListener(wa, 3, dialog));
                // The pay button in the sheet goes to DispatchClickListener with selector 3, and
                // dismissal goes to DismissListener2 with selector 1.
                dialog.setContentView(dialogView);
                dialog.setOnDismissListener(
                        new DismissListener2(wa, 1, dialog));
                View content = dialog.findViewById(
                        com.google.android.material.R.id.design_bottom_sheet);
                if (content != null) {
                    // The sheet container is looked up only after setContentView, which is when
                    // the dialog builds it.
                    content.setBackgroundColor(Color.parseColor("#1A1A1A"));
                }
                wa.loadingDialog = dialog;
                dialog.show();
            } else {
                ToastHelper.showToast(wa,
                        wa.getString(2131888151), 0);
            }
            break;
        default:
            // Any other action marks a custom amount as chosen and re-reads the input on every
            // click.
            wa.customSelected = true;
            String amountText = wa.amountInput != null
                    ? StringUtils.textOf(wa.amountInput)
                    : "";
            // Empty input, a lone ".", unparsable text and values not above zero all give 0.0;
            // positive values round to cents, e.g. 12.347 gives 1234.7, rounds to 1235, and ends
            // as 12.35.
            if (amountText.isEmpty() || ".".equals(amountText)) {
                wa.selectedAmount = 0.0;
            } else {
                try {
                    double parsed = Double.parseDouble(amountText);
                    wa.selectedAmount = parsed > 0
                            ? Math.round(parsed * 100.0) / 100.0
                            : 0.0;
                } catch (NumberFormatException e) {
                    wa.selectedAmount = 0.0;
                }
            }
            // The four refresh calls run after selectedAmount is set, so each sees the new value.
            wa.updatePresetSelection();
            wa.updateVisibility();
            wa.updateAmountDisplay();
            wa.updatePayButton();
            if (wa.amountInput != null) {
                wa.amountInput.requestFocus();
                // One WalletTask is posted right away and a second 280 ms later, both on the input
                // view that has just been given focus.
                wa.amountInput.post(new WalletTask(wa, 0));
                wa.amountInput.postDelayed(new WalletTask(wa, 1), 280L);
            }
            break;
        }
    }
}
