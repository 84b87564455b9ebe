package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileAvatarCropActivity;

public final class InsetsApplier implements C0.v_2 {
   public final int mode;
   public final ProfileAvatarCropActivity activity;

   @Override
   public final C0.I0_2 p(View view, C0.I0_2 insets) {
      ProfileAvatarCropActivity activity = this.activity;
      switch(this.mode) {
      case 0: {
         int defaultFlag = ProfileAvatarCropActivity.DEFAULT_FLAG;
         // Top margin is the top inset plus 10dp: density 2.75 and a 66px inset give 66 +
         // round(27.5) = 94. The layout params must be FrameLayout.LayoutParams or the cast
         // throws.
         u0.e_2 barInsets = insets.a.f(7);
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
         int top = barInsets.b;
         layoutParams.topMargin = top + Math.round(10.0F * activity.getResources().getDisplayMetrics().density);
         view.setLayoutParams(layoutParams);
         break;
      }
      default: {
         int defaultFlag = ProfileAvatarCropActivity.DEFAULT_FLAG;
         int bottom = insets.a.f(7).d;
         // Only bottom padding changes; left, top and right are kept.
         int bottomPadding = Math.round(16.0F * activity.getResources().getDisplayMetrics().density) + bottom;
         int paddingLeft = view.getPaddingLeft();
         int paddingTop = view.getPaddingTop();
         int paddingRight = view.getPaddingRight();
         view.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
         // Without a measured height, estimate it from the default bar height plus padding.
         int bottomInset = view.getHeight();
         // getHeight is 0 before the first layout pass.
         if (bottomInset <= 0) {
            bottomInset = Math.round(88.0F * activity.getResources().getDisplayMetrics().density) + bottomPadding;
         }

         activity.cropView.setBottomInsetPx(bottomInset);
      }
      }

      // insets is returned unchanged in both modes.
      return insets;
   }

   public InsetsApplier(ProfileAvatarCropActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
