/*
 * A LinearLayout with no added behaviour; its constructor only passes the context on.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

public final class PlainLinearLayout extends LinearLayout {
    public PlainLinearLayout(Context context) {
        super(context);
    }
}
