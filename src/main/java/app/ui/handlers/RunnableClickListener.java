/*
 * Wraps a DismissRunnable so it can serve as a view's click handler. Each of the three branches
 * reads the static enterpriseTypes array before calling run. Reading that array ensures that
 * EnterpriseApplyActivity's class is initialized, and the click behaves the same whatever mode was
 * passed.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.EnterpriseApplyActivity;

import app.ui.DismissRunnable;

// Click listener that runs the given action for every mode.
public final class RunnableClickListener implements View.OnClickListener {

    /**
     * Only selects a branch; the branches do not differ in effect.
     */
    public final int mode;
    public final DismissRunnable action;

    public RunnableClickListener(DismissRunnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        DismissRunnable action = this.action;
        switch (mode) {
            case 0:
                String[] types = EnterpriseApplyActivity.enterpriseTypes;
                action.run();
                return;
            case 1:
                String[] types2 = EnterpriseApplyActivity.enterpriseTypes;
                action.run();
                return;
            default:
                String[] types3 = EnterpriseApplyActivity.enterpriseTypes;
                action.run();
                return;
        }
    }

}
