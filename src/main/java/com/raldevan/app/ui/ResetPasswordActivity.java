/*
 * Drives a forgot-password form with an account that is either a phone number or an email, a
 * verification code, and a new password entered twice. onCreate reads country_code, phone_allowed
 * and an optional prefilled account from the intent and decides whether phone accounts are
 * offered. It also wires the back, send-code and reset buttons and two visibility toggles.
 * submitReset checks each field in a fixed order and stops at the first failure with a toast. If
 * all checks pass, it disables the reset button and queues a UiTask on the single worker thread,
 * while onDestroy cancels any countdown and stops that thread.
 */
package com.raldevan.app.ui;


import app.ui.ButtonCountdownTimer;

import app.runner.UiTaskRunnable;

import app.ui.handlers.PaddingInsetsListener;
import app.ui.handlers.PasswordVisibilityToggle;
import app.ui.handlers.ResetPasswordClickListener;
import app.ui.handlers.UiTask;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import app.account.PhoneEmailValidator;

import app.device.DrawableIds;

import app.deeplink.DeepLinkUtils;

import app.api.ApiClient;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Accepts 6 to 20 characters with at least one lower-case letter, one upper-case letter and
     * one digit. "Abc123" passes, while "abc123" fails because it has no upper-case letter.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{6,20}$");
    public AppCompatEditText accountInput, codeInput, passwordInput, confirmInput;
    public ImageView iconView;
    public MaterialButton sendCodeButton, resetButton;
    public ButtonCountdownTimer countDownTimer;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Falls back to "CN" whenever the intent gives no country or an empty one.
     */
    public String countryCode = "CN";
    /**
     * Decides whether a phone number is accepted as the account; false limits the form to email.
     */
    public boolean phoneAllowed = true;

    /**
     * Null editor text reads as "", so callers can test isEmpty without a null check.
     */
    public static String getTrimmedText(AppCompatEditText appCompatEditText) {
        CharSequence text = appCompatEditText.getText();
        return text != null ? text.toString().trim() : "";
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to ApiClient.handleTouchOutside first and is then dispatched as usual,
        // so the return value is still the one from normal dispatch.
        ApiClient.handleTouchOutside(this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String stringExtra;
        super.onCreate(bundle);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), 0);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(R.layout.layout_forgot_password);
        String stringExtra2 = getIntent().getStringExtra("country_code");
        this.countryCode = stringExtra2;
        if (TextUtils.isEmpty(stringExtra2)) {
            this.countryCode = "CN";
        }
        // When the intent does not set phone_allowed, phones are allowed only for a CN country,
        // compared ignoring case, so "us" gives email only.
        this.phoneAllowed = getIntent().getBooleanExtra("phone_allowed", "CN".equalsIgnoreCase(this.countryCode));
        View rootView = findViewById(R.id.root_layout_forgot_password);
        PaddingInsetsListener paddingInsetsListener = new PaddingInsetsListener(this, 0);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, paddingInsetsListener);
        ViewCompat.setOnApplyWindowInsetsListener((NestedScrollView) findViewById(R.id.scroll_forgot_form), new PaddingInsetsListener(this, 1));
        ((ImageButton) findViewById(R.id.btn_forgot_back)).setOnClickListener(new ResetPasswordClickListener(this, 0));
        this.accountInput = (AppCompatEditText) findViewById(R.id.et_forgot_account);
        this.codeInput = (AppCompatEditText) findViewById(R.id.et_forgot_code);
        this.passwordInput = (AppCompatEditText) findViewById(R.id.et_forgot_password);
        this.confirmInput = (AppCompatEditText) findViewById(R.id.et_forgot_confirm);
        this.iconView = (ImageView) findViewById(R.id.iv_forgot_icon);
        this.sendCodeButton = (MaterialButton) findViewById(R.id.btn_forgot_send);
        this.resetButton = (MaterialButton) findViewById(R.id.btn_forgot_reset);
        // Both branches set the same input type; only the hint and the leading icon differ between
        // phone mode and email mode.
        if (this.phoneAllowed) {
            this.accountInput.setHint(R.string.forgot_password_phone_hint);
            this.accountInput.setInputType(33);
            this.iconView.setImageResource(DrawableIds.ic_auth_phone_outline);
        } else {
            this.accountInput.setHint(R.string.forgot_password_email_hint);
            this.accountInput.setInputType(33);
            this.iconView.setImageResource(DrawableIds.ic_auth_email_outline);
        }
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) findViewById(R.id.ib_forgot_password_toggle);
        AppCompatEditText appCompatEditText = this.passwordInput;
        // Each toggle gets its own one-element array as mutable visibility state, so the password
        // field and the confirm field switch independently.
        boolean[] zArr = {false};
        appCompatImageButton.setOnClickListener(new PasswordVisibilityToggle(zArr, appCompatEditText, appCompatImageButton, 1));
        AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) findViewById(R.id.ib_forgot_confirm_toggle);
        AppCompatEditText appCompatEditText2 = this.confirmInput;
        boolean[] zArr2 = {false};
        appCompatImageButton2.setOnClickListener(new PasswordVisibilityToggle(zArr2, appCompatEditText2, appCompatImageButton2, 1));
        this.sendCodeButton.setOnClickListener(new ResetPasswordClickListener(this, 1));
        this.resetButton.setOnClickListener(new ResetPasswordClickListener(this, 2));
        // Editor actions are chained in form order: account, then code, then password, then
        // confirm. The confirm field is last and is given no next field.
        ApiClient.linkImeActions(this.accountInput, this.codeInput, new UiTaskRunnable(25, this));
        ApiClient.linkImeActions(this.codeInput, this.passwordInput, new UiTaskRunnable(25, this));
        ApiClient.linkImeActions(this.passwordInput, this.confirmInput, new UiTaskRunnable(25, this));
        ApiClient.linkImeActions(this.confirmInput, null, new UiTaskRunnable(25, this));
        // prefill_account takes precedence over prefill_phone; if neither is set, the account
        // field stays empty.
        String stringExtra3 = getIntent().getStringExtra("prefill_account");
        if (TextUtils.isEmpty(stringExtra3)) {
            stringExtra3 = getIntent().getStringExtra("prefill_phone");
        }
        if (TextUtils.isEmpty(stringExtra3)) {
            return;
        }
        // A value detected as type 1 is filled in only when phones are allowed and the number
        // normalizes. Type 2 is filled in only when it normalizes as an email. Any other type, or
        // a null from normalizing, leaves the field blank.
        int detectType = PhoneEmailValidator.detectType(stringExtra3);
        if (detectType != 1) {
            if (detectType != 2 || (stringExtra = PhoneEmailValidator.normalizeEmail(stringExtra3)) == null) {
                return;
            }
        } else if (!this.phoneAllowed || (stringExtra = PhoneEmailValidator.normalizePhone(stringExtra3)) == null) {
            return;
        }
        this.accountInput.setText(stringExtra);
    }

    @Override
    public final void onDestroy() {
        // The timer is cancelled so it stops firing on a destroyed screen, then cleared so later
        // checks find none.
        ButtonCountdownTimer buttonCountdownTimer = this.countDownTimer;
        if (buttonCountdownTimer != null) {
            buttonCountdownTimer.cancel();
            this.countDownTimer = null;
        }
        // shutdownNow drops any queued task and interrupts one that is running, before the
        // activity is torn down.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    public final void submitReset() {
        String trimmedText = getTrimmedText(this.accountInput);
        String trimmedText2 = getTrimmedText(this.codeInput);
        String trimmedText3 = getTrimmedText(this.passwordInput);
        String trimmedText4 = getTrimmedText(this.confirmInput);
        // All four fields are trimmed, so surrounding spaces never count toward the password
        // length or the confirm comparison.
        int detectType = PhoneEmailValidator.detectType(trimmedText);
        // Type 3, and a phone number when phones are not allowed, are both mapped to 4 so the
        // branch below rejects them with the account message.
        if (detectType == 3 || (!this.phoneAllowed && detectType == 1)) {
            detectType = 4;
        }
        if (detectType == 4 || (detectType == 1 && !this.phoneAllowed)) {
            ToastHelper.show(this, getString(R.string.forgot_password_validation_account), 0);
            return;
        }
        // The code is only checked for being empty; any non-empty code is passed on.
        if (trimmedText2.isEmpty()) {
            ToastHelper.show(this, getString(R.string.forgot_password_validation_code), 0);
            return;
        }
        if (trimmedText3.isEmpty()) {
            ToastHelper.show(this, getString(R.string.forgot_password_validation_password_required), 0);
            return;
        }
        // A password that breaks the rule ends the method through the else branch, just as the
        // other checks end it through return.
        if (!PASSWORD_PATTERN.matcher(trimmedText3).matches()) {
            ToastHelper.show(this, getString(R.string.forgot_password_validation_password_rule), 0);
        } else {
            if (!trimmedText3.equals(trimmedText4)) {
                ToastHelper.show(this, getString(R.string.forgot_password_validation_confirm), 0);
                return;
            }
            // The button is disabled before the task is queued, so further taps are ignored until
            // it is enabled again. The detected account type is passed to the task along with the
            // three values.
            this.resetButton.setEnabled(false);
            this.executor.execute(new UiTask(this, detectType, trimmedText, trimmedText2, trimmedText3));
        }
    }
}
