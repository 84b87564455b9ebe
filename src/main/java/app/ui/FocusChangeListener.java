package app.ui;

import android.view.View;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.WalletActivity;

/**
 * Shared OnFocusChangeListener; {@code action} selects which handler runs
 * for {@code target}.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int action;
    public final Object target;

    public FocusChangeListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        final Object target = this.target;
        // Action 0 posts ActionRunnable 13 on focus gain. Action 1 runs detectScope on focus loss.
        // Action 2 scrolls to the input on gain. Action 3 runs on both gain and loss.
        switch (action) {
            case 0:
                final AudioSceneView controller = (AudioSceneView) target;
                if (hasFocus) controller.post(new ActionRunnable(controller, 13));
                break;
            case 1:
                final EnterpriseProductLinkEditActivity activity = (EnterpriseProductLinkEditActivity) target;
                if (!hasFocus) activity.detectScope();
                break;
            case 2:
                final WalletActivity activity2 = (WalletActivity) target;
                if (hasFocus) activity2.scrollToInput();
                break;
            case 3:
                final y4.c_2 controller2 = (y4.c_2) target;
                controller2.t(controller2.u());
                break;
            default:
                final y4.h host = (y4.h) target;
                // The focus state is stored before q() runs. On focus loss, t(false) is also
                // called and m is cleared.
                host.l = hasFocus;
                host.q();
                if (!hasFocus) {
                    host.t(false);
                    host.m = false;
                }
                break;
        }
    }
}
