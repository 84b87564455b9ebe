package app.mall;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** The oval outline that a round avatar is clipped to: the ellipse inside the view's bounds. */
public final class AvatarOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
