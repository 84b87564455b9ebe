package C0;

import android.graphics.RenderEffect;
import android.graphics.Shader;

/**
 * A static helper that the minified build outlined from the app's own code and placed in this
 * package: the blur that views get from API 31 instead of a blurred bitmap copy.
 */
public final class c_2 {

    private c_2() {
    }

    /** A blur of radius 20 in both directions, clamped at the edges. */
    public static RenderEffect c() {
        return RenderEffect.createBlurEffect(20.0f, 20.0f, Shader.TileMode.CLAMP);
    }
}
