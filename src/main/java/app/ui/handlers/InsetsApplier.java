/*
 * Applies window insets to two views of the avatar crop screen, with mode choosing which one. Mode
 * 0 moves a view's top margin down by the top inset. Any other value pads a view's bottom by the
 * bottom inset and passes the covered height to the crop view. The insets are returned unchanged,
 * so nothing is consumed here.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileAvatarCropActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsApplier implements OnApplyWindowInsetsListener {
   public final int mode;
   public final ProfileAvatarCropActivity activity;

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      ProfileAvatarCropActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         int defaultFlag = ProfileAvatarCropActivity.DEFAULT_FLAG;
         Insets barInsets = insets.getInsets(7);
         // The cast requires the view's parent to be a FrameLayout; other layout params throw
         // ClassCastException.
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
         int top = barInsets.top;
         // Example: a top inset of 63 px at density 2.625 gives 63 + round(26.25) = 63 + 26 = 89
         // px of margin.
         layoutParams.topMargin = top + Math.round(10.0F * activity.getResources().getDisplayMetrics().density);
         view.setLayoutParams(layoutParams);
         break;
      }
      default: {
         int defaultFlag = ProfileAvatarCropActivity.DEFAULT_FLAG;
         int bottom = insets.getInsets(7).bottom;
         // Example at density 3 with a bottom inset of 48 px: round(48.0) + 48 = 96 px of bottom
         // padding.
         int bottomPadding = Math.round(16.0F * activity.getResources().getDisplayMetrics().density) + bottom;
         int paddingLeft = view.getPaddingLeft();
         int paddingTop = view.getPaddingTop();
         int paddingRight = view.getPaddingRight();
         view.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
         // Without a measured height, estimate it from the default bar height plus padding.
         int bottomInset = view.getHeight();
         if (bottomInset <= 0) {
            // Example at density 3 with 96 px padding: round(264.0) + 96 = 360 px.
            bottomInset = Math.round(88.0F * activity.getResources().getDisplayMetrics().density) + bottomPadding;
         }

         // cropView receives either the measured height or this estimate, and both include the
         // bottom inset.
         activity.cropView.setBottomInsetPx(bottomInset);
      }
      }

      return insets;
   }

   public InsetsApplier(ProfileAvatarCropActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
