/*
 * Restores the enterprise member screen after a request ends. It clears the shared loading flag,
 * re-enables the primary button and shows a short toast. Both branches do the same work, so the id
 * chosen at construction does not change the outcome.
 */
package app.ui.handlers;

import android.os.Handler;

import app.util.ToastHelper;

import com.raldevan.app.ui.EnterpriseMemberActivity;

public final class EnterpriseMemberTask2 implements Runnable {
    public final int id;
    public final EnterpriseMemberActivity activity;

    public EnterpriseMemberTask2(EnterpriseMemberActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                {
                    EnterpriseMemberActivity context = this.activity;
                    // The loading flag is cleared before the button is re-enabled, so a tap on the
                    // freshly enabled button finds the screen idle.
                    context.loading.set(false);
                    context.primaryButton.setEnabled(true);
                    Handler mainHandler = ToastHelper.mainHandler;
                    ToastHelper.showToast(context, context.getString(2131886863), 0);
                    break;
                }
            default:
                {
                    EnterpriseMemberActivity context = this.activity;
                    context.loading.set(false);
                    context.primaryButton.setEnabled(true);
                    Handler mainHandler = ToastHelper.mainHandler;
                    ToastHelper.showToast(context, context.getString(2131886863), 0);
                    break;
                }
        }
    }
}
