/*
 * Applies a choice from a popup list to the wallet ledger's filter. The popup is always dismissed;
 * then the picked string sets the month or the remark, according to the holder's kind. The ledger
 * refreshes only when the value actually changed.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.raldevan.app.ui.WalletLedgerActivity;

public final class WalletLedgerItemClickListener implements AdapterView.OnItemClickListener {
    public final ListPopupWindow popup;
    public final String[] items;
    public final WalletLedgerHolder holder;

    public WalletLedgerItemClickListener(ListPopupWindow popup, String[] items, WalletLedgerHolder holder) {
        this.popup = popup;
        this.items = items;
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView view, View view1, int i, long l) {
        int defaultCode = WalletLedgerActivity.DEFAULT_CODE;
        // Dismissal comes before the bounds check, so even an out-of-range position closes the
        // popup.
        popup.dismiss();
        if (i >= 0 && i < items.length) {
            String s = items[i];
            WalletLedgerHolder holder = this.holder;
            switch (holder.kind) {
            case 0:
                WalletLedgerActivity activity = holder.activity;
                // Picking the value already set is a no-op, so no refresh runs.
                if (!s.equals(activity.month)) {
                    activity.month = s;
                    activity.updateMonthText();
                    activity.refresh();
                    return;
                }
                return;
            default:
                WalletLedgerActivity activity2 = holder.activity;
                if (!s.equals(activity2.remark)) {
                    activity2.remark = s;
                    // The remark label is shown through getCategoryLabel rather than as raw text.
                    activity2.categoryText.setText(activity2.getCategoryLabel(s));
                    activity2.refresh();
                    return;
                }
                return;
            }
        }
    }
}
