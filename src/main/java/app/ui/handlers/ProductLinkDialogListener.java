/*
 * Starts a product link request when a dialog button is pressed. Both branches read the session
 * token for the activity and submit a task for the stored product id to the activity's executor.
 * Code 0 submits a MallBackgroundTask of kind 3, and every other code submits a ProductLinkTask
 * with extra arguments 0 and null.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.raldevan.app.ui.EnterpriseProductLinksActivity;

import app.mall.MallBackgroundTask;
import app.mall.SessionTokenCache;

public final class ProductLinkDialogListener implements DialogInterface.OnClickListener {
    public final long productId;
    public final EnterpriseProductLinksActivity activity;
    public final int action;

    public ProductLinkDialogListener(EnterpriseProductLinksActivity enterpriseProductLinksActivity, long productId, int action) {
        this.action = action;
        this.activity = enterpriseProductLinksActivity;
        this.productId = productId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                EnterpriseProductLinksActivity activity = this.activity;
                int accent = EnterpriseProductLinksActivity.colorAccent;
                activity.getClass();
                // The token is read at press time, not when the listener is built, so a token that
                // changed while the dialog was open is the one sent.
                String token = SessionTokenCache.getSessionToken(activity);
                MallBackgroundTask runn2 = new MallBackgroundTask(activity, token, this.productId, 3);
                activity.executor.execute(runn2);
                break;
            default:
                EnterpriseProductLinksActivity activity2 = this.activity;
                int accent2 = EnterpriseProductLinksActivity.colorAccent;
                activity2.getClass();
                String token2 = SessionTokenCache.getSessionToken(activity2);
                ProductLinkTask runn = new ProductLinkTask(activity2, token2, this.productId, 0, null, 0);
                // The listener returns right after submitting, so any result has to come back
                // through the task.
                activity2.executor.execute(runn);
        }
    }
}
