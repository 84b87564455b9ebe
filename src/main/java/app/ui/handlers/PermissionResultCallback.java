/*
 * Handles results and refreshes for the mini program home fragment. As a result callback, action 4
 * reloads the list. Any other code reads the result as a map from permission name to granted flag
 * and reacts only when some permission was refused. As a refresh listener, it shows the spinner
 * and asks DownloadedProgramSync to sync, with fragment actions 0 and 5 as the success and failure
 * callbacks.
 */
package app.ui.handlers;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Iterator;
import java.util.Map;

import miniprogram.download.DownloadedProgramSync;
import app.util.ToastHelper;
import androidx.activity.result.ActivityResultCallback;

public final class PermissionResultCallback implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
   public final int action;
   public final MiniProgramHomeFragment fragment;

    public PermissionResultCallback(MiniProgramHomeFragment fragment, int action) {
      this.action = action;
        this.fragment = fragment;
    }

   @Override
   public void onActivityResult(Object result) {
      switch (action) {
         case 4:
            fragment.refreshList();
            return;
         default:
            Map permissions = (Map)result;
            MiniProgramHomeFragment outer = fragment;
            Iterator values = permissions.values().iterator();
            while (true) {
               // When every value is Boolean.TRUE, or the map is empty, the loop ends without any
               // message.
               if (!values.hasNext()) {
                  return;
               }
               Object value = values.next();
               Boolean bool = Boolean.TRUE;
               if (!bool.equals(value)) {
                  // On the first refused entry, all keys are checked, including granted ones. If
                  // any can still show a rationale, a toast is shown and the dialog is skipped.
                  Iterator keys = permissions.keySet().iterator();
                  while (keys.hasNext()) {
                     Object key = keys.next();
                     String key2 = (String)key;
                     boolean show = outer.shouldShowRequestPermissionRationale(key2);
                     if (show) {
                        Context context = outer.requireContext();
                        String toastMsg = outer.getString(2131887440);
                        ToastHelper.showToast(context, toastMsg, 0);
                        return;
                     }
                  }
                  // Otherwise a confirm dialog built from string resources is shown, with
                  // FragmentActionRunnable action 3 as the negative choice.
                  String title = outer.getString(2131887443);
                  String message = outer.getString(2131887442);
                  String positive = outer.getString(2131886500);
                  Runnable goSettings = () -> { };
                  String negative = outer.getString(2131887441);
                  FragmentActionRunnable callback = new FragmentActionRunnable(outer, 3);
                  outer.showConfirmDialog(title, message, positive, goSettings, negative, callback, true);
                  return;
               }
            }
      }
   }

   @Override
   public void onRefresh() {
      SwipeRefreshLayout refreshLayout = fragment.refreshLayout;
      // The spinner is set only if it is not already refreshing, so a pull-to-refresh that started
      // it is left alone.
      if (refreshLayout != null && !refreshLayout.isRefreshing()) {
         refreshLayout.setRefreshing(true);
      }
      Context ctx = fragment.requireContext();
      FragmentActionRunnable onSuccess = new FragmentActionRunnable(fragment, 0);
      FragmentActionRunnable onFailure = new FragmentActionRunnable(fragment, 5);
      DownloadedProgramSync.requestSync(ctx, onSuccess, onFailure);
   }
}
