/*
 * Click handler for the enterprise product links screen: kind 0 closes the screen and any other
 * kind opens the link editor.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;

public final class ProductLinksClickListener implements View.OnClickListener {

    /**
     * 0 closes the activity, and any other value opens the editor.
     */
    public final int kind;
    public final EnterpriseProductLinksActivity activity;

    public ProductLinksClickListener(EnterpriseProductLinksActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        EnterpriseProductLinksActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int n = EnterpriseProductLinksActivity.colorAccent;
                activity.finish();
                return;
            }
            default: {
                int n = EnterpriseProductLinksActivity.colorAccent;
                Intent intent = new Intent(activity, EnterpriseProductLinkEditActivity.class);
                // Launched through the activity's editLauncher so the editor's result comes back
                // to this activity.
                activity.editLauncher.launch(intent);
                return;
            }
        }
    }
}
