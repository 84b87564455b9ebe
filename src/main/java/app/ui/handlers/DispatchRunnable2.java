/*
 * A Runnable that carries an owner object and three numbers for a task posted for later. Mode 0
 * asks the user to confirm an action on a product link. Any other mode delivers one OTA progress
 * report, with its values clamped. The report goes to the mini-program's scene view and, as an
 * ota_progress event, to its WebView. It is sent only while the reporting finisher is still the
 * activity's current one.
 */
package app.ui.handlers;

import android.webkit.WebView;

import app.account.DialogUtil;
import app.ble.WelcomerFinisher;
import app.ui.AudioSceneView;
import app.util.ConfigStore;
import app.webbridge.JsBridge;

import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import org.json.JSONObject;

/**
 * One runnable for several posted tasks. In mode 0 the fields hold other values: sentBytes is the
 * link id, progress is the action and totalBytes is the extra value.
 * The media3 code that the minified build merged here runs from the library itself.
 */
public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the branch in run. 0 is the product-link path, and every other value treats target
     * as a WelcomerFinisher.
     */
    public final int mode;
    public final Object target;
    public final long sentBytes;
    public final int progress;
    public final long totalBytes;

    /**
     * Always builds a mode 0 task, so the cast in run matches the activity type.
     */
    public DispatchRunnable2(EnterpriseProductLinksActivity enterpriseProductLinksActivity, long linkId, int action, long extra) {
        this.mode = 0;
        this.target = enterpriseProductLinksActivity;
        this.sentBytes = linkId;
        this.progress = action;
        this.totalBytes = extra;
    }

    /**
     * The general constructor. Passing mode 0 here makes run cast owner to
     * EnterpriseProductLinksActivity.
     */
    public DispatchRunnable2(Object owner, int progress, long sentBytes, long totalBytes, int mode) {
        this.mode = mode;
        this.target = owner;
        this.progress = progress;
        this.sentBytes = sentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int unused = EnterpriseProductLinksActivity.isColorAccentRegistered;
                int action = this.progress;
                EnterpriseProductLinksActivity enterpriseProductLinksActivity = (EnterpriseProductLinksActivity) this.target;
                long linkId = this.sentBytes;
                // Action 1 shows a confirm dialog built from string resources, with a
                // ProductLinkDialogListener for the link. Any other action uses the activity's own
                // confirm dialog and passes totalBytes, the extra value, as its third argument.
                if (action == 1) {
                    DialogUtil.showConfirmDialogRes(enterpriseProductLinksActivity, 2131886943, 2131886952, 2131886500, 2131886504, new ProductLinkDialogListener(enterpriseProductLinksActivity, linkId, 1));
                    return;
                } else {
                    enterpriseProductLinksActivity.showConfirmDialog(enterpriseProductLinksActivity.getString(2131886944), enterpriseProductLinksActivity.getString(2131886954), this.totalBytes, enterpriseProductLinksActivity.getString(2131886944), new EnterpriseProductLinkParams(enterpriseProductLinksActivity, linkId, 0));
                    return;
                }
            default:
                WelcomerFinisher welcomerFinisher = (WelcomerFinisher) this.target;
                int rawProgress = this.progress;
                long rawSent = this.sentBytes;
                long rawTotal = this.totalBytes;
                ConfigStore callback = welcomerFinisher.callback;
                // Clamps the values: progress into 0..100 and both byte counts to at least 0. For
                // example, progress 130, sent -5 and total 2048 become 100, 0 and 2048.
                int clampedProgress = Math.max(0, Math.min(100, rawProgress));
                long clampedSent = Math.max(0L, rawSent);
                long clampedTotal = Math.max(0L, rawTotal);
                // Only report progress of the session that is still current.
                if (((MiniProgramActivity) callback.activity).inlineAudioOta == ((WelcomerFinisher[]) callback.finishers)[0]) {
                    AudioSceneView progressView = ((MiniProgramActivity) callback.activity).getController();
                    // The controller may be null. The view update is then skipped, but the web
                    // event is still sent.
                    if (progressView != null) {
                        progressView.updateOtaProgress(clampedProgress, clampedSent, clampedTotal);
                    }
                    if ((WebView) callback.webView != null) {
                        // Any exception while building the JSON or sending the event is caught and
                        // dropped, so a failed web event ends the task quietly.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("progress", clampedProgress);
                            object.put("sentBytes", clampedSent);
                            object.put("totalBytes", clampedTotal);
                            JsBridge.sendOtaEvent((WebView) callback.webView, "ota_progress", object);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
        }
    }
}
