/*
 * Runs one of three mini program screen steps, chosen by action code: show the connect prompt,
 * fetch the profile for the stored session, or detach web views once the device is connected.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MiniProgramActivity;

import app.account.DialogUtil;
import app.account.SessionStore;
import ble.BleManager;
import app.mall.ResultInfo;

public final class MiniProgramTask implements Runnable {
   public final int action;
   public final MiniProgramActivity activity;

    public MiniProgramTask(MiniProgramActivity activity, int action) {
      this.action = action;
        this.activity = activity;
    }

   @Override
   public final void run() {
      MiniProgramActivity outer = activity;
      switch (action) {
         case 0:
            outer.showConnectPrompt();
            return;
         case 1:
            SessionStore session = SessionStore.getInstance(outer);
            ResultInfo profileResult = DialogUtil.fetchProfile(session);
            // The fetched result and session go to a MultiTaskRunnable through runOnUiThread, so
            // they are handled on the UI thread whatever thread ran this task.
            outer.runOnUiThread(new MultiTaskRunnable(outer, profileResult, session, 0));
            return;
         default:
            BleManager bleManager = BleManager.getInstance(outer);
            if (bleManager != null && bleManager.isConnected()) {
               outer.detachWebViews();
            }
      }
   }
}
