/*
 * Starts a membership open (task mode 1) or renew (task mode 2) when the confirm dialog is
 * clicked. Both branches read the session token and the activity's quantity, auto-renew flag and
 * plan type. They then run an EnterpriseMemberTask on the activity's executor so that the network
 * call runs off the UI thread.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.mall.SessionTokenCache;
import com.raldevan.app.ui.EnterpriseMemberActivity;

/**
 * Confirm-dialog listener for EnterpriseMemberActivity: starts the open or
 * renew membership task on the activity's executor.
 */
public final class EnterpriseMemberDialogListener implements DialogInterface.OnClickListener {
    public final EnterpriseMemberActivity activity;
    public final int mode; // 0 = open, 1 = renew

    public EnterpriseMemberDialogListener(EnterpriseMemberActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // The compare-and-set lets only one click through while loading is false. Any
                // later click returns before the button is touched.
                if (!activity.loading.compareAndSet(false, true)) return;
                activity.primaryButton.setEnabled(false);
                final String token = SessionTokenCache.getSessionToken(activity);
                final int quantity = activity.quantity;
                // Auto-renew on maps to SUBSCRIBE, and off maps to PREPAID.
                final String renewMode = activity.autoRenew ? "SUBSCRIBE" : "PREPAID";
                // The activity's quantity is passed as the task's months value.
                final EnterpriseMemberTask task = new EnterpriseMemberTask(
                        activity, token, quantity, renewMode, activity.planType, 1);
                activity.executor.execute(task);
                return;
            }
            default: {
                if (!activity.loading.compareAndSet(false, true)) return;
                activity.primaryButton.setEnabled(false);
                final String token = SessionTokenCache.getSessionToken(activity);
                final int quantity = activity.quantity;
                final String renewMode = activity.autoRenew ? "SUBSCRIBE" : "PREPAID";
                final EnterpriseMemberTask task = new EnterpriseMemberTask(
                        activity, token, quantity, renewMode, activity.planType, 2);
                activity.executor.execute(task);
                return;
            }
        }
    }
}
