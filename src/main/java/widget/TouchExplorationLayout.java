package widget;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import app.rocker.AttachStateListener;

/** A layout that follows touch exploration while it is attached. */
public class TouchExplorationLayout extends FrameLayout {
    public final AccessibilityManager accessibilityManager;
    public AccessibilityManagerCompat.TouchExplorationStateChangeListener listener;

    public TouchExplorationLayout(Context context) {
        super(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        addOnAttachStateChangeListener(new AttachStateListener(3, this));
    }
}
