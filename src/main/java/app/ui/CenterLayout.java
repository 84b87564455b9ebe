package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The "center" View of a control page. ComponentViewFactory tells it from the other linear
 * layouts by type and lays its bars out side by side.
 */
public final class CenterLayout extends LinearLayout {
    public CenterLayout(Context context) {
        super(context);
    }
}
