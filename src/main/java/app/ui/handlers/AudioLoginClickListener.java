/*
 * Routes clicks on the audio login screen to AudioLoginActivity. Each listener is built with a
 * fixed action index, and onClick switches on it to do one of these: close the screen, open the
 * region picker, switch mode, open password reset, toggle secret visibility, request a
 * verification code, or submit a login. All state is read from and written to the shared
 * activity's fields (loading, subMode, pending, termsAgreed, the region fields), so listeners
 * created for different controls see each other's changes. A code request disables the send
 * button, then queues its work on the activity's background executor.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.ResetPasswordActivity;

import app.account.PhoneEmailValidator;
import app.device.DrawableIds;
import app.exec.AppHelper;
import app.mall.ActionRunnable;
import app.util.ToastHelper;

import java.util.concurrent.Executor;

// Click handler for AudioLoginActivity; the action index selects which control was clicked.
public final class AudioLoginClickListener implements View.OnClickListener {

    /**
     * Fixed per instance: 0 through 10 pick a case, and any other value falls to the default,
     * which is password login.
     */
    public final int action;
    public final AudioLoginActivity activity;

    public AudioLoginClickListener(AudioLoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AudioLoginActivity loginActivity = activity;
        switch (action) {

            case 0: {
                // While loading is true the tap does nothing; otherwise the screen finishes with
                // result code 0.
                if (!loginActivity.loading) {
                    loginActivity.setResult(0);
                    loginActivity.finish();
                }
                break;
            } case 1: {
                // Clears registerRegionGated before opening the picker with true; case 4 clears
                // the same flag before applySubMode(1).
                loginActivity.registerRegionGated = false;
                loginActivity.openRegionPicker(true);
                break;
            } case 2: {
                // subMode is written before the toggle group is checked; case 3 checks the other
                // button and leaves subMode as it is.
                loginActivity.subMode = 1;
                loginActivity.modeToggleGroup.check(2131296549);
                break;
            } case 3: {
                loginActivity.modeToggleGroup.check(2131296548);
                break;
            } case 4: {
                loginActivity.registerRegionGated = false;
                loginActivity.applySubMode(1);
                break;
            } case 5: {
                // The flag passed is true only while subMode is 2, the same value case 9 treats as
                // registration.
                loginActivity.openRegionPicker(loginActivity.subMode == 2);
                break;
            } case 6: {
                int i = AudioLoginActivity.ZERO_VALUE;
                loginActivity.openRegionPicker(false);
                break;
            } case 7: {
                // Passes on what the user already typed, plus the country code and the
                // phoneAllowed flag; the two strings are added only when non-empty, while
                // phone_allowed is always sent.
                String account = AudioLoginActivity.getTextValue(loginActivity.registerPhoneEditText);
                String region = loginActivity.countryCode;
                boolean hinted = loginActivity.phoneAllowed;
                Intent intent = new Intent(loginActivity, ResetPasswordActivity.class);
                if (!TextUtils.isEmpty(account)) {
                    intent.putExtra("prefill_account", account);
                }
                if (!TextUtils.isEmpty(region)) {
                    intent.putExtra("country_code", region);
                }
                intent.putExtra("phone_allowed", hinted);
                loginActivity.startActivity(intent);
                break;
            } case 8: {
                // Flips pending, then takes both the input type and the eye icon from the new
                // value, so the field and the icon change together.
                loginActivity.pending = !loginActivity.pending;
                loginActivity.secretEditText.setInputType(loginActivity.pending ? 145 : 129);
                loginActivity.clearButton.setImageResource(loginActivity.pending ? DrawableIds.ic_visibility_on : DrawableIds.ic_visibility_off);
                AppCompatEditText et = loginActivity.secretEditText;
                // Moves the cursor to the end of the text after the input type changes.
                et.setSelection(et.length());
                break;
            } case 9: {
                // Until the terms are agreed, the policy checkbox shakes and no code is requested.
                if (!loginActivity.termsAgreed) {
                    loginActivity.shakeCheckBox(loginActivity.policyCheckBox);
                    break;
                }
                int loginType = loginActivity.getLoginType();
                Executor executor = loginActivity.backgroundExecutor;
                // getLoginType 2 takes the email path and 1 the phone path; any other value only
                // shows the activity's error message.
                if (loginType == 2) {
                    String email = PhoneEmailValidator.normalizeEmail(AudioLoginActivity.getTextValue(loginActivity.phoneEditText));
                    // If normalizeEmail returns null, a toast is shown and nothing is sent.
                    if (email == null) {
                        ToastHelper.show(loginActivity, loginActivity.getString(2131886222), 0);
                        break;
                    } else {
                        String region = loginActivity.getRegionCode();
                        // A positive cooldown for this region and address starts the countdown
                        // instead of a new request; the cooldown is computed twice, once to test
                        // it and once to pass it on.
                        if (AppHelper.getEmailCooldownSeconds(loginActivity, region, email) > 0) {
                            loginActivity.startCountdown(AppHelper.getEmailCooldownSeconds(loginActivity, region, email));
                            break;
                        } else {
                            // The purpose is register when subMode is 2 and login otherwise; for
                            // example, subMode 1 sends login.
                            String purpose = loginActivity.subMode == 2 ? "register" : "login";
                            // The button is disabled before the task is queued, so a second tap on
                            // it cannot queue a duplicate request.
                            loginActivity.sendCodeButton.setEnabled(false);
                            executor.execute(new AudioLoginTask2(loginActivity, email, region, purpose, 3));
                            break;
                        }
                    }
                } else if (loginType != 1) {
                    ToastHelper.show(loginActivity, loginActivity.getString(loginActivity.getErrorMessageRes()), 0);
                    break;
                } else {
                    String phone = PhoneEmailValidator.normalizePhone(AudioLoginActivity.getTextValue(loginActivity.phoneEditText));
                    if (phone == null) {
                        ToastHelper.show(loginActivity, loginActivity.getString(loginActivity.getErrorMessageRes()), 0);
                        break;
                    } else if (com.bumptech.glide.d_2.smsCooldownSeconds(loginActivity, phone) > 0) {
                        loginActivity.startCountdown(com.bumptech.glide.d_2.smsCooldownSeconds(loginActivity, phone));
                        break;
                    } else {
                        String purpose2 = loginActivity.subMode == 2 ? "register" : "login";
                        loginActivity.sendCodeButton.setEnabled(false);
                        executor.execute(new ActionRunnable((Object) loginActivity, phone, (Object) purpose2, 17));
                        break;
                    }
                }
            } case 10: {
                int i2 = AudioLoginActivity.ZERO_VALUE;
                // Every branch of case 9 ends in break, so the code request never falls through to
                // this login submit.
                loginActivity.submitLogin();
                break;
            } default: {
                int i3 = AudioLoginActivity.ZERO_VALUE;
                // Any index not listed above, 11 for example, submits the password login.
                loginActivity.submitPasswordLogin();
                break;
            }
        }
    }
}
