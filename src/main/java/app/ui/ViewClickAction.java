/*
 * Click listener for NavigationView buttons; mode 0 and every other mode call
 * owner.openBluetoothPage(), so a click gives the same result in all modes.
 */
package app.ui;

import android.view.View;

/** 导航视图按钮的点击 listener（按 mode 区分）。 */
public final class ViewClickAction implements View.OnClickListener {

    public final NavigationView owner;
    public final int mode;

    public ViewClickAction(NavigationView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                owner.openBluetoothPage();
                break;
            default:
                owner.openBluetoothPage();
                break;
        }
    }

}
