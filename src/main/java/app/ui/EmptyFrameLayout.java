/*
 * A FrameLayout that adds nothing to its base class.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;

public final class EmptyFrameLayout extends FrameLayout {
    public EmptyFrameLayout(Context context) {
        super(context);
    }
}
