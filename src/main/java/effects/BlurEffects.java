package effects;

import android.os.Build;
import android.view.View;

/** Removes a view's render effect (blur) where the platform has them. */
public final class BlurEffects {
    private BlurEffects() {
    }

    public static void clearRenderEffect(View view) {
        if (view != null && Build.VERSION.SDK_INT >= 31) view.setRenderEffect(null);
    }
}
