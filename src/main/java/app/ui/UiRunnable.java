/*
 * Delivers one of three UI outcomes chosen by kind, with the two booleans meaning different things
 * per branch: recording and delay for the record controls, flags passed straight to a
 * UiRefreshTask for the enterprise form, success and toast suppression for the header crop.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.handlers.UiRefreshTask;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.ProfileHeaderCropActivity;

import org.json.JSONObject;

public final class UiRunnable implements Runnable {
    public final Object target;
    public final boolean active;
    public final boolean delayed;
    public final int kind;

    /* Creates a UI-result runnable with the callback target and flags. */
    public UiRunnable(Object target, boolean active, boolean delayed, int kind) {
        this.kind = kind;
        this.target = target;
        this.active = active;
        this.delayed = delayed;
    }

    /* Updates the recording views, loads the enterprise application, or finishes the header crop. */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final WifiTransCallback callback = (WifiTransCallback) target;
                final boolean recording = active;
                final boolean needsDelay = delayed;
                // Nothing changes once the callback is no longer attached to its view.
                if (!callback.view.callbackAttached) {
                    break;
                }
                if (callback.view.camera != null) {
                    // Button text follows recording: the stop label while recording, the start
                    // label otherwise.
                    callback.view.camera.setText(recording
                            ? callback.view.getContext().getString(
                            R.string.btn_record_stop)
                            : callback.view.getContext().getString(
                                    R.string.btn_record_start));
                }
                if (callback.view.timerText != null) {
                    if (recording) {
                        callback.view.timerText.setVisibility(View.VISIBLE);
                    } else {
                        // Stopping resets the timer to 00:00 and hides it; starting only shows it.
                        callback.view.timerText.setText("00:00");
                        callback.view.timerText.setVisibility(View.GONE);
                    }
                }
                // Only a stop with the delay flag schedules DeferredAction kind 1 after 900 ms.
                if (needsDelay && !recording) {
                    callback.view.postDelayed(
                            new DeferredAction(callback, 1),900);
                }
                break;
            case 1:
                final EnterpriseApplyActivity finalTips = (EnterpriseApplyActivity) target;
                // The request is made inside run() itself, and its result, with both flags
                // unchanged, is handed to UiRefreshTask on the UI thread.
                ApiResult apiResult = MallApi.postForObject("/mall/mini/enterprise/apply/get",
                        SessionTokenCache.getSessionToken(finalTips), "加载失败", new JSONObject());
                finalTips.runOnUiThread(new UiRefreshTask(finalTips, active, apiResult, delayed));
                break;
            default:
                final ProfileHeaderCropActivity activity = (ProfileHeaderCropActivity) target;
                // Cleared before either outcome is handled.
                activity.isProcessing.set(false);
                if (active) {
                    // A set delayed flag suppresses only the success toast; the result is still
                    // RESULT_OK and the activity finishes.
                    if (!delayed) {
                        ToastHelper.showToast(activity,
                                activity.getString(R.string.profile_header_updated), 0);
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // On failure the activity stays open after the toast.
                    ToastHelper.showToast(activity,
                            activity.getString(R.string.profile_header_update_failed), 0);
                }
                break;
        }

    }
}
