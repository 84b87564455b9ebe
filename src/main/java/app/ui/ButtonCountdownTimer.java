/*
 * Drives countdown display for a camera progress ring and for several code-sending or next
 * buttons, choosing the host class and the behaviour by the kind set in the constructor. The
 * camera constructor fixes kind 0, with a 1.2 second run ticking every 20 ms. The BaseActivity
 * constructors tick once a second, either for 60 seconds or for a given length. Each tick rewrites
 * the ring or button text, and onFinish re-enables the button and restores its text; kinds 2, 3
 * and the default also clear the host's timer field. The host must be the class that its kind
 * expects, because each branch casts it.
 */
package app.ui;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.base.BaseActivity;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.ResetPasswordActivity;

public final class ButtonCountdownTimer extends CountDownTimer {
    public final int kind;
    /**
     * Both View and Activity implement KeyEvent.Callback, so this one field can hold either kind
     * of host.
     */
    public final KeyEvent.Callback host;

    public ButtonCountdownTimer(WifiCameraView host) {
        super(1200L, 20L);
        this.kind = 0;
        this.host = host;
    }

    public ButtonCountdownTimer(BaseActivity host, long millisInFuture, int kind) {
        super(millisInFuture, 1000L);
        this.kind = kind;
        this.host = host;
    }

    public ButtonCountdownTimer(BaseActivity host, int kind) {
        super(60000L, 1000L);
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0: {
                WifiCameraView host = (WifiCameraView) this.host;
                String text = host.getProgressText(100);
                // Finishing forces progress 0 and the text for 100, even when the last tick
                // stopped short of that.
                host.progressView.progress = 0;
                host.progressView.text = text;
                Log.e(host.progressView.tag, "startCircleProgressView=setProgressAndText");
                host.progressView.postInvalidate();
                return;
            }
            case 1: {
                AccountDeletionVerifyActivity host = (AccountDeletionVerifyActivity) this.host;
                host.sendCodeButton.setEnabled(true);
                host.sendCodeButton.setText(2131886325);
                return;
            }
            case 2: {
                AudioLoginActivity host = (AudioLoginActivity) this.host;
                // Kinds 2, 3 and the default drop the host's timer reference when the countdown
                // ends; kind 1 only resets the button.
                host.codeTimer = null;
                host.sendCodeButton.setEnabled(true);
                host.sendCodeButton.setText(2131886325);
                return;
            }
            case 3: {
                ChangePasswordActivity host = (ChangePasswordActivity) this.host;
                host.countDownTimer = null;
                host.sendCodeButton.setEnabled(true);
                host.sendCodeButton.setText(2131886325);
                return;
            }
            case 4: {
                EnterpriseApplyActivity host = (EnterpriseApplyActivity) this.host;
                View nextButton = host.nextButton;
                // Kind 4 tolerates a missing nextButton here and in onTick.
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                    host.nextButton.setText(2131886809);
                }
                return;
            }
            default: {
                // Any kind above 4 is treated as a ResetPasswordActivity host.
                ResetPasswordActivity host = (ResetPasswordActivity) this.host;
                host.countDownTimer = null;
                host.sendCodeButton.setEnabled(true);
                host.sendCodeButton.setText(2131886325);
                return;
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.kind) {
            case 0: {
                // Counts from 100 down to 0 as time runs out. With 900 ms left, 300 ms have
                // passed, 300*100/1200 = 25, so progress is 75 and the text is built from 25. The
                // min(100) cap stops progress from going below 0.
                int currentProgress = 100 - (int) Math.min(100L, ((1200L - millisUntilFinished) * 100L) / 1200L);
                WifiCameraView host = (WifiCameraView) this.host;
                String text = host.getProgressText(100 - currentProgress);
                host.progressView.progress = currentProgress;
                host.progressView.text = text;
                Log.e(host.progressView.tag, "startCircleProgressView=setProgressAndText");
                host.progressView.postInvalidate();
                return;
            }
            case 1: {
                AccountDeletionVerifyActivity host = (AccountDeletionVerifyActivity) this.host;
                // Kinds round the seconds differently. With 59 500 ms left, kind 1 truncates to
                // 59, kinds 2 and 4 round up to 60, and kind 3 and the default truncate, as a
                // long, to 59.
                host.sendCodeButton.setText(host.getString(2131886323, (int) (millisUntilFinished / 1000L)));
                return;
            }
            case 2: {
                AudioLoginActivity host = (AudioLoginActivity) this.host;
                // Adding 999 before dividing rounds up, and max(1) keeps the label from reading 0
                // on the last tick.
                host.sendCodeButton.setText(host.getString(2131886323, Math.max(1L, (millisUntilFinished + 999L) / 1000L)));
                return;
            }
            case 3: {
                ChangePasswordActivity host = (ChangePasswordActivity) this.host;
                host.sendCodeButton.setText(host.getString(2131886323, millisUntilFinished / 1000L));
                return;
            }
            case 4: {
                EnterpriseApplyActivity host = (EnterpriseApplyActivity) this.host;
                View nextButton = host.nextButton;
                if (nextButton != null) {
                    // The button is disabled again on every tick, so it stays off for the whole
                    // countdown until onFinish enables it.
                    nextButton.setEnabled(false);
                    host.nextButton.setText(host.getString(2131886744, (int) Math.ceil(millisUntilFinished / 1000.0)));
                }
                return;
            }
            default: {
                ResetPasswordActivity host = (ResetPasswordActivity) this.host;
                host.sendCodeButton.setText(host.getString(2131886323, millisUntilFinished / 1000L));
                return;
            }
        }
    }
}
