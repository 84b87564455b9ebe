/*
 * Walks a view tree and wraps the click listener of buttons, and of clickable text or image views,
 * in a DebouncedClickListener. It reads the current listener by reflection, installs the wrapper,
 * and tags the view so later passes leave it alone. Every wrapper reads and writes the shared
 * timestamp map.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

public abstract class ClickDebounceInstaller {
    /**
     * Last accepted click time per view. Weak keys let detached views be garbage collected without
     * explicit cleanup.
     */
    public static final WeakHashMap clickTimestamps = new WeakHashMap();

    public static void installDebounce(View view) {
        if (view == null) {
            return;
        }
        // Buttons, and classes whose name contains MaterialButton, qualify even without a
        // listener. A plain TextView or ImageView qualifies only when it already has one.
        if (view instanceof Button || view instanceof ImageButton || view.getClass().getName().contains("MaterialButton")
                || (view instanceof TextView || view instanceof ImageView) && view.hasOnClickListeners()) {
            // The tag under this id marks a view already handled, so repeated installs never wrap
            // a wrapper.
            if (!Boolean.TRUE.equals(view.getTag(2131296629))) {
                View.OnClickListener onClickListener = null;
                // Any reflection failure, including access to the hidden method being refused,
                // leaves onClickListener null and the view untouched.
                try {
                    // Read the currently installed click listener via the hidden ListenerInfo.
                    Method declaredMethod = View.class.getDeclaredMethod("getListenerInfo");
                    declaredMethod.setAccessible(true);
                    Object objInvoke = declaredMethod.invoke(view);
                    if (objInvoke != null) {
                        Field declaredField = objInvoke.getClass().getDeclaredField("mOnClickListener");
                        declaredField.setAccessible(true);
                        Object obj = declaredField.get(objInvoke);
                        if (obj instanceof View.OnClickListener) {
                            onClickListener = (View.OnClickListener) obj;
                        }
                    }
                } catch (Throwable unused) {
                }
                // A view whose listener is already a DebouncedClickListener only receives the tag.
                if (onClickListener != null && !(onClickListener instanceof DebouncedClickListener)) {
                    view.setOnClickListener(new DebouncedClickListener(onClickListener));
                    view.setTag(2131296629, Boolean.TRUE);
                } else if (onClickListener instanceof DebouncedClickListener) {
                    view.setTag(2131296629, Boolean.TRUE);
                }
            }
        }
        // Recurses into children whether or not this view qualified, so the whole subtree is
        // covered.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                installDebounce(viewGroup.getChildAt(i));
            }
        }
    }
}
