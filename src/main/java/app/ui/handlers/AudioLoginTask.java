/*
 * Runs on the audio login screen with the outcome of one request and updates that screen: mode 0
 * handles the send-code reply, and any other mode handles the verify reply. Both branches read the
 * error text from payload as a String and fall back to a string resource when it is null. Both
 * branches also pass the stored text to the d_2 calls, so the start and clear calls always receive
 * the same value.
 */
package app.ui.handlers;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioLoginActivity;

import app.account.ApiResult;
import app.util.ToastHelper;

// Handles the send-code (mode 0) and verify (other modes) responses of the audio login screen.
public final class AudioLoginTask implements Runnable {

    /**
     * 0 selects the send-code branch; every other value selects the verify branch.
     */
    public final int mode;
    public final AudioLoginActivity activity;

    public final ApiResult response;
    /**
     * Passed unchanged to each d_2 call in run.
     */
    public final String text;

    public AudioLoginTask(AudioLoginActivity activity, ApiResult response, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.response = response;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        ApiResult response = this.response;
        AudioLoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = AudioLoginActivity.ZERO_VALUE;
                // On success the screen shows a toast and starts a 60 second countdown. The send
                // button is not touched here; only the failure path below re-enables it.
                if (response.success) {
                    com.bumptech.glide.d_2.startSmsCooldown(activity, text);
                    ToastHelper.showToast(activity, activity.getString(R.string.audio_login_code_sent), 0);
                    activity.startCountdown(60);
                    return;
                }
                activity.sendCodeButton.setEnabled(true);
                // payload is cast to String, so a failed reply must carry its message text there
                // or null; any other type would throw here.
                String str = (String) response.payload;
                if (str == null) {
                    str = activity.getString(R.string.audio_login_send_failed);
                }
                // A failure that isFrequentMessage accepts gets the same d_2 call as a successful
                // send, and the countdown is restarted if needed. The error is shown in either
                // case.
                if (AudioLoginActivity.isFrequentMessage(str)) {
                    com.bumptech.glide.d_2.startSmsCooldown(activity, text);
                    activity.restartCountdownIfNeeded();
                }
                activity.showError(str);
                return;
            default:
                int i2 = AudioLoginActivity.ZERO_VALUE;
                activity.getClass();
                // Success needs both the success flag and a non-null json, so a true flag with no
                // json is handled as a failure. setLoading(false) is called only on this failure
                // path.
                if (!response.success || response.json == null) {
                    activity.setLoading(false);
                    String str2 = (String) response.payload;
                    if (str2 == null) {
                        str2 = activity.getString(R.string.audio_login_verify_failed);
                    }
                    // Only an expiry message clears the SMS cooldown, as success does. Other
                    // errors leave that state untouched.
                    if (AudioLoginActivity.isExpiredMessage(str2)) {
                        com.bumptech.glide.d_2.clearSmsCooldown(activity, text);
                    }
                    activity.showError(str2);
                    return;
                }
                // The cooldown is cleared before onLoginSuccess hands the login ticket to the activity.
                com.bumptech.glide.d_2.clearSmsCooldown(activity, text);
                // Only message is forwarded; json is checked above but never read here.
                activity.onLoginSuccess(response.message);
                return;
        }
    }

}
