package Z0;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers that the minified build outlined from the app's own code and placed in this
 * package.
 */
public final class g_2 {

    private g_2() {
    }

    /** Inflates {@code layoutId} with the context of {@code context}'s view, into {@code root}. */
    public static View g(ViewGroup context, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(context.getContext()).inflate(layoutId, root, attach);
    }

    /** Logs {@code message} followed by {@code value} as a warning under {@code tag}. */
    public static void q(int value, String message, String tag) {
        Log.w(tag, message + value);
    }
}
