/*
 * Click handler that closes the screen hosting a NavigationView; every mode value, including 0,
 * ends up calling finishHost.
 */
package app.ui;

import android.view.View;

public final class ClickListener2 implements View.OnClickListener {
    public final int mode;
    public final NavigationView owner;

    public ClickListener2(NavigationView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                owner.finishHost();
                return;
            // Unknown modes fall back to the same action, so no mode leaves a click unhandled.
            default:
                owner.finishHost();
                return;
        }
    }
}
