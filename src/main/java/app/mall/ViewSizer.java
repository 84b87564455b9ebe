/*
 * Sizes a square target view from another view's measured size once that view has been laid out,
 * then centers it with 8 dp top and bottom margins.
 */
package app.mall;

import ble.BleLogger;

import android.view.View;
import android.widget.FrameLayout;

public final class ViewSizer implements Runnable {
   public final View view;
   public final float density;
   public final View target;

   public ViewSizer(View view, float density, View target) {
      this.view = view;
      this.density = density;
      this.target = target;
   }

   @Override
   public final void run() {
      int width = this.view.getWidth();
      int height = this.view.getHeight();
      // Nothing happens until the measured view has both dimensions. For example, density 2 and a
      // 1080x800 view give min(800 - 48, 600) = 600 px available, which is passed with 220 dp to
      // BleLogger.scaled for the side.
      if (width > 0 && height > 0) {
         int shortSide = Math.min(width, height);
         int maxSize = Math.round(this.density * 300.0F);
         int available = Math.min(shortSide - Math.round(this.density * 24.0F), maxSize);
         int size = BleLogger.scaled(this.density, 220.0F, available);
         // The target's parent must give it FrameLayout.LayoutParams, or the cast throws.
         FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.target.getLayoutParams();
         params.width = size;
         params.height = size;
         // 17 is Gravity.CENTER.
         params.gravity = 17;
         float margin = this.density * 8.0F;
         params.topMargin = Math.round(margin);
         params.bottomMargin = Math.round(margin);
         this.target.setLayoutParams(params);
      }
   }
}
