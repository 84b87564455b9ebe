/*
 * Runs one of many deferred actions on an AudioSceneView, chosen by the action code given at
 * construction: codes 0 to 15 each have a branch, and any other code falls to the default, which
 * advances OTA progress. Several branches create further instances of this class. Code 5 resolves
 * the device configuration and posts either a DispatchTask carrying the result or action 6 to the
 * owner's main handler. Codes 8 to 10 start a thread running action 7, and code 12 loads audios
 * with action 15 as its follow-up. Every branch reads or writes the owner's fields directly, so
 * all actions share its state.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import app.core.ParseResult;
import app.device.DeviceHelper;
import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; the value is not range-checked, so an unknown code runs the
     * default branch.
     */
    public final int action;
    public final AudioSceneView owner;

    public ActionRunnable(AudioSceneView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AudioSceneView owner = this.owner;
                owner.pendingTask = null;
                // Clears and rebuilds only when either value is set, so a repeat run after the
                // first skips rebuildViews; pendingTask is cleared every time.
                if (owner.currentIndex != null || owner.limitValue != null) {
                    owner.currentIndex = null;
                    owner.limitValue = null;
                    owner.lastEventTime = 0L;
                    owner.rebuildViews();
                }
                return;
            }
            case 1: {
                AudioSceneView owner = this.owner;
                owner.showToast(owner.getResString(2131888122));
                return;
            }
            case 2: {
                AudioSceneView owner = this.owner;
                // hideHint runs only while auto-reconnect is on and the device is not yet ready.
                if (owner.autoReconnect && !owner.deviceReady) {
                    owner.hideHint(true);
                }
                return;
            }
            case 3:
                AudioSceneView.reconnectDevice(this.owner);
                return;
            case 4: {
                AudioSceneView owner = this.owner;
                owner.updateButtons();
                owner.rebuildViews();
                return;
            }
            case 5: {
                AudioSceneView owner = this.owner;
                Handler handler = owner.mainHandler;
                owner.loadAudios(null);
                String id = DeviceHelper.getAccountId(owner.getContext());
                String key = owner.getDeviceKey();
                // Stops only when the account id is empty and the device key is null or empty. If
                // either one is non-empty the lookup goes on; for example, an empty id with key
                // "abc" proceeds.
                if ((id.isEmpty() ? key != null && !key.isEmpty() : true) == false) {
                    return;
                }
                if (owner.deviceId.isEmpty()) {
                    return;
                }
                // Read before the lookup, so DispatchTask receives the module code as it was when
                // the request began, even if the field changes while resolveDeviceConfig runs.
                int attemptId = owner.moduleCode;
                try {
                    ParseResult result = AudioSceneView.resolveDeviceConfig(owner.deviceId, owner.deviceName, id, key);
                    JSONObject data = (JSONObject) result.data;
                    // A null payload and any thrown exception both fall back to action 6 on the
                    // main handler; result.ok is passed on only when data is present.
                    if (data == null) {
                        handler.post(new ActionRunnable(owner, 6));
                        return;
                    }
                    boolean valid = result.ok;
                    handler.post(new DispatchTask(owner, attemptId, data, valid, 0));
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    handler.post(new ActionRunnable(owner, 6));
                }
                return;
            }
            case 6: {
                AudioSceneView owner = this.owner;
                owner.checkAndStartOta();
                return;
            }
            case 7: {
                AudioSceneView owner = this.owner;
                owner.loadAudios(null);
                return;
            }
            case 8: {
                AudioSceneView owner = this.owner;
                // Actions 8, 9 and 10 each run action 7 on a fresh thread; only action 8 names its
                // thread.
                new Thread(new ActionRunnable(owner, 7), "VoiceModule-mp3").start();
                return;
            }
            case 9: {
                AudioSceneView owner = this.owner;
                new Thread(new ActionRunnable(owner, 7)).start();
                return;
            }
            case 10: {
                AudioSceneView owner = this.owner;
                new Thread(new ActionRunnable(owner, 7)).start();
                return;
            }
            case 11: {
                AudioSceneView owner = this.owner;
                View view = owner.dimLayer;
                // Visibility 0 is View.VISIBLE; the panel shows only when the dim layer exists, is
                // visible and the owner is finished.
                if (view != null && view.getVisibility() == 0 && owner.finished) {
                    owner.showPanel();
                }
                return;
            }
            case 12: {
                AudioSceneView owner = this.owner;
                // Action 15 is passed to loadAudios as its follow-up; when it runs it clears
                // deviceReady and then confirms pending items.
                owner.loadAudios(new ActionRunnable(owner, 15));
                return;
            }
            case 13: {
                AudioSceneView owner = this.owner;
                owner.adjustForKeyboard();
                return;
            }
            case 14: {
                AudioSceneView owner = this.owner;
                owner.resetProgressDisplay();
                return;
            }
            case 15: {
                AudioSceneView owner = this.owner;
                owner.deviceReady = false;
                owner.confirmPendingItems();
                return;
            }
            // Catches every code above 15 as well as any negative code.
            default: {
                AudioSceneView owner = this.owner;
                owner.tickOtaProgress();
                return;
            }
        }
    }
}
