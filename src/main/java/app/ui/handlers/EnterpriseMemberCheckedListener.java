/*
 * Reacts to the two subscription switches on the enterprise membership screen, chosen by the mode
 * given at construction. Both modes return early while the activity's ignoreSwitchChange flag is
 * set. Membership requests run on the activity's executor as MembershipRequestRunnable, with mode
 * 0 when the switch is turned on and mode 1 when it is turned off. The activity's shared loading
 * flag guards these requests, and a busy flag leads to syncSwitches instead. The default mode
 * sends such a request only when a subscription record exists and the new state differs from its
 * subscribe mode; otherwise it stores autoRenew and submits an order.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

import app.mall.SessionTokenCache;
import com.raldevan.app.ui.EnterpriseMemberActivity;

import java.util.concurrent.Executor;

public final class EnterpriseMemberCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int switching;
    public final EnterpriseMemberActivity activity;

    public EnterpriseMemberCheckedListener(EnterpriseMemberActivity enterpriseMemberActivity, int i) {
        this.switching = i;
        this.activity = enterpriseMemberActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.switching;
        EnterpriseMemberActivity enterpriseMemberActivity = this.activity;
        switch (i) {
            case 0:
                if (enterpriseMemberActivity.ignoreSwitchChange) {
                    return;
                }
                if (z) {
                    Executor executor = enterpriseMemberActivity.executor;
                    // compareAndSet makes loading a single-entry gate: only the caller that flips
                    // it from false to true starts a request. A toggle during a running request
                    // fails the swap and calls syncSwitches instead of queuing a second request.
                    if (enterpriseMemberActivity.loading.compareAndSet(false, true)) {
                        // The session token is read here on the calling thread and handed to the
                        // runnable; mode 0 marks the switched-on case.
                        executor.execute(new MembershipRequestRunnable(enterpriseMemberActivity, SessionTokenCache.getSessionToken(enterpriseMemberActivity), 0));
                        return;
                    } else {
                        enterpriseMemberActivity.syncSwitches();
                        return;
                    }
                }
                // Switched off: the same gate applies, but the runnable gets mode 1.
                Executor executor2 = enterpriseMemberActivity.executor;
                if (enterpriseMemberActivity.loading.compareAndSet(false, true)) {
                    executor2.execute(new MembershipRequestRunnable(enterpriseMemberActivity, SessionTokenCache.getSessionToken(enterpriseMemberActivity), 1));
                    return;
                } else {
                    enterpriseMemberActivity.syncSwitches();
                    return;
                }
            default:
                if (enterpriseMemberActivity.ignoreSwitchChange) {
                    return;
                }
                // Without a subscription record the change skips the request path and falls
                // through to setting autoRenew and calling submitOrder.
                if (EnterpriseMemberActivity.hasSubscriptionRecord(enterpriseMemberActivity.subscriptionInfo)) {
                    // Example: a record in subscribe mode with the switch turned on makes z equal
                    // the mode, so the change is handled as an order with autoRenew true rather
                    // than as a membership request.
                    if (z == EnterpriseMemberActivity.isSubscribeMode(enterpriseMemberActivity.subscriptionInfo)) {
                        enterpriseMemberActivity.autoRenew = z;
                        enterpriseMemberActivity.submitOrder();
                        return;
                    } else if (z) {
                        Executor executor3 = enterpriseMemberActivity.executor;
                        if (enterpriseMemberActivity.loading.compareAndSet(false, true)) {
                            executor3.execute(new MembershipRequestRunnable(enterpriseMemberActivity, SessionTokenCache.getSessionToken(enterpriseMemberActivity), 0));
                            return;
                        } else {
                            enterpriseMemberActivity.syncSwitches();
                            return;
                        }
                    } else {
                        Executor executor4 = enterpriseMemberActivity.executor;
                        if (enterpriseMemberActivity.loading.compareAndSet(false, true)) {
                            executor4.execute(new MembershipRequestRunnable(enterpriseMemberActivity, SessionTokenCache.getSessionToken(enterpriseMemberActivity), 1));
                            return;
                        } else {
                            enterpriseMemberActivity.syncSwitches();
                            return;
                        }
                    }
                }
                enterpriseMemberActivity.autoRenew = z;
                enterpriseMemberActivity.submitOrder();
                return;
        }
    }
}
