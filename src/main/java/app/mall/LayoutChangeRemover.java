/*
 * Layout-change listener that fires once. On the first layout change it unregisters itself and
 * invalidates the view's outline, so the outline provider is asked again with the new bounds.
 * Every case number takes the same path.
 */
package app.mall;

import android.view.View;

public final class LayoutChangeRemover implements View.OnLayoutChangeListener {
   public final int kind;

   public LayoutChangeRemover(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      switch(this.kind) {
      case 0:
         view.removeOnLayoutChangeListener(this);
         view.invalidateOutline();
         break;
      default:
         view.removeOnLayoutChangeListener(this);
         view.invalidateOutline();
      }

   }
}
