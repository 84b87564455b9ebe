/*
 * Holds an immutable group of activity, product id and action code with no behaviour of its own;
 * ProductLinkDialogListener takes the same three values.
 */
package app.ui.handlers;

import com.raldevan.app.ui.EnterpriseProductLinksActivity;

public final class EnterpriseProductLinkParams {
    public final long productId;
    public final EnterpriseProductLinksActivity activity;
    public final int action;

    public EnterpriseProductLinkParams(EnterpriseProductLinksActivity enterpriseProductLinksActivity, long productId, int action) {
        this.action = action;
        this.activity = enterpriseProductLinksActivity;
        this.productId = productId;
    }
}
