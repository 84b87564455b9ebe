package runner;

import android.view.View;

import app.account.ApiResult;
import app.util.ToastHelper;

import com.raldevan.app.ui.AudioOtaActivity;

/**
 * Kind 6: the firmware fetched for the audio OTA screen arrives on the main thread. Its bytes
 * become the screen's firmware, its stage list the files sent with it.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object result;

    public ResultRunnable(Object target, int kind, Object result) {
        this.target = target;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        if (kind != 6) return;
        AudioOtaActivity activity = (AudioOtaActivity) target;
        if (activity.isFinishing()) return;
        ApiResult fetched = (ApiResult) result;
        if (activity.progressContainer != null) activity.progressContainer.setVisibility(View.GONE);
        if (fetched != null && fetched.success && fetched.payload instanceof byte[]) {
            activity.firmwareData = (byte[]) fetched.payload;
            activity.deviceInfo = fetched.json;
            if (fetched.detail instanceof String[]) activity.nameFilters = (String[]) fetched.detail;
            if (activity.sizeText != null) activity.sizeText.setText(AudioOtaActivity.formatSize(activity.firmwareData.length));
            if (activity.versionText != null && activity.params != null && activity.params.firmwareVersion != null) {
                activity.versionText.setText(activity.params.firmwareVersion);
            }
        } else {
            String message = fetched != null && fetched.message != null ? fetched.message : activity.getString(2131886269);
            if (activity.errorText != null) activity.errorText.setText(message);
            ToastHelper.showToast(activity, message, 0);
        }
        activity.updateActionButtonState();
    }
}
