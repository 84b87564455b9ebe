/*
 * Pairs a WalletLedgerActivity with a kind: WalletLedgerItemClickListener sets the month filter
 * for kind 0 and the remark filter for any other kind.
 */
package app.ui.handlers;

import com.raldevan.app.ui.WalletLedgerActivity;

public final class WalletLedgerHolder {
    public final int kind;
    public final WalletLedgerActivity activity;

    public WalletLedgerHolder(WalletLedgerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
