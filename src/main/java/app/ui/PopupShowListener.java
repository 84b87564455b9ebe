/*
 * Click listener that toggles a ProgrammingButton's popup. The popup is built on demand, dismissed
 * if it is showing, and otherwise shown to the right of the button. A listener made with show
 * false ignores clicks.
 */
package app.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public final class PopupShowListener implements View.OnClickListener {
    public final ProgrammingButton owner;
    public final boolean show;

    public PopupShowListener(ProgrammingButton owner, boolean show) {
        this.owner = owner;
        this.show = show;
    }

    @Override
    public final void onClick(View v) {
        if (!this.show) {
            return;
        }
        if (owner.popupWindow == null) owner.buildPopup();
        if (owner.popupWindow.isShowing()) owner.popupWindow.dismiss();
        else {
            if (owner.popupWindow == null) owner.buildPopup();
            int[] loc = new int[2];
            owner.getLocationInWindow(loc);
            // Unit 1 is dp, so this gives pixels per dp, for example 3.0 on a 3x screen.
            float density = TypedValue.applyDimension(1, 1.0F, owner.getResources().getDisplayMetrics());
            int w = owner.getWidth();
            if (w <= 0) w = (int) (40.0F * density);
            int popupWidth = w;
            int dx = (int) (8.0F * density);
            // At density 3, a 120 px wide button at (100, 200) gives x = 100 + 120 + 24 = 244 and
            // y = 200 + 24 + 3 - 9 = 218. An unmeasured button counts as 40 dp wide.
            int x = loc[0] + popupWidth + dx;
            int y = loc[1] + dx + (int) (1.0F * density) - (int) (3.0F * density);
            owner.popupWindow.showAtLocation(owner, Gravity.NO_GRAVITY, x, y);
        }
    }
}
