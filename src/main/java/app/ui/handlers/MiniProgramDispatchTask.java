/*
 * Connection steps for the mini program screen, each carrying the page id, URL and title it was
 * created with. Actions 0 and 1 first check that pageId still equals the activity's
 * sessionCounter, so a task queued for an older session does nothing. Both also skip their work
 * while an inline audio OTA is present. Action 0 connects through BleManager unless already
 * connected. Action 1 is a retry that acts only while deviceConnecting is set.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MiniProgramActivity;

import ble.BleManager;

public final class MiniProgramDispatchTask implements Runnable {
   public final int action;
   public final MiniProgramActivity activity;
   public final int pageId;
   public final String pageUrl;
   public final String pageTitle;

    public MiniProgramDispatchTask(MiniProgramActivity activity, int pageId, String pageUrl, String pageTitle, int action) {
      this.action = action;
        this.activity = activity;
        this.pageId = pageId;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
    }

   @Override
   public final void run() {
      MiniProgramActivity outer = activity;
      switch (action) {
         case 0: {
            if (pageId != outer.sessionCounter) {
               return;
            }
            if (outer.inlineAudioOta != null) {
               return;
            }
            BleManager bleManager = BleManager.getInstance(outer);
            if (bleManager == null) {
               return;
            }
            boolean connected = bleManager.isConnected();
            // An existing connection ends the connecting state and detaches the web views instead
            // of connecting again.
            if (connected) {
               outer.deviceConnecting = false;
               outer.detachWebViews();
               return;
            }
            bleManager.autoReconnect = true;
            bleManager.connect(pageUrl, pageTitle);
            return;
         }
         case 1: {
            if (pageId != outer.sessionCounter) {
               return;
            }
            boolean isConnecting = outer.deviceConnecting;
            if (!isConnecting) {
               return;
            }
            if (outer.inlineAudioOta != null) {
               return;
            }
            BleManager bleManager = BleManager.getInstance(outer);
            if (bleManager == null) {
               return;
            }
            boolean isConnected = bleManager.isConnected();
            if (isConnected) {
               outer.deviceConnecting = false;
               outer.detachWebViews();
               return;
            }
            int connState = bleManager.connectionState;
            boolean needsDisconnect = true;
            // Only connection states 2 and 6 lead to a disconnect and GATT close before
            // reconnecting; any other state reconnects directly.
            if (connState != 2 && connState != 6) {
               needsDisconnect = false;
            }
            if (needsDisconnect) {
               try {
                  bleManager.disconnect();
                  bleManager.closeGatt();
               }
               catch (Exception ignored) {
                  // a failed teardown does not stop the reconnect
               }
            }
            bleManager.autoReconnect = true;
            bleManager.connect(pageUrl, pageTitle);
            return;
         }
         case 2:
            // Action 2 and any other code take the same path, passing this task's page id so
            // retryConnect gets the session the task was made for.
            outer.retryConnect(pageId, pageUrl, pageTitle);
            return;
         default:
            outer.retryConnect(pageId, pageUrl, pageTitle);
      }
   }
}
