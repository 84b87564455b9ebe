/*
 * Click listener for a WifiFloatingButton: type 0 runs the privacy consent check with true and a
 * PopupRunnable(owner, 5) callback, and any other type dismisses the owner's dialog.
 */
package app.ui;

import android.view.View;

public final class WifiClickListener implements View.OnClickListener {
    public final int type;
    public final WifiFloatingButton owner;

    public WifiClickListener(WifiFloatingButton owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0 -> {
                WifiFloatingButton owner = this.owner;
                owner.checkPrivacyConsent(true, new PopupRunnable(owner, 5));
            }
            default -> this.owner.dialog.dismiss();
        }
    }
}
