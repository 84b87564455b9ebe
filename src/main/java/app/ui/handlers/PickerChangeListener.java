/*
 * Passes every value change of a NumberPicker on to ProfileInfoActivity.updateDayPicker, together
 * with the three pickers, the three ints stored at construction and a final -1. The changed picker
 * and its old and new values aren't passed on, so the activity reads the pickers themselves.
 */
package app.ui.handlers;

import android.widget.NumberPicker;

import com.raldevan.app.ui.ProfileInfoActivity;

public final class PickerChangeListener implements NumberPicker.OnValueChangeListener {
   public final int mode;
   public final int valueA;
   public final int valueB;
   public final int valueC;
   public final ProfileInfoActivity activity;
   public final NumberPicker firstPicker;
   public final NumberPicker secondPicker;
   public final NumberPicker thirdPicker;

   public PickerChangeListener(ProfileInfoActivity activity, NumberPicker firstPicker, NumberPicker secondPicker, NumberPicker thirdPicker, int valueA, int valueB, int valueC, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.firstPicker = firstPicker;
      this.secondPicker = secondPicker;
      this.thirdPicker = thirdPicker;
      this.valueA = valueA;
      this.valueB = valueB;
      this.valueC = valueC;
   }

   @Override
   public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
      // Both branches make the identical call, so mode has no effect on what happens.
      switch (this.mode) {
         case 0:
            this.activity.updateDayPicker(this.firstPicker, this.secondPicker, this.thirdPicker, this.valueA, this.valueB, this.valueC, -1);
            break;
         default:
            this.activity.updateDayPicker(this.firstPicker, this.secondPicker, this.thirdPicker, this.valueA, this.valueB, this.valueC, -1);
      }
   }
}
