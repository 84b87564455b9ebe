/*
 * Runnable that performs one of several wallet screen steps picked by its action code: focusing
 * the amount input, reporting a failed payment and reloading the balance, or loading the balance
 * and posting it to WalletRefreshTask on the UI thread.
 */
package app.ui.handlers;

import android.view.inputmethod.InputMethodManager;

import app.mall.ApiResult;
import app.mall.MallWalletHelper;
import app.mall.SessionTokenCache;

import com.raldevan.app.ui.WalletActivity;

public final class WalletTask implements Runnable {
    public final WalletActivity activity;

    public final int action;

    public WalletTask(WalletActivity walletActivity, int action) {
        this.action = action;
        this.activity = walletActivity;
    }

    @Override
    public final void run() {
        WalletActivity walletActivity = this.activity;
        switch (this.action) {
            case 0:
                int[] iArr = WalletActivity.presetAmounts;
                InputMethodManager inputMethodManager = (InputMethodManager) walletActivity.getSystemService("input_method");
                // The keyboard request is skipped when the service is unavailable, but the scroll
                // still happens.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(walletActivity.amountInput, 1);
                }
                walletActivity.scrollToInput();
                return;
            case 1:
                int[] iArr2 = WalletActivity.presetAmounts;
                walletActivity.scrollToInput();
                return;
            case 2:
                int[] iArr3 = WalletActivity.presetAmounts;
                // Codes 2 and 3 differ only in the message string; both pass false to onPayFailed
                // and then refresh the balance.
                walletActivity.onPayFailed(walletActivity.getString(2131888235), false);
                walletActivity.fetchBalance();
                return;
            case 3:
                int[] iArr4 = WalletActivity.presetAmounts;
                walletActivity.onPayFailed(walletActivity.getString(2131886146), false);
                walletActivity.fetchBalance();
                return;
            default:
                int[] iArr5 = WalletActivity.presetAmounts;
                ApiResult loadBalance = MallWalletHelper.loadBalance(SessionTokenCache.getSessionToken(walletActivity));
                // The balance is loaded on whatever thread runs this task, and only the result is
                // passed to WalletRefreshTask with code 4 on the UI thread.
                walletActivity.runOnUiThread(new WalletRefreshTask(walletActivity, loadBalance, 4));
                return;
        }
    }
}
