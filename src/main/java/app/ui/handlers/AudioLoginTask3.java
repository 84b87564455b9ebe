/*
 * Runnable that performs one of three login steps for AudioLoginActivity, chosen by the action
 * code fixed at construction.
 */
package app.ui.handlers;

import com.raldevan.app.ui.AudioLoginActivity;

import app.api.ApiClient;
import app.mall.QrEncoder;
import app.runner.ActivityCallback;

public final class AudioLoginTask3 implements Runnable {
    public final AudioLoginActivity activity;

    public final int action;

    public AudioLoginTask3(AudioLoginActivity audioLoginActivity, int action) {
        this.action = action;
        this.activity = audioLoginActivity;
    }

    @Override
    public final void run() {
        AudioLoginActivity audioLoginActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = AudioLoginActivity.ZERO_VALUE;
                QrEncoder qrEncoder = ApiClient.loadQrEncoder();
                // The encoder is fetched on the current thread, and only the hand-off to
                // ActivityCallback with code 4 is posted to the UI thread, so the activity is
                // updated there.
                audioLoginActivity.runOnUiThread(new ActivityCallback(audioLoginActivity, 4, qrEncoder));
                return;
            case 1:
                int i2 = AudioLoginActivity.ZERO_VALUE;
                audioLoginActivity.submitPasswordLogin();
                return;
            // Any code other than 0 or 1, not just 2, ends up in submitLogin.
            default:
                int i3 = AudioLoginActivity.ZERO_VALUE;
                audioLoginActivity.submitLogin();
                return;
        }
    }
}
