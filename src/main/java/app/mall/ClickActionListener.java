/*
 * Handles clicks for three dialogs through one listener class. The mode picks the branch, and each
 * branch casts the four Object fields to the types it needs. Mode 0 saves the chosen share
 * template and opens the edit dialog. Mode 1 closes an upgrade prompt and remembers the version as
 * ignored. Any other mode removes a chip value and redraws the chips. Callers must pass objects of
 * the types the chosen mode casts to, or onClick throws ClassCastException.
 */
package app.mall;

import app.account.DialogUtil;
import app.prefs.AppPrefs;
import app.ui.handlers.MiniProgramHomeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import androidx.appcompat.app.AlertDialog;

public final class ClickActionListener implements View.OnClickListener {
   public final int mode;
   public final Object owner;
   public final Object target;
   public final Object data;
   public final Object extra;

   public ClickActionListener(Object owner, Object target, Object data, Object extra, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.target = target;
      this.data = data;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            // The choice is read at click time from a one-element array, so the holder can change
            // it after this listener is built. Options 1, 3 and 4 map to template 1, option 5 maps
            // to template 5, and any other value, such as 0 or 2, stays 0.
            int which = ((int[])this.target)[0];
            int templateIndex = 0;
            if (which != 1 && which != 3 && which != 4) {
               if (which == 5) {
                  templateIndex = 5;
               }
            } else {
               templateIndex = 1;
            }

            Activity activity = (Activity)this.owner;
            activity.getApplicationContext().getSharedPreferences("mall_video_share_template", 0).edit().putInt("template_id", templateIndex).apply();

            ((AlertDialog)this.data).dismiss();
            ShareDialogs.showEditDialog(activity, (VideoPublishCallback)this.extra);
            break;
         case 1:
            MiniProgramHomeFragment fragment = (MiniProgramHomeFragment)this.owner;
            FrameLayout button = (FrameLayout)this.target;
            String version = (String)this.data;
            Dialog dialog = (Dialog)this.extra;
            // A click on a disabled button does nothing. With a null store or an empty version the
            // dialog still closes but nothing is saved. For example, version "2.1" writes the key
            // app_upgrade_ignore_2.1.
            if (button.isEnabled()) {
               if (fragment.localStore != null && version != null && !version.isEmpty()) {
                  AppPrefs prefs = fragment.localStore;
                  if (!version.isEmpty()) {
                     ((SharedPreferences)prefs.prefs).edit().putBoolean("app_upgrade_ignore_".concat(version), true).apply();
                  }
               }

               fragment.active = false;
               dialog.dismiss();
            }
            break;
         default:
            ArrayList values = (ArrayList)this.owner;
            ChipGroup valueGroup = (ChipGroup)this.extra;
            // The runnable runs after the removal and before the chips are redrawn from the
            // updated list.
            values.remove((String)this.target);
            ((Runnable[])this.data)[0].run();
            DialogUtil.renderChips(valueGroup, values);
      }

   }
}
