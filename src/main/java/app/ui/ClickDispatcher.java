/*
 * Routes clicks from several unrelated widgets through one listener class, choosing the behaviour
 * by the kind given at construction and casting the stored target to the type that kind expects.
 * Kinds 0 to 5 cover the settings launch, a picker mode switch, bottom-sheet outside taps, alert
 * dialog buttons, action-mode close and toolbar collapse. Every other kind treats the clicked view
 * itself as a navigation item. If the target's type does not match the kind, the cast throws a
 * ClassCastException when the click happens, not at construction.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import actionmode.ActionModeController;
import alert.DialogController;
import bottomnav.BottomNavigationMenuView;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.setting.SettingActivity;
import menu.ExpandedMenuPresenter;
import menuitem.MenuItemData;
import navigation.NavigationItemView;
import navigation.NavigationMenuView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ClickDispatcher implements View.OnClickListener {
  public final int kind;
  public final Object target;
  /**
   * kind selects the branch in onClick, and target must be of the type that branch casts to.
   */
  public ClickDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

    @Override
    public final void onClick(View v) {
      switch (kind) {
        case 0: {
          NavigationView nv = (NavigationView) target;
          Context context = nv.getContext();
          if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Settings opens only when the navigation view's context is an Activity; with any
            // other context the click does nothing.
            Intent intent = new Intent(activity, SettingActivity.class);
            
            // 将当前数据传递给设置页面
            if (activity instanceof MiniProgramActivity) {
              MiniProgramActivity miniProgramActivity = (MiniProgramActivity) activity;
              // Sets pendingRefresh on the calling screen before it leaves, then copies its
              // program, device and connection extras into the settings intent; boolean extras
              // that are absent are passed on as false.
              miniProgramActivity.pendingRefresh = true;
              
              Intent currentIntent = activity.getIntent();
              intent.putExtra("program_json", currentIntent.getStringExtra("program_json"));
              intent.putExtra("uuid", currentIntent.getStringExtra("uuid"));
              intent.putExtra("device_name", currentIntent.getStringExtra("device_name"));
              intent.putExtra("should_connect", currentIntent.getBooleanExtra("should_connect", false));
              intent.putExtra("ble_connect_pending_from_home", currentIntent.getBooleanExtra("ble_connect_pending_from_home", false));
            }
            
            activity.startActivity(intent);
          }
          break;
        }
        case 1: {
          com.google.android.material.datepicker.k_2 picker = (com.google.android.material.datepicker.k_2) target;
          // Only the values 2 and 1 of e are handled, each calling p with the other value; any
          // other value leaves the picker untouched.
          if (picker.e == 2) {
            picker.p(1);
          } else if (picker.e == 1) {
            picker.p(2);
          }
          break;
        }
        case 2: {
          BottomSheetDialog dialog = (BottomSheetDialog) target;
          // An outside tap can cancel only a dialog that is cancelable and still showing.
          if (dialog.cancelable && dialog.isShowing()) {
            // Reads the theme's windowCloseOnTouchOutside once, defaulting to true when it is
            // unset, and caches the result so later taps skip the attribute lookup.
            if (!dialog.canceledOnTouchOutsideSet) {
              TypedArray a = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
              dialog.canceledOnTouchOutside = a.getBoolean(0, true);
              a.recycle();
              dialog.canceledOnTouchOutsideSet = true;
            }
            if (dialog.canceledOnTouchOutside) {
              dialog.cancel();
            }
          }
          break;
        }
        case 3: {
          DialogController holder = (DialogController) target;
          Message m = null;
          // Message.obtain copies the button's stored message, so the original is still there for
          // later clicks after the copy is sent; a button with no message sends nothing.
          if (v == holder.positiveButton && holder.positiveMessage != null) {
            m = Message.obtain(holder.positiveMessage);
          } else if (v == holder.negativeButton && holder.negativeMessage != null) {
            m = Message.obtain(holder.negativeMessage);
          } else if (v == holder.neutralButton && holder.neutralMessage != null) {
            m = Message.obtain(holder.neutralMessage);
          }
          if (m != null) {
            m.sendToTarget();
          }
          // Whichever button was pressed, message 1 carrying the dialog is then posted to the
          // controller's handler.
          holder.handler.obtainMessage(1, holder.dialog).sendToTarget();
          break;
        }
        case 4: {
          ActionModeController controller = (ActionModeController) target;
          controller.finish();
          break;
        }
        case 5: {
          Toolbar tb = (Toolbar) target;
          ExpandedMenuPresenter expandedView = tb.M;
          // With no presenter or no expanded item, the click does nothing.
          MenuItemData item = expandedView == null ? null : expandedView.currentExpandedItem;
          if (item != null) {
            item.collapseActionView();
          }
          break;
        }
        default: {
          // In this branch v itself must be a navigation item view, and target a bottom navigation
          // menu view.
          NavigationItemView itemView = (NavigationItemView) v;
          MenuItemData item = itemView.getItemData();
          NavigationMenuView menuView = (BottomNavigationMenuView) target;
          // When the menu does not handle the item action, the item is marked checked instead.
          if (!menuView.menu.performItemAction(item, menuView.presenter, 0)) {
            item.setChecked(true);
          }
          break;
        }
      }
    }
}
