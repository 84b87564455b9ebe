/*
 * Input filter that caps a text field at maxLength characters and trims typed or pasted text to
 * what still fits. When input is refused or cut, it shows a message formatted with maxLength
 * through ShareDialogs.showMessage, at most once per 1200 ms.
 */
package app.mall;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

public final class MaxLengthToastFilter implements InputFilter {
   public final int maxLength;
   /**
    * One-element holder for the time of the last message; any filters given the same array share
    * one throttle.
    */
   public final long[] lastToastTime;
   public final Activity activity;
   public final View view;

   public MaxLengthToastFilter(int maxLength, long[] lastToastTime, Activity activity, View view) {
      this.maxLength = maxLength;
      this.lastToastTime = lastToastTime;
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // Free space after the edit is maxLength minus the text that stays. Example: max 10 with 8
      // chars present, replacing 1 of them, gives 10 - 7 = 3.
      int remaining = this.maxLength - (dest.length() - (dend - dstart));
      if(remaining <= 0) {
         if(end > start) {
            long now = System.currentTimeMillis();
            if(now - this.lastToastTime[0] >= 1200L) {
               this.lastToastTime[0] = now;
               ShareDialogs.showMessage(this.activity, this.view, true, this.activity.getString(2131888077, Integer.valueOf(this.maxLength)));
               return "";
            }
         }
      } else {
         // Returning null tells the framework to accept the input unchanged.
         if(remaining >= end - start) {
            return null;
         }

         long now = System.currentTimeMillis();
         if(now - this.lastToastTime[0] >= 1200L) {
            this.lastToastTime[0] = now;
            ShareDialogs.showMessage(this.activity, this.view, true, this.activity.getString(2131888077, Integer.valueOf(this.maxLength)));
         }

         // Do not cut a surrogate pair in half.
         int cut = remaining + start;
         // Example: max 10 with 8 chars present, pasting "abcd" gives cut 2 and keeps "ab". If one
         // slot is left and the char there starts a surrogate pair, cut falls back to start and
         // nothing is inserted.
         if(!Character.isHighSurrogate(source.charAt(cut - 1)) || --cut != start) {
            return source.subSequence(start, cut);
         }
      }

      return "";
   }
}
