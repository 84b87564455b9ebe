/*
 * Handles clicks on the wallet redeem screen by mode: 0 closes it, 1 submits the redeem code, and
 * any other mode opens the wallet ledger. Submission is gated twice, first by canSubmit and then
 * by the submitting flag, so only one redeem can be queued at a time. The flag is reset here only
 * when the code is empty. When the request is queued, the flag stays set.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.runner.StringUtils;
import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.WalletLedgerActivity;
import com.raldevan.app.ui.WalletRedeemActivity;

public final class WalletRedeemClickListener implements View.OnClickListener {
    public final WalletRedeemActivity activity;
    public final int switching;

    public WalletRedeemClickListener(WalletRedeemActivity walletRedeemActivity, int i) {
        this.switching = i;
        this.activity = walletRedeemActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String strH;
        int i = this.switching;
        WalletRedeemActivity walletRedeemActivity = this.activity;
        switch (i) {
            case 0:
                walletRedeemActivity.finish();
                break;
            case 1:
                if (!walletRedeemActivity.canSubmit) {
                    ToastHelper.showToast(walletRedeemActivity, walletRedeemActivity.getString(R.string.walletRedeemError), 0);
                    break;
                } else if (walletRedeemActivity.submitting.compareAndSet(false, true)) {
                    // Focus is cleared and the keyboard hidden before the code is read, including
                    // when the code turns out to be empty.
                    View currentFocus = walletRedeemActivity.getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) walletRedeemActivity.getSystemService("input_method");
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                    }
                    EditText editText = walletRedeemActivity.codeInput;
                    // A missing input field or null text counts as an empty code.
                    if (editText == null || editText.getText() == null) {
                        strH = "";
                    } else {
                        strH = StringUtils.textOf(walletRedeemActivity.codeInput);
                    }
                    // An empty code releases the submitting flag so the user can try again, and
                    // shows a prompt instead of sending a request.
                    if (TextUtils.isEmpty(strH)) {
                        walletRedeemActivity.submitting.set(false);
                        ToastHelper.showToast(walletRedeemActivity, walletRedeemActivity.getString(R.string.walletRedeemCodeRequired), 0);
                    } else {
                        // The button is disabled and relabeled before the request is queued;
                        // DispatchRunnable mode 16 receives the code on the executor.
                        walletRedeemActivity.submitButton.setEnabled(false);
                        walletRedeemActivity.submitButton.setText(R.string.walletRedeemSubmitting);
                        walletRedeemActivity.executor.execute(new DispatchRunnable(walletRedeemActivity, 16, strH));
                        break;
                    }
                }
                break;
            default:
                walletRedeemActivity.startActivity(new Intent(walletRedeemActivity, WalletLedgerActivity.class));
                break;
        }
    }
}
