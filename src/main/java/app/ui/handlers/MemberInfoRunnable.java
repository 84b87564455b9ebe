/*
 * Applies an ApiResult to EnterpriseMemberActivity, with mode choosing which request the result
 * answers. Mode 0 is a price quote that fills the price, the renewal description and a shortfall
 * warning. Modes 1 to 4 follow an action: they clear the loading flag, toast success or the error,
 * and rebind on success. Any other mode binds the enterprise details or shows the error in
 * statusText. Outside mode 0, success needs both the success flag and a non-null json; a success
 * with null json takes the failure path.
 */
package app.ui.handlers;

import android.widget.TextView;

import app.mall.ApiResult;
import app.util.ToastHelper;

import com.raldevan.app.ui.EnterpriseMemberActivity;

import org.json.JSONObject;

public final class MemberInfoRunnable implements Runnable {

    public final int mode;
    public final EnterpriseMemberActivity activity;
    public final ApiResult data;

    public MemberInfoRunnable(EnterpriseMemberActivity enterpriseMemberActivity, ApiResult apiResult, int n) {
        this.mode = n;
        this.activity = enterpriseMemberActivity;
        this.data = apiResult;
    }

    @Override
    public final void run() {
        ApiResult apiResult = this.data;
        EnterpriseMemberActivity enterpriseMemberActivity = this.activity;
        switch (this.mode) {
            default: {
                // Nothing is shown once the activity is finishing. Failures and empty successes
                // put the message into statusText, or a resource string when the message is null.
                if (!enterpriseMemberActivity.isFinishing()) {
                    if (apiResult.success) {
                        JSONObject json = apiResult.json;
                        if (json != null) {
                            enterpriseMemberActivity.bindEnterprise(json);
                            return;
                        }
                    }
                    TextView statusText = enterpriseMemberActivity.statusText;
                    String message = apiResult.message;
                    statusText.setText(message == null ? enterpriseMemberActivity.getString(2131886865) : message);
                }
                return;
            }
            case 4: {
                // Loading is cleared and primaryButton re-enabled before the result is checked, so
                // both are reset after any outcome.
                enterpriseMemberActivity.loading.set(false);
                enterpriseMemberActivity.primaryButton.setEnabled(true);
                if (apiResult.success) {
                    JSONObject json = apiResult.json;
                    if (json != null) {
                        long chargedGrain = json.optLong("chargedGrain", 0L);
                        // The success toast includes the charged amount only when chargedGrain is
                        // positive; a missing key counts as 0 and picks the plain string.
                        ToastHelper.showToast(enterpriseMemberActivity,
                                chargedGrain > 0L ? enterpriseMemberActivity.getString(2131886901, EnterpriseMemberActivity.formatCount(chargedGrain))
                                : enterpriseMemberActivity.getString(2131886906), 0);
                        enterpriseMemberActivity.bindEnterprise(json);
                        return;
                    }
                }
                String message = apiResult.message;
                ToastHelper.showToast(enterpriseMemberActivity, message == null ? enterpriseMemberActivity.getString(2131886904) : message, 0);
                return;
            }
            // Same steps as mode 4, with different success and fallback strings.
            case 3: {
                enterpriseMemberActivity.loading.set(false);
                enterpriseMemberActivity.primaryButton.setEnabled(true);
                if (apiResult.success) {
                    JSONObject json = apiResult.json;
                    if (json != null) {
                        long chargedGrain = json.optLong("chargedGrain", 0L);
                        ToastHelper.showToast(enterpriseMemberActivity,
                                chargedGrain > 0L ? enterpriseMemberActivity.getString(2131886876, EnterpriseMemberActivity.formatCount(chargedGrain))
                                : enterpriseMemberActivity.getString(2131886880), 0);
                        enterpriseMemberActivity.bindEnterprise(json);
                        return;
                    }
                }
                String message = apiResult.message;
                ToastHelper.showToast(enterpriseMemberActivity, message == null ? enterpriseMemberActivity.getString(2131886510) : message, 0);
                return;
            }
            case 2: {
                // Modes 1 and 2 leave primaryButton alone; on failure, syncSwitches runs before
                // the error toast.
                enterpriseMemberActivity.loading.set(false);
                if (apiResult.success) {
                    JSONObject json = apiResult.json;
                    if (json != null) {
                        ToastHelper.showToast(enterpriseMemberActivity, enterpriseMemberActivity.getString(2131886914), 0);
                        enterpriseMemberActivity.bindEnterprise(json);
                        return;
                    }
                }
                enterpriseMemberActivity.syncSwitches();
                String message = apiResult.message;
                ToastHelper.showToast(enterpriseMemberActivity, message == null ? enterpriseMemberActivity.getString(2131886510) : message, 0);
                return;
            }
            case 1: {
                enterpriseMemberActivity.loading.set(false);
                if (apiResult.success) {
                    JSONObject json = apiResult.json;
                    if (json != null) {
                        ToastHelper.showToast(enterpriseMemberActivity, enterpriseMemberActivity.getString(2131886915), 0);
                        enterpriseMemberActivity.bindEnterprise(json);
                        return;
                    }
                }
                enterpriseMemberActivity.syncSwitches();
                String message = apiResult.message;
                ToastHelper.showToast(enterpriseMemberActivity, message == null ? enterpriseMemberActivity.getString(2131886510) : message, 0);
                return;
            }
            case 0: {
                // A quote that failed, or arrives while the activity is finishing, is ignored and
                // nothing is shown.
                if (!enterpriseMemberActivity.isFinishing() && apiResult.success) {
                    JSONObject json = apiResult.json;
                    if (json != null) {
                        enterpriseMemberActivity.pendingInfo = json;
                        // A missing or non-positive chargeGrain is replaced by quantity times the
                        // monthly base, which is baseGrainPerMonth from subscriptionInfo or else
                        // 30000. Example: with quantity 3, no subscriptionInfo and chargeGrain 0,
                        // the price shows 90000.
                        long chargeGrain = json.optLong("chargeGrain", 0L);
                        JSONObject pendingInfo = enterpriseMemberActivity.pendingInfo;
                        long monthlyGrain = pendingInfo != null ? pendingInfo.optLong("monthlyGrain", 0L) : 0L;
                        JSONObject pendingInfo2 = enterpriseMemberActivity.pendingInfo;
                        long shortfallGrain = pendingInfo2 != null ? pendingInfo2.optLong("shortfallGrain", 0L) : 0L;
                        JSONObject subscriptionInfo = enterpriseMemberActivity.subscriptionInfo;
                        long baseGrain = 30000L;
                        if (subscriptionInfo != null) {
                            baseGrain = subscriptionInfo.optLong("baseGrainPerMonth", 30000L);
                        }
                        long totalGrain = chargeGrain <= 0L ? enterpriseMemberActivity.quantity * baseGrain : chargeGrain;
                        enterpriseMemberActivity.priceText.setText(EnterpriseMemberActivity.formatCount(totalGrain));
                        // monthlyGrain falls back to the same base when it is absent or
                        // non-positive; autoRenew only chooses which string formats it.
                        if (monthlyGrain <= 0L) {
                            monthlyGrain = baseGrain;
                        }
                        enterpriseMemberActivity.descriptionText.setText(enterpriseMemberActivity.autoRenew
                                ? enterpriseMemberActivity.getString(2131886840, EnterpriseMemberActivity.formatCount(monthlyGrain))
                                : enterpriseMemberActivity.getString(2131886839, EnterpriseMemberActivity.formatCount(monthlyGrain)));
                        // A positive shortfall makes warningText visible (View.VISIBLE) with the
                        // amount; otherwise the warning is set to View.GONE.
                        if (shortfallGrain > 0L) {
                            enterpriseMemberActivity.warningText.setVisibility(0);
                            enterpriseMemberActivity.warningText.setText(enterpriseMemberActivity.getString(2131886908, EnterpriseMemberActivity.formatCount(shortfallGrain)));
                        } else {
                            enterpriseMemberActivity.warningText.setVisibility(8);
                        }
                    }
                }
                return;
            }
        }
    }
}
