/*
 * Handles clicks on the enterprise membership screen, one action per mode: 0 closes the screen, 1
 * is the subscribe action, 2 opens the product-links screen and 3 opens the wallet. Mode 4 toggles
 * the agreement, and mode 5 and every higher mode show the same price-inquiry dialog. Modes 1 and
 * 4 act only when subscriptionInfo is null or not active. Mode 1 first offers a renewal dialog
 * when needsRenewal is true, while mode 4 does nothing in that case.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.account.DialogUtil;
import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseMemberActivity;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.WalletActivity;

import org.json.JSONObject;

public final class EnterpriseMemberClickHandler implements View.OnClickListener {
    public final int switching;
    public final EnterpriseMemberActivity activity;

    public EnterpriseMemberClickHandler(EnterpriseMemberActivity enterpriseMemberActivity, int i) {
        this.switching = i;
        this.activity = enterpriseMemberActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EnterpriseMemberActivity enterpriseMemberActivity = this.activity;
        int i = this.switching;
        int i2 = EnterpriseMemberActivity.PRIMARY_COLOR;
        switch (i) {
            case 0:
                enterpriseMemberActivity.finish();
                return;
            case 1:
                // Renewal takes priority: when it is needed, a renewal dialog with a mode-1
                // listener is shown and the active check below is skipped.
                if (enterpriseMemberActivity.needsRenewal()) {
                    DialogUtil.showDialog(enterpriseMemberActivity, enterpriseMemberActivity.getString(R.string.main_label), enterpriseMemberActivity.getString(R.string.renewalMessage), enterpriseMemberActivity.getString(R.string.closeLabel), enterpriseMemberActivity.getString(R.string.renewLabel), null, new EnterpriseMemberDialogListener(enterpriseMemberActivity, 1));
                    return;
                }
                JSONObject jSONObject = enterpriseMemberActivity.subscriptionInfo;
                // A missing subscriptionInfo counts as inactive because optBoolean defaults to
                // false; an active subscription makes the click do nothing.
                if (jSONObject == null || !jSONObject.optBoolean("active", false)) {
                    // Subscribing requires the agreement to be given; without it, only a short
                    // toast is shown.
                    if (!enterpriseMemberActivity.agreed) {
                        ToastHelper.showToast(enterpriseMemberActivity, enterpriseMemberActivity.getString(R.string.subscriptionAgreeRequired), 0);
                        return;
                    } else {
                        // With the agreement given, the subscribe dialog is shown; its listener is
                        // built with mode 0.
                        DialogUtil.showDialog(enterpriseMemberActivity, enterpriseMemberActivity.getString(R.string.addLinksUpsellMessage), enterpriseMemberActivity.getString(R.string.subscriptionAgreeContent), enterpriseMemberActivity.getString(R.string.closeLabel), enterpriseMemberActivity.getString(R.string.subscribeNowLabel), null, new EnterpriseMemberDialogListener(enterpriseMemberActivity, 0));
                        return;
                    }
                }
                return;
            case 2:
                enterpriseMemberActivity.startActivity(new Intent(enterpriseMemberActivity, EnterpriseProductLinksActivity.class));
                return;
            case 3:
                enterpriseMemberActivity.getClass();
                WalletActivity.launch(enterpriseMemberActivity);
                return;
            case 4:
                // The agreement can be toggled only under the same conditions in which mode 1
                // would show its toast or its subscribe dialog: no renewal due and no active
                // subscription.
                if (!enterpriseMemberActivity.needsRenewal()) {
                    JSONObject jSONObject2 = enterpriseMemberActivity.subscriptionInfo;
                    if (jSONObject2 == null || !jSONObject2.optBoolean("active", false)) {
                        enterpriseMemberActivity.agreed = !enterpriseMemberActivity.agreed;
                        // updateAgreement runs after the flag flips, so the view reflects the new
                        // value.
                        enterpriseMemberActivity.updateAgreement();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                EnterpriseMemberActivity enterpriseMemberActivity2 = this.activity;
                // Passes no close label and no listener, so the dialog offers only the confirm
                // label.
                DialogUtil.showDialog(enterpriseMemberActivity2, enterpriseMemberActivity2.getString(R.string.productPriceLabel), this.activity.getString(R.string.priceInquiryMessage), null, this.activity.getString(R.string.confirmLabel), null, null);
                return;
            // Every mode above 5 shows this same price dialog.
            default:
                EnterpriseMemberActivity enterpriseMemberActivity3 = this.activity;
                DialogUtil.showDialog(enterpriseMemberActivity3, enterpriseMemberActivity3.getString(R.string.productPriceLabel), this.activity.getString(R.string.priceInquiryMessage), null, this.activity.getString(R.string.confirmLabel), null, null);
                return;
        }
    }
}
