/*
 * Outline provider that gives a view a rounded rectangle of the given radius over its full bounds.
 * Mode 0 sets an empty outline while the view has no size, mode 1 uses the raw size, and any other
 * mode clamps each side to at least 1 pixel.
 */
package app.mall;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {
   public final int mode;
   public final float radius;

   public RoundOutlineProvider(float radius, int mode) {
      this.mode = mode;
      this.radius = radius;
   }

   @Override
   public final void getOutline(View view, Outline outline) {
      switch(this.mode) {
      case 0:
         int width = view.getWidth();
         int height = view.getHeight();
         if (width > 0 && height > 0) {
            outline.setRoundRect(0, 0, width, height, this.radius);
         } else {
            outline.setEmpty();
         }
         break;
      case 1:
         outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
         break;
      default:
         outline.setRoundRect(0, 0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), this.radius);
      }

   }
}
