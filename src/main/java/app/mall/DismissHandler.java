/*
 * Runs cleanup when a dialog is dismissed, chosen by the case number given with the target. It
 * unregisters an activity-result launcher, resets the floating button state, clears view
 * references held for a dialog, stops video playback, or stops a polling task and its executor.
 * The target is cast to the type each case expects, and any number above 5 runs the target as an
 * ActionRunnable.
 */
package app.mall;

import app.account.DialogUtil;
import androidx.activity.result.ActivityResultLauncher;
import app.ui.ViewRef;
import app.ui.WifiCameraView;
import app.ui.WifiFloatingButton;
import app.ui.handlers.CategorySelector;
import app.util.ActionRunnable;

import android.content.DialogInterface;
import android.widget.VideoView;

import com.raldevan.app.ui.AudioOtaActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
   public final int kind;
   public final Object target;

   public DismissHandler(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      Object target = this.target;
      switch(this.kind) {
      case 0:
         // An unregister that throws is ignored so the dismissal still completes.
         try {
            ((ActivityResultLauncher)target).unregister();
         } catch (Exception e) {
         }
         return;
      case 1: {
         boolean showing = DialogUtil.dialogShowing;
         WifiFloatingButton button = (WifiFloatingButton)target;
         // state becomes 1 only when DialogUtil.dialogShowing is false.
         if (!showing) {
            button.state = 1;
         }
         return;
      }
      case 2: {
         WifiCameraView view = ((ViewRef)target).view;
         // Both the shared static flag and this view's dialog reference are reset.
         WifiCameraView.permissionDialogShown = false;
         view.dialog = null;
         return;
      }
      case 3: {
         AudioOtaActivity activity = (AudioOtaActivity)target;
         activity.scanDialog = null;
         activity.deviceListLayout = null;
         activity.scanStatusView = null;
         activity.deviceCountText = null;
         activity.scanningView = null;
         activity.scanFooterView = null;
         activity.emptyView = null;
         return;
      }
      case 4:
         ((VideoView)target).stopPlayback();
         return;
      case 5: {
         CategorySelector selector = (CategorySelector)target;
         // The pending poll callback is removed before the executor is shut down. shutdown lets
         // tasks already submitted finish but accepts no new ones.
         selector.mainHandler.removeCallbacks(selector.pollTask);
         selector.executor.shutdown();
         return;
      }
      default:
         ((ActionRunnable)target).run();
      }

   }
}
