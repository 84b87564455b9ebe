/*
 * Like PlainLinearLayout, a LinearLayout subclass whose constructor only forwards the context.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

public final class PlainLinearLayout2 extends LinearLayout {
    public PlainLinearLayout2(Context context) { super(context); }
}
