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
        // Action 2 scrolls to the input on gain. Material's own text-field end-icon listeners,
        // which the minified build merged here, run from the library itself.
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
        }
    }
}
