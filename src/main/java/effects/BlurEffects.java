package effects;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

/**
 * Makes and removes a view's render effect (blur) where the platform has them: from API 31 views
 * get this blur instead of a blurred bitmap copy.
 */
public final class BlurEffects {
    private BlurEffects() {
    }

    /** A blur of radius 20 in both directions, clamped at the edges. */
    public static RenderEffect createBlur() {
        return RenderEffect.createBlurEffect(20.0f, 20.0f, Shader.TileMode.CLAMP);
    }

    public static void clearRenderEffect(View view) {
        if (view != null && Build.VERSION.SDK_INT >= 31) view.setRenderEffect(null);
    }
}
