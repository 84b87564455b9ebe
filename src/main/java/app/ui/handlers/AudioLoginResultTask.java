/*
 * Runs on the login screen once an API call returns, handling a login result when action is 0 and
 * a verification-code request result for any other action. On success it records the phone and
 * code through AppHelper, then either calls onLoginSuccess or starts a 60-second countdown. On
 * failure it shows the result's payload text, or a fallback resource string when that is null.
 */
package app.ui.handlers;

import android.os.Handler;
import android.widget.TextView;

import app.account.ApiResult;
import app.exec.AppHelper;
import app.util.ToastHelper;

import com.raldevan.app.ui.AudioLoginActivity;

public final class AudioLoginResultTask implements Runnable {

	@Override
	public final void run() {
		switch(this.action) {
			case 0: {
				final int r = AudioLoginActivity.ZERO_VALUE;
				this.activity.getClass();
				// Login counts as successful only when the result also carries a non-null message;
				// a success with a null message falls through to the error path below.
				if (this.result.success) {
					String message = this.result.message;
					if (message != null) {
						AppHelper.saveLogin(this.activity, this.phone, this.smsCode);
						this.activity.onLoginSuccess(message);
						break;
					}
				}
				this.activity.setLoading(false);
				String message = (String) this.result.payload;
				if (message == null) {
					message = this.activity.getString(2131886231);
				}
				// Even on failure, a message that isExpiredMessage recognises still saves the
				// phone and code before the error is shown.
				if (AudioLoginActivity.isExpiredMessage(message)) {
					AppHelper.saveLogin(this.activity, this.phone, this.smsCode);
				}
				this.activity.showError(message);
				break;
			}
			default: {
				final int r = AudioLoginActivity.ZERO_VALUE;
				if (this.result.success) {
					AppHelper.saveCodeRequest(this.activity, this.phone, this.smsCode);
					String message = (String) this.result.detail;
					// A non-empty detail is put into the code field and also passed as the format
					// argument of the toast text.
					if (message == null || message.isEmpty()) {
						final Handler mainHandler = ToastHelper.mainHandler;
						ToastHelper.showToast(this.activity, this.activity.getString(2131886201), 0);
					} else {
						final TextView verifyCodeEditText = this.activity.verifyCodeEditText;
						if (verifyCodeEditText != null) {
							verifyCodeEditText.setText(message);
						}
						ToastHelper.showToast(this.activity, this.activity.getString(2131886200, message), 0);
					}
					this.activity.startCountdown(60);
				} else {
					this.activity.sendCodeButton.setEnabled(true);
					String message = (String) this.result.payload;
					if (message == null) {
						message = this.activity.getString(2131886326);
					}
					// A message that isFrequentMessage recognises records the request and restarts
					// the countdown, with the send button already re-enabled above.
					if (AudioLoginActivity.isFrequentMessage(message)) {
						AppHelper.saveCodeRequest(this.activity, this.phone, this.smsCode);
						this.activity.restartCountdownIfNeeded();
					}
					this.activity.showError(message);
				}
				break;
			}
		}
	}

	public final AudioLoginActivity activity;

	public final ApiResult result;

	public final String phone;

	public final String smsCode;

	public final int action;

	public AudioLoginResultTask(final AudioLoginActivity activity, final ApiResult result, final String phone, final String smsCode, final int action) {
		this.action = action;
		this.activity = activity;
		this.result = result;
		this.phone = phone;
		this.smsCode = smsCode;
	}

}
