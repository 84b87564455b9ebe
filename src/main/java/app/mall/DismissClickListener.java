/*
 * Click listener that closes its dialog. Case numbers 0 to 6 call dismiss(), and any other number
 * calls cancel(), which also notifies the dialog's cancel listener before dismissing.
 */
package app.mall;

import android.view.View;
import android.app.Dialog;


public final class DismissClickListener implements View.OnClickListener {
   public final int kind;
   public final Dialog dialog;

   public DismissClickListener(Dialog dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.dialog.dismiss();
         return;
      case 1:
         this.dialog.dismiss();
         return;
      case 2:
         this.dialog.dismiss();
         return;
      case 3:
         this.dialog.dismiss();
         return;
      case 4:
         this.dialog.dismiss();
         return;
      case 5:
         this.dialog.dismiss();
         return;
      case 6:
         this.dialog.dismiss();
         return;
      // Numbers outside 0 to 6, negatives included, reach cancel().
      default:
         this.dialog.cancel();
         return;
      }
   }
}
