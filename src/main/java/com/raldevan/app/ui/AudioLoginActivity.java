/*
 * Runs a sign-in screen with two layouts, chosen by the shared loginMode and subMode fields. Mode
 * 1 enables passwordLoginButton once registerPhoneEditText and secretEditText both have text, and
 * submitPasswordLogin sends those two values. Mode 2 has a login sub-mode (1) and a register
 * sub-mode (2). There, phoneEditText plus a 6-digit verifyCodeEditText go through submitLogin, and
 * send-code cooldowns are kept by codeTimer. The indexed listener, callback and task classes each
 * receive this activity and call back into its public methods and fields. Login work runs on one
 * single-thread executor while setLoading locks the form, and the static helpers copy user and
 * profile JSON within SessionStore after a login.
 */
package com.raldevan.app.ui;

import app.ui.ActionDialogClickListener;
import app.ui.ButtonCountdownTimer;
import app.ui.InputTextWatcher;

import app.mall.ApiResult;
import app.mall.BackgroundTask2;
import app.mall.DeferredTask;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.mall.ViewTextWatcher;

import app.mall.AppExecutors;
import app.exec.AppHelper;

import app.ui.handlers.AgreementSpan;
import app.ui.handlers.AudioLoginCallback;
import app.ui.handlers.AudioLoginCheckedListener;
import app.ui.handlers.AudioLoginClickListener;
import app.ui.handlers.AudioLoginOptionListener;
import app.ui.handlers.AudioLoginTask2;
import app.ui.handlers.AudioLoginTask3;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.CheckBoxShakeTask;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import app.runner.StringUtils;

import app.account.DialogUtil;
import app.account.PhoneEmailValidator;
import app.account.SessionStore;

import app.core.AppUtils;

import app.device.DrawableIds;

import app.deeplink.DeepLinkUtils;

import colors.ColorResolver;



import app.api.ApiClient;


import app.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.checkbox.MaterialCheckBox;

import com.raldevan.app.R;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AudioLoginActivity
        extends BaseActivity {
    public static final int ZERO_VALUE;

    /**
     * One agreement flag that backs both check boxes. syncCheckBoxes mirrors it into them,
     * onSaveInstanceState keeps it, and both submit methods stop and shake a box while it is
     * false.
     */
    public boolean termsAgreed;
    /**
     * Set only through setLoading. While true, updateButtonStates disables both action buttons,
     * setLoading keeps the send-code button off, and openRegionPicker ignores calls.
     */
    public boolean loading;
    public boolean pending;
    /**
     * Raised only while syncCheckBoxes is calling setChecked, so code reached through the
     * check-change listeners can tell those writes apart from user taps.
     */
    public boolean syncingCheckBoxes;

    /**
     * Takes the values 1 and 2 in the shown code. The later parts of applySubMode,
     * updatePhoneHint, updateModeViews and restartCountdownIfNeeded run only when it is 2.
     */
    public int loginMode = 1;
    /**
     * Sub-mode of mode 2: 1 selects the login panel text and 2 the register text. When
     * phoneAllowed is false, sub-mode 2 also limits the login field to email addresses (see
     * getLoginType).
     */
    public int subMode = 1;
    /**
     * May hold any case and surrounding spaces. getRegionCode trims and upper-cases it before it
     * goes out with an email login, and updateRegionText derives the shown name from it.
     */
    public String countryCode = "CN";
    public String regionName = "";
    /**
     * On a fresh start this is true only when countryCode equals "CN", ignoring case. After
     * recreation it comes from the saved bundle instead. It selects input hints and the email-only
     * rule.
     */
    public boolean phoneAllowed = true;
    public boolean registerRegionGated;
    public boolean forRegister;
    /**
     * Read from the launch intent in onCreate. When true, onLoginSuccess returns RESULT_OK with
     * token and phone extras instead of opening the web screen.
     */
    public boolean returnPreviousOnSuccess;
    /**
     * Non-null while a send-code countdown runs. setLoading(false) re-enables the send button only
     * when this is null, so ending a request does not cut a cooldown short.
     */
    public ButtonCountdownTimer codeTimer;

    public TextView codeLoginTab;
    public TextView passwordLoginTab;
    public TextView registerTab;
    public TextView regionPickerAltText;
    public TextView forgotPasswordText;
    public TextView regionLabel;
    public TextView regionLabelAlt;
    public TextView loginHintText;
    public TextView loginActionText;
    public TextView registerActionText;
    public TextView registerTip;
    public View switchTabView;
    public View extraLinkView;
    public View hintPanelView;
    public TextView switchModeText;
    public TextView termsTextView;
    public TextView privacyTextView;
    public MaterialCheckBox policyCheckBox;
    public MaterialCheckBox termsCheckBox;
    public ImageButton clearButton;
    public AppCompatEditText phoneEditText;
    public AppCompatEditText verifyCodeEditText;
    public AppCompatEditText registerPhoneEditText;
    public AppCompatEditText secretEditText;
    public MaterialButton sendCodeButton;
    public MaterialButton loginButton;
    public MaterialButton passwordLoginButton;
    public View loadingOverlay;
    public ImageButton backButton;
    public MaterialButtonToggleGroup modeToggleGroup;
    public View headerView;
    public View tipView;
    public View smsModeView;
    public View extraView;
    public View passwordModeView;
    public View loginPanel;
    public View registerPanel;
    public View agreementPanel;
    public LinearLayout phoneLoginLayout;
    public LinearLayout registerLayout;
    public LinearLayout bottomLayout;
    public LinearLayout thirdPartyLayout;

    /**
     * Single-threaded, so the session task queued in onCreate finishes before any login task
     * queued later. It is shut down in onDestroy.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Registered in onCreate, before the activity is started, as the Activity Result API requires.
     * Used only by openRegionPicker.
     */
    public ActivityResultLauncher regionPickerLauncher;

    static {
        ZERO_VALUE = 0;
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is first handed to ApiClient.handleOutsideTouch. Its result is ignored, so
        // the event still takes the normal dispatch path below.
        ApiClient.handleOutsideTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read before any view work so onLoginSuccess can later choose between returning a result
        // and opening the web screen. createStartIntent sets this extra to true.
        returnPreviousOnSuccess = getIntent().getBooleanExtra("return_previous_on_success", false);
        // The window draws behind the status and navigation bars with dark bar icons. Header and
        // back-button padding therefore come from the inset listeners registered below.
        DeepLinkUtils.setDecorFitsSystemWindows(getWindow(), false);
        AudioAppUtils.setBarColor(getWindow(), 0);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(true);
        insetsController.setAppearanceLightNavigationBars(true);
        setContentView(R.layout.activity_login);
        // Callback index 0 receives the region picker's result. Registering after setContentView
        // is still within onCreate, which satisfies the lifecycle rule.
        this.regionPickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AudioLoginCallback(this, 0));
        this.headerView = this.findViewById(R.id.header);
        this.tipView = this.findViewById(R.id.login_tip);
        // The integer given to AudioLoginCallback selects its behaviour: 2 is used for the header
        // insets and 1 for the back-button insets.
        AudioLoginCallback headerInsetsCallback = new AudioLoginCallback(this, 2);
        ViewCompat.setOnApplyWindowInsetsListener(this.headerView, headerInsetsCallback);
        this.backButton = this.findViewById(R.id.back_btn);
        ViewCompat.setOnApplyWindowInsetsListener(this.backButton, new AudioLoginCallback(this, 1));
        this.modeToggleGroup = this.findViewById(R.id.mode_toggle_group);
        this.smsModeView = this.findViewById(R.id.sms_mode);
        this.extraView = this.findViewById(R.id.extra_layout);
        this.passwordModeView = this.findViewById(R.id.password_mode_layout);
        this.loginPanel = this.findViewById(R.id.login_panel);
        this.registerPanel = this.findViewById(R.id.register_panel);
        this.agreementPanel = this.findViewById(R.id.agreement_panel);
        this.phoneLoginLayout = this.findViewById(R.id.phone_login_layout);
        this.registerLayout = this.findViewById(R.id.register_layout);
        this.bottomLayout = this.findViewById(R.id.bottom_layout);
        this.thirdPartyLayout = this.findViewById(R.id.third_party_layout);
        this.codeLoginTab = this.findViewById(R.id.code_login);
        this.passwordLoginTab = this.findViewById(R.id.password_login);
        this.registerTab = this.findViewById(R.id.register);
        this.regionPickerAltText = this.findViewById(R.id.country_code_picker);
        this.forgotPasswordText = this.findViewById(R.id.forget_password);
        this.regionLabel = this.findViewById(R.id.tvRegion);
        this.regionLabelAlt = this.findViewById(R.id.register_region);
        this.loginHintText = this.findViewById(R.id.tvRegisterTip);
        this.loginActionText = this.findViewById(R.id.tvAction);
        this.registerActionText = this.findViewById(R.id.register_action);
        this.registerTip = this.findViewById(R.id.register_tip);
        this.switchTabView = this.findViewById(R.id.switch_tab_layout);
        this.extraLinkView = this.findViewById(R.id.extra_switch_layout);
        this.hintPanelView = this.findViewById(R.id.hint_panel);
        this.switchModeText = this.findViewById(R.id.other_login_method);
        this.termsTextView = this.findViewById(R.id.tvAgreement);
        this.privacyTextView = this.findViewById(R.id.tvPolicy);
        this.policyCheckBox = this.findViewById(R.id.cbPolicy);
        this.termsCheckBox = this.findViewById(R.id.cbAgreement1);
        this.clearButton = this.findViewById(R.id.toolbarBackBtn);
        this.phoneEditText = this.findViewById(R.id.phone);
        this.verifyCodeEditText = this.findViewById(R.id.verify_code);
        this.registerPhoneEditText = this.findViewById(R.id.etRegisterPhone);
        this.secretEditText = this.findViewById(R.id.secret);
        this.sendCodeButton = this.findViewById(R.id.send_code_btn);
        this.loginButton = this.findViewById(R.id.confirm_button);
        this.passwordLoginButton = this.findViewById(R.id.btnAction);
        this.loadingOverlay = this.findViewById(R.id.loading_overlay);
        // Each AudioLoginClickListener index selects one action. Index 1 is shared by the
        // code-login tab and the region text, so both trigger the same handler.
        this.backButton.setOnClickListener(new AudioLoginClickListener(this, 0));
        // Back presses go through this dispatcher callback (index 3), so the system back gesture
        // can be intercepted the same way as the on-screen button.
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(3, this));
        this.applyAgreementLinks(this.termsTextView);
        this.applyAgreementLinks(this.privacyTextView);
        this.modeToggleGroup.addOnButtonCheckedListener(new AudioLoginOptionListener(this));
        AudioLoginClickListener audioLoginClickListener = new AudioLoginClickListener(this, 1);
        this.codeLoginTab.setOnClickListener(audioLoginClickListener);
        this.regionPickerAltText.setOnClickListener(audioLoginClickListener);
        this.passwordLoginTab.setOnClickListener(new AudioLoginClickListener(this, 2));
        this.registerTab.setOnClickListener(new AudioLoginClickListener(this, 3));
        this.forgotPasswordText.setOnClickListener(new AudioLoginClickListener(this, 4));
        this.switchTabView.setOnClickListener(new AudioLoginClickListener(this, 5));
        // This view may be missing from the layout, which is why it is null-checked here and in
        // updatePhoneHint and setLoading.
        if (this.extraLinkView != null) {
            this.extraLinkView.setOnClickListener(new AudioLoginClickListener(this, 6));
        }
        this.switchModeText.setOnClickListener(new AudioLoginClickListener(this, 7));
        this.pending = false;
        this.clearButton.setOnClickListener(new AudioLoginClickListener(this, 8));
        this.sendCodeButton.setOnClickListener(new AudioLoginClickListener(this, 9));
        this.loginButton.setOnClickListener(new AudioLoginClickListener(this, 10));
        this.passwordLoginButton.setOnClickListener(new AudioLoginClickListener(this, 11));
        // IME chaining pairs fields. Each first field moves focus to its partner, and each last
        // field has null as its next field. Task 3 with index 1 is attached to the
        // account/password pair and index 2 to the phone/code pair.
        ApiClient.chainImeAction(this.registerPhoneEditText, this.secretEditText, new AudioLoginTask3(this, 1));
        ApiClient.chainImeAction(this.secretEditText, null, new AudioLoginTask3(this, 1));
        ApiClient.chainImeAction(this.phoneEditText, this.verifyCodeEditText, new AudioLoginTask3(this, 2));
        ApiClient.chainImeAction(this.verifyCodeEditText, null, new AudioLoginTask3(this, 2));
        // One watcher instance is shared between two fields each: the input watcher between both
        // phone fields, the view watcher between the password and code fields.
        ViewTextWatcher viewTextWatcher = new ViewTextWatcher(this, 1);
        InputTextWatcher inputTextWatcher = new InputTextWatcher(this, 1);
        this.registerPhoneEditText.addTextChangedListener(inputTextWatcher);
        this.secretEditText.addTextChangedListener(viewTextWatcher);
        this.phoneEditText.addTextChangedListener(inputTextWatcher);
        this.verifyCodeEditText.addTextChangedListener(viewTextWatcher);
        this.termsCheckBox.setOnCheckedChangeListener(new AudioLoginCheckedListener(this, 0));
        this.policyCheckBox.setOnCheckedChangeListener(new AudioLoginCheckedListener(this, 1));
        // Agreement is restored only from saved state, so a fresh launch starts unagreed.
        // syncCheckBoxes then pushes that value into both boxes before any restore of region
        // fields.
        this.termsAgreed = bundle != null && bundle.getBoolean("termsAgreed", false);
        this.syncCheckBoxes();
        // Saved state wins over stored preferences. Only a fresh start resets the country-picked
        // flag and schedules the session task.
        if (bundle != null) {
            this.countryCode = bundle.getString("countryCode", "CN");
            this.regionName = bundle.getString("regionName", "");
            this.phoneAllowed = bundle.getBoolean("phoneAllowed", true);
            this.registerRegionGated = bundle.getBoolean("registerRegionGated", false);
        } else {
            // A fresh screen clears the country_user_picked preference, then takes the stored
            // country code. A null or blank code falls back to "CN".
            SessionStore sessionStore = SessionStore.getInstance(this);
            ((SharedPreferences) sessionStore.target).edit().putBoolean("country_user_picked", false).apply();
            String selectedCountryCode = sessionStore.getSelectedCountryCode();
            this.countryCode = selectedCountryCode != null && !selectedCountryCode.trim().isEmpty() ? selectedCountryCode : "CN";
            this.phoneAllowed = "CN".equalsIgnoreCase(this.countryCode);
            // Task 3 index 0 runs on backgroundExecutor, off the main thread, and ahead of any
            // login task queued later.
            this.backgroundExecutor.execute(new AudioLoginTask3(this, 0));
        }
        // updateRegionText must run after countryCode is settled, because it derives regionName
        // from it when no name was restored.
        this.updateRegionText();
        this.updatePhoneHint();
        // With a prefilled number, the same normalized digits go into both phone fields and a
        // fixed toggle button is checked, instead of calling switchMode(1) as the other branch
        // does. For example, "+86 138-0013-8000" is written as "13800138000".
        String phoneParam = this.getIntent().getStringExtra("prefill_phone");
        if (phoneParam != null && !phoneParam.isEmpty()) {
            String normalizedPhone = AudioLoginActivity.normalizePhone(phoneParam);
            this.phoneEditText.setText(normalizedPhone);
            this.registerPhoneEditText.setText(normalizedPhone);
            this.modeToggleGroup.check(2131296549);
        } else {
            this.switchMode(1);
        }
        // Final refresh after the mode is chosen, so hints and button states reflect the prefilled
        // text.
        this.updateModeViews();
        this.updateButtonStates();
    }

    /**
     * Shows a fixed toast and then nudges the box 12 pixels right over 50 ms, with
     * CheckBoxShakeTask taking over at the end. Cancelling the animation and resetting translation
     * first makes repeated calls restart from rest.
     */
    public final void shakeCheckBox(MaterialCheckBox checkBox) {
        Handler mainHandler = ToastHelper.mainHandler;
        ToastHelper.showToast(this, this.getString(2131886173), 0);
        checkBox.animate().cancel();
        checkBox.setTranslationX(0.0f);
        checkBox.animate().translationX(12.0f).setDuration(50L).withEndAction(new CheckBoxShakeTask(checkBox, 0)).start();
    }

    /**
     * Before switching, copies the typed number into the target mode's field only when that field
     * is empty and the other is not, so typed input is never overwritten. For example, with
     * registerPhone "138..." and phone empty, switchMode(2) fills phone.
     */
    public final void switchMode(int modeIndex) {
        if (modeIndex == 2) {
            String registerNum = AudioLoginActivity.getTextValue(this.registerPhoneEditText);
            String main = AudioLoginActivity.getTextValue(this.phoneEditText);
            if (main.isEmpty() && !registerNum.isEmpty()) {
                this.phoneEditText.setText(registerNum);
            }
        } else if (modeIndex == 1) {
            String main = AudioLoginActivity.getTextValue(this.phoneEditText);
            String registerNum = AudioLoginActivity.getTextValue(this.registerPhoneEditText);
            if (registerNum.isEmpty() && !main.isEmpty()) {
                this.registerPhoneEditText.setText(main);
            }
        }
        this.loginMode = modeIndex;
        // The toggle group stays hidden in both modes. In the visibility calls, 0 is View.VISIBLE
        // and 8 is View.GONE.
        this.modeToggleGroup.setVisibility(8);
        this.smsModeView.setVisibility(modeIndex == 1 ? 0 : 8);
        this.passwordModeView.setVisibility(modeIndex == 2 ? 0 : 8);
        if (modeIndex == 1) {
            this.loginPanel.setVisibility(8);
            this.registerPanel.setVisibility(8);
            this.phoneLoginLayout.setVisibility(0);
            this.registerLayout.setVisibility(8);
            this.bottomLayout.setVisibility(8);
            if (this.thirdPartyLayout != null) {
                this.thirdPartyLayout.setVisibility(0);
            }
        } else {
            // Mode 2 hands panel layout to applySubMode with the remembered sub-mode. It then
            // resumes any stored cooldown for the address already typed.
            this.applySubMode(this.subMode);
            this.restartCountdownIfNeeded();
        }
        // Both modes end with the same refresh chain. syncCheckBoxes re-applies termsAgreed, since
        // the shown boxes may differ after the panel change.
        this.applyHeaderStyle();
        this.syncCheckBoxes();
        this.updatePhoneHint();
        this.updateButtonStates();
    }

    /**
     * Stores the sub-mode even outside mode 2, so the next switchMode(2) applies it. Only ordinal
     * 0 (login panel) and 1 (register panel) change panels; any other result changes no panels but
     * still refreshes texts and buttons.
     */
    public final void applySubMode(int subModeIndex) {
        this.subMode = subModeIndex;
        if (this.loginMode != 2) {
            return;
        }
        this.phoneLoginLayout.setVisibility(8);
        int visibility = AppUtils.ordinalOf(subModeIndex);
        if (visibility == 0) {
            this.loginPanel.setVisibility(0);
            this.registerPanel.setVisibility(8);
            this.agreementPanel.setVisibility(0);
            this.registerLayout.setVisibility(0);
            this.bottomLayout.setVisibility(8);
            if (this.thirdPartyLayout != null) {
                this.thirdPartyLayout.setVisibility(0);
            }
            this.loginButton.setText(2131886157);
            this.loginButton.setIcon(null);
            this.loginButton.setBackgroundResource(DrawableIds.bg_auth_login_btn);
        } else if (visibility == 1) {
            this.loginPanel.setVisibility(8);
            this.registerPanel.setVisibility(0);
            this.agreementPanel.setVisibility(0);
            this.registerLayout.setVisibility(8);
            this.bottomLayout.setVisibility(0);
            if (this.thirdPartyLayout != null) {
                this.thirdPartyLayout.setVisibility(8);
            }
            this.loginButton.setText(2131886155);
            this.loginButton.setIcon(null);
            this.loginButton.setBackgroundResource(DrawableIds.bg_auth_login_btn);
        }
        this.updateModeViews();
        this.applyHeaderStyle();
        this.updateButtonStates();
    }

    /**
     * Hides the tip and zeroes the header's top margin before asking for insets again.
     * requestApplyInsets re-runs the inset listener registered on the header in onCreate. The cast
     * assumes the header sits in a FrameLayout.
     */
    public final void applyHeaderStyle() {
        if (this.tipView != null) {
            this.tipView.setVisibility(8);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.headerView.getLayoutParams();
        layoutParams.topMargin = 0;
        this.headerView.setLayoutParams(layoutParams);
        int color = ColorResolver.getColor(this, 2131099727);
        this.backButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        View header = this.headerView;
        ViewCompat.requestApplyInsets(header);
    }

    /**
     * Builds four string pieces and records the offsets around the second and fourth, which become
     * clickable spans 0 and 1 in one link colour. Span flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public final void applyAgreementLinks(TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(this.getString(2131886181));
        int termsStart = spannableStringBuilder.length();
        spannableStringBuilder.append(this.getString(2131886183));
        int termsEnd = spannableStringBuilder.length();
        spannableStringBuilder.append(this.getString(2131886180));
        int privacyStart = spannableStringBuilder.length();
        spannableStringBuilder.append(this.getString(2131886182));
        int privacyEnd = spannableStringBuilder.length();
        int linkColor = ColorResolver.getColor(this, 2131099729);
        AgreementSpan agreementSpan = new AgreementSpan(this, linkColor, 0);
        AgreementSpan agreementSpan2 = new AgreementSpan(this, linkColor, 1);
        spannableStringBuilder.setSpan(agreementSpan, termsStart, termsEnd, 33);
        spannableStringBuilder.setSpan(agreementSpan2, privacyStart, privacyEnd, 33);
        textView.setText(spannableStringBuilder);
        textView.setLinkTextColor(linkColor);
        // LinkMovementMethod is what lets taps reach the ClickableSpans. A highlight colour of 0
        // is transparent, so a pressed link shows no background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setSingleLine(false);
        textView.requestLayout();
    }

    /**
     * Writes only boxes whose state differs from termsAgreed, and keeps syncingCheckBoxes raised
     * around those writes. Null boxes are skipped.
     */
    public final void syncCheckBoxes() {
        this.syncingCheckBoxes = true;
        if (this.termsCheckBox != null && this.termsCheckBox.isChecked() != this.termsAgreed) {
            this.termsCheckBox.setChecked(this.termsAgreed);
        }
        if (this.policyCheckBox != null && this.policyCheckBox.isChecked() != this.termsAgreed) {
            this.policyCheckBox.setChecked(this.termsAgreed);
        }
        this.syncingCheckBoxes = false;
    }

    /**
     * The account field's hint depends only on phoneAllowed. The code-login field's hint changes
     * only in mode 2: without phone login, sub-mode 2 gets the email-only hint and sub-mode 1 the
     * general one.
     */
    public final void updatePhoneHint() {
        if (this.registerPhoneEditText != null) {
            this.registerPhoneEditText.setHint(this.phoneAllowed ? 2131886209 : 2131886211);
        }
        if (this.extraLinkView != null) {
            this.extraLinkView.setVisibility(0);
        }
        if (this.loginMode != 2) {
            return;
        }
        if (this.phoneEditText != null) {
            if (!this.phoneAllowed) {
                this.phoneEditText.setHint(this.subMode == 2 ? 2131886219 : 2131886211);
            } else {
                this.phoneEditText.setHint(2131886212);
            }
        }
    }

    /**
     * Does nothing outside mode 2. The flag computed below is 1 when the typed text does not
     * normalize as a phone number, or when sub-mode 2 is email-only. It selects which pair of
     * login texts sub-mode 1 shows.
     */
    public final void updateModeViews() {
        if (this.loginMode != 2) {
            return;
        }
        if (this.hintPanelView != null) {
            this.hintPanelView.setVisibility(0);
        }
        String phone = AudioLoginActivity.getTextValue(this.phoneEditText);
        int isChina = (PhoneEmailValidator.normalizePhone(phone) == null || this.subMode == 2 && !this.phoneAllowed) ? 1 : 0;
        if (this.switchTabView != null) {
            this.switchTabView.setVisibility(0);
            // updateRegionText is re-run here so the switch view shows the current region name
            // whenever it is made visible.
            this.updateRegionText();
        }
        if (this.phoneEditText != null) {
            if (!this.phoneAllowed) {
                this.phoneEditText.setHint(this.subMode == 2 ? 2131886219 : 2131886211);
            } else {
                this.phoneEditText.setHint(2131886212);
            }
        }
        // Repeats the login-field hint logic through updatePhoneHint, which also refreshes the
        // account field's hint and the extra link's visibility.
        this.updatePhoneHint();
        if (this.verifyCodeEditText != null) {
            this.verifyCodeEditText.setHint(this.getString(2131886213));
        }

        if (this.subMode == 1) {
            if (this.loginHintText != null && this.loginActionText != null) {
                if (isChina != 0) {
                    this.loginHintText.setText(2131886205);
                    this.loginActionText.setText(2131886204);
                } else {
                    this.loginHintText.setText(2131886331);
                    this.loginActionText.setText(2131886330);
                }
            }
        } else {
            if (this.registerActionText != null) {
                this.registerActionText.setText(2131886179);
                if (this.registerTip != null) {
                    this.registerTip.setVisibility(8);
                }
            }
        }
    }

    /**
     * Loading disables both buttons first. Mode 1 enables only passwordLoginButton, once both of
     * its fields are non-empty. Mode 2 enables only loginButton, when the code has exactly 6
     * characters and getLoginType gives 1 or 2; for example, "12345" keeps it off.
     */
    public final void updateButtonStates() {
        if (this.loading) {
            this.passwordLoginButton.setEnabled(false);
            this.loginButton.setEnabled(false);
            return;
        }
        if (this.loginMode == 1) {
            boolean canSubmit = !AudioLoginActivity.getTextValue(this.registerPhoneEditText).isEmpty() && !AudioLoginActivity.getTextValue(this.secretEditText).isEmpty();
            this.passwordLoginButton.setEnabled(canSubmit);
            this.loginButton.setEnabled(false);
            return;
        }
        this.passwordLoginButton.setEnabled(false);
        boolean canLogin = false;
        if (AudioLoginActivity.getTextValue(this.verifyCodeEditText).length() == 6) {
            int type = this.getLoginType();
            canLogin = type == 1 || type == 2;
        }
        this.loginButton.setEnabled(canLogin);
    }

    /**
     * In email-only register mode, the answer is 2 when the text normalizes as an email and 4
     * otherwise. Otherwise PhoneEmailValidator.detectType decides. submitLogin treats 1 as phone
     * and 2 as email.
     */
    public final int getLoginType() {
        String value = AudioLoginActivity.getTextValue(this.phoneEditText);
        if (this.subMode == 2 && !this.phoneAllowed) {
            return PhoneEmailValidator.normalizeEmail(value) != null ? 2 : 4;
        }
        return PhoneEmailValidator.detectType(value);
    }

    /**
     * Picks the email-specific error text in email-only register mode and the general
     * invalid-input text in every other case.
     */
    public final int getErrorMessageRes() {
        return this.subMode == 2 && !this.phoneAllowed ? 2131886223 : 2131886222;
    }

    /**
     * Example: " us " becomes "US". Null or blank falls back to "CN". Locale.US keeps upper-casing
     * independent of the device language.
     */
    public final String getRegionCode() {
        return this.countryCode != null && !this.countryCode.trim().isEmpty() ? this.countryCode.trim().toUpperCase(Locale.US) : "CN";
    }

    /**
     * Only an empty regionName is recomputed: a non-CN code gives the upper-cased code, such as
     * "jp" giving "JP", and "CN" or blank gives a fixed string. A name already set is kept even if
     * countryCode changes later.
     */
    public final void updateRegionText() {
        String name = this.regionName;
        if (name == null || name.isEmpty()) {
            String code = this.countryCode;
            if (code != null && !code.trim().isEmpty() && !"CN".equalsIgnoreCase(this.countryCode)) {
                this.regionName = this.countryCode.trim().toUpperCase(Locale.US);
            } else {
                this.regionName = this.getString(2131887636);
            }
        }
        if (this.regionLabel != null) {
            this.regionLabel.setText(this.regionName);
        }
        if (this.regionLabelAlt != null) {
            this.regionLabelAlt.setText(this.regionName);
        }
    }

    /**
     * Runs on resume and when entering mode 2. It asks the stored cooldown for the current email
     * (scoped by region) or phone. If time remains it starts the countdown; otherwise it stops a
     * running timer and restores the send button unless loading.
     */
    public final void restartCountdownIfNeeded() {
        if (this.loginMode != 2 || this.sendCodeButton == null) {
            return;
        }
        int type = this.getLoginType();
        int remaining;
        if (type == 2) {
            String login = PhoneEmailValidator.normalizeEmail(AudioLoginActivity.getTextValue(this.phoneEditText));
            if (login == null) {
                return;
            }
            remaining = AppHelper.getEmailCooldownSeconds(this, this.getRegionCode(), login);
        } else {
            if (type != 1) {
                return;
            }
            String phone = PhoneEmailValidator.normalizePhone(AudioLoginActivity.getTextValue(this.phoneEditText));
            if (phone == null) {
                return;
            }
            remaining = d_2.smsCooldownSeconds(this, phone);
        }
        if (remaining > 0) {
            this.startCountdown(remaining);
            return;
        }
        CountDownTimer timer = this.codeTimer;
        if (timer != null) {
            timer.cancel();
            this.codeTimer = null;
            if (!this.loading) {
                this.sendCodeButton.setEnabled(true);
                this.sendCodeButton.setText(2131886325);
            }
        }
    }

    /**
     * Replaces any running timer. A zero or negative value still gives a one-second countdown. For
     * example, 30 seconds becomes a 30000 ms ButtonCountdownTimer of kind 2.
     */
    public final void startCountdown(int seconds) {
        CountDownTimer timer = this.codeTimer;
        if (timer != null) {
            timer.cancel();
        }
        int clampedSeconds = Math.max(1, seconds);
        this.sendCodeButton.setEnabled(false);
        this.sendCodeButton.setText(this.getString(2131886323, clampedSeconds));
        this.codeTimer = new ButtonCountdownTimer(this, clampedSeconds * 1000L, 2);
        this.codeTimer.start();
    }

    /**
     * Locks or unlocks every input and navigation control together. Focus is cleared while loading
     * so the keyboard does not stay tied to a disabled field.
     */
    public final void setLoading(boolean isLoading) {
        this.loading = isLoading;
        if (this.loadingOverlay != null) {
            this.loadingOverlay.setVisibility(isLoading ? 0 : 8);
        }
        boolean enabled = !isLoading;
        this.phoneEditText.setEnabled(enabled);
        this.verifyCodeEditText.setEnabled(enabled);
        this.registerPhoneEditText.setEnabled(enabled);
        this.secretEditText.setEnabled(enabled);
        if (isLoading) {
            this.phoneEditText.clearFocus();
            this.verifyCodeEditText.clearFocus();
            this.registerPhoneEditText.clearFocus();
            this.secretEditText.clearFocus();
        }
        this.modeToggleGroup.setEnabled(enabled);
        this.backButton.setEnabled(enabled);
        // Called after the loading flag is stored, so updateButtonStates sees the new value.
        this.updateButtonStates();
        this.syncCheckBoxes();
        this.codeLoginTab.setEnabled(enabled);
        this.passwordLoginTab.setEnabled(enabled);
        this.switchModeText.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
        this.registerTab.setEnabled(enabled);
        this.regionPickerAltText.setEnabled(enabled);
        this.forgotPasswordText.setEnabled(enabled);
        if (this.switchTabView != null) {
            this.switchTabView.setEnabled(enabled);
        }
        if (this.extraLinkView != null) {
            this.extraLinkView.setEnabled(enabled);
        }
        // The send-code button is forced off while loading. Afterwards it is re-enabled only if no
        // countdown is running.
        if (isLoading) {
            this.sendCodeButton.setEnabled(false);
        } else if (this.codeTimer == null) {
            this.sendCodeButton.setEnabled(true);
        }
    }

    /**
     * Null or blank messages are dropped. Matching runs on the trimmed text, and the same trimmed
     * text is shown.
     */
    public final void showError(String message) {
        if (message == null) {
            return;
        }
        String trim = message.trim();
        if (trim.isEmpty()) {
            return;
        }
        // Fixed phrases are matched as written. The English test is case-insensitive and needs
        // "region" plus one of "network", "register" or "ip"; for example, "Region not open for
        // register" opens the dialog.
        String lowerCase = trim.toLowerCase(Locale.ROOT);
        // Region-related errors get a dialog, everything else a toast.
        boolean shouldShowRegionDialog = trim.contains("\u7f51\u7edc\u6240\u5728\u5730\u533a") || trim.contains("\u6240\u9009\u6ce8\u518c\u5730\u533a") || trim.contains("\u65e0\u6cd5\u8bc6\u522b\u7f51\u7edc") || trim.contains("\u8de8\u5730\u533a") || trim.contains("\u4e0d\u5c5e\u4e8e\u6240\u9009\u5730\u533a") || trim.contains("\u4e0d\u652f\u6301\u624b\u673a\u53f7\u6ce8\u518c") || trim.contains("\u8bf7\u9009\u62e9\u6709\u6548\u7684\u56fd\u5bb6") || lowerCase.contains("region") && (lowerCase.contains("network") || lowerCase.contains("register") || lowerCase.contains("ip"));
        if (shouldShowRegionDialog) {
            // No dialog is built when the activity is finishing, since showing one on a finishing
            // activity can fail. Such a message is then dropped instead of toasted.
            if (!this.isFinishing()) {
                MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(this);
                builder.setTitle(2131886176);
                builder.setMessage(trim);
                builder.setNegativeButton(2131887577, null);
                builder.setPositiveButton(2131886177, new ActionDialogClickListener(2, this));
                DialogUtil.show(builder);
            }
        } else {
            ToastHelper.showToast(this, trim, 0);
        }
    }

    /**
     * Submits the mode-1 form. Without agreement it shakes the terms box. It normalizes the
     * account by detected type (1 phone, 2 email, 3 the mobile form) and rejects other types or an
     * empty result. Phone logins always carry region "CN"; other types carry the selected region.
     */
    public final void submitPasswordLogin() {
        String secretCode;
        if (!this.termsAgreed) {
            this.shakeCheckBox(this.termsCheckBox);
            return;
        }
        String phone = AudioLoginActivity.getTextValue(this.registerPhoneEditText);
        String password = AudioLoginActivity.getTextValue(this.secretEditText);
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Handler mainHandler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, this.getString(2131886153), 0);
            return;
        }
        int type = PhoneEmailValidator.detectType(phone);
        if (type == 1) {
            secretCode = PhoneEmailValidator.normalizePhone(phone);
        } else if (type == 2) {
            secretCode = PhoneEmailValidator.normalizeEmail(phone);
        } else if (type == 3) {
            secretCode = PhoneEmailValidator.normalizeMobile(phone);
        } else {
            Handler mainHandler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, this.getString(2131886222), 0);
            return;
        }
        if (secretCode == null || secretCode.isEmpty()) {
            Handler mainHandler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, this.getString(2131886222), 0);
            return;
        }
        String regionCode = type == 1 ? "CN" : this.getRegionCode();
        // Loading is set before queuing, so the form is locked before task 2 with mode 1 can start
        // on the background thread.
        this.setLoading(true);
        this.backgroundExecutor.execute(new AudioLoginTask2(this, secretCode, password, regionCode, 1));
    }

    /**
     * Submits the mode-2 form. Without agreement it shakes the policy box instead. Both the email
     * and phone paths need a 6-character code and a normalizable address; anything else shows
     * getErrorMessageRes.
     */
    public final void submitLogin() {
        if (!this.termsAgreed) {
            this.shakeCheckBox(this.policyCheckBox);
            return;
        }
        int type = this.getLoginType();
        Executor executor = this.backgroundExecutor;
        if (type == 2) {
            String code = AudioLoginActivity.getTextValue(this.verifyCodeEditText);
            if (code.length() != 6) {
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, this.getString(2131886225), 0);
                return;
            }
            String login = PhoneEmailValidator.normalizeEmail(AudioLoginActivity.getTextValue(this.phoneEditText));
            if (login == null) {
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, this.getString(2131886222), 0);
                return;
            }
            String regionCode = this.getRegionCode();
            this.setLoading(true);
            // Email logins carry the normalized region code and run AudioLoginTask2 in mode 0.
            executor.execute(new AudioLoginTask2(this, login, code, regionCode, 0));
            return;
        }
        if (type == 1) {
            String code = AudioLoginActivity.getTextValue(this.verifyCodeEditText);
            if (code.length() != 6) {
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, this.getString(2131886225), 0);
                return;
            }
            String login = PhoneEmailValidator.normalizePhone(AudioLoginActivity.getTextValue(this.phoneEditText));
            if (login == null) {
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, this.getString(2131886222), 0);
                return;
            }
            String scene = this.subMode == 2 ? "register" : "login";
            this.setLoading(true);
            // Phone logins carry a scene string ("register" in sub-mode 2, otherwise "login") in
            // the slot the email path uses for the region, and run in mode 2.
            executor.execute(new AudioLoginTask2(this, login, code, scene, 2));
            return;
        }
        int messageRes = this.getErrorMessageRes();
        Handler mainHandler = ToastHelper.mainHandler;
        ToastHelper.showToast(this, this.getString(messageRes), 0);
    }

    /**
     * Ignored while loading. forRegister is kept in a field so it is still available when the
     * result arrives. The current code is sent as selected_code only when non-empty.
     */
    public final void openRegionPicker(boolean forRegister) {
        if (this.loading) {
            return;
        }
        this.forRegister = forRegister;
        ActivityResultLauncher launcher = this.regionPickerLauncher;
        String code = this.countryCode;
        Intent i = new Intent(this, RegionSelectActivity.class);
        if (code != null && !code.isEmpty()) {
            i.putExtra("selected_code", code);
        }
        i.putExtra("for_register", forRegister);
        launcher.launch(i);
    }

    /**
     * Returns "" when the field has no Editable. The field itself must be non-null.
     */
    public static String getTextValue(EditText phoneEditText) {
        if (phoneEditText.getText() != null) {
            return StringUtils.textOf(phoneEditText);
        }
        return "";
    }

    /**
     * Copies a valid session key out of the stored user JSON, then builds mallUserInfo from the
     * flat fields if the JSON lacks it. A user without any of the checked number, password or
     * name/avatar keys stops early. For example, one with only userName set gets no profile.
     */
    public static void syncSessionUserInfo(SessionStore sessionStore) {
        JSONObject userJson = sessionStore.getUserJson();
        if (userJson == null) {
            return;
        }
        String sessionKey = userJson.optString("mallSessionKey", "").trim();
        // A key is saved only when it is non-blank and MallApi.isMd5Hex accepts it, so an invalid
        // key never replaces the stored one.
        if (!sessionKey.isEmpty() && MallApi.isMd5Hex(sessionKey)) {
            sessionStore.saveSessionKey(sessionKey);
        }
        JSONObject mallUserInfo = userJson.optJSONObject("mallUserInfo");
        if (mallUserInfo == null) {
            // Without mallUserInfo, build it from the flat user fields.
            String raldevanNo = userJson.optString("raldevanNo", "").trim();
            if (raldevanNo.isEmpty()) {
                raldevanNo = userJson.optString("raldevan_no", "").trim();
            }
            if (raldevanNo.isEmpty() && !userJson.has("hasPassword") && !userJson.has("nickName") && !userJson.has("nickname") && !userJson.has("avatar")) {
                return;
            }
            JSONObject jSONObject = new JSONObject();
            try {
                if (!raldevanNo.isEmpty()) {
                    jSONObject.put("raldevanNo", raldevanNo);
                }
                AudioLoginActivity.copyTrimmedField("nickName", userJson, jSONObject);
                AudioLoginActivity.copyTrimmedField("nickname", userJson, jSONObject);
                AudioLoginActivity.copyTrimmedField("userName", userJson, jSONObject);
                AudioLoginActivity.copyTrimmedField("avatar", userJson, jSONObject);
                AudioLoginActivity.copyTrimmedField("avatarUrl", userJson, jSONObject);
                AudioLoginActivity.copyTrimmedField("headImg", userJson, jSONObject);
                if (userJson.has("hasPassword")) {
                    jSONObject.put("hasPassword", userJson.optBoolean("hasPassword"));
                }
            } catch (Exception e) {
                return;
            }
            mallUserInfo = jSONObject;
        }
        // With no stored profile, the built info becomes the profile. Otherwise the only change is
        // filling in a missing member number, and no other profile field is overwritten.
        JSONObject profile = sessionStore.getProfile();
        if (profile == null) {
            sessionStore.saveProfile(mallUserInfo);
            return;
        }
        try {
            String profileNo = profile.optString("raldevanNo", "").trim();
            if (profileNo.isEmpty()) {
                profileNo = profile.optString("raldevan_no", "").trim();
            }
            String infoNo = mallUserInfo.optString("raldevanNo", "").trim();
            if (infoNo.isEmpty()) {
                infoNo = mallUserInfo.optString("raldevan_no", "").trim();
            }
            if (profileNo.isEmpty() && !infoNo.isEmpty()) {
                profile.put("raldevanNo", infoNo);
                sessionStore.saveProfile(profile);
            }
        } catch (Exception e) {
            // Leave the stored profile unchanged.
        }
    }

    /**
     * Blank or missing values are skipped, so the target never gains an empty string for that key.
     */
    public static void copyTrimmedField(String key, JSONObject source, JSONObject target) throws JSONException {
        String value = source.optString(key, "").trim();
        if (!value.isEmpty()) {
            target.put(key, (Object) value);
        }
    }

    /**
     * Runs after a successful login. The post-login task waits 1.5 s on the main looper and is
     * given the application context rather than this activity, so it can outlive the screen.
     */
    public final void onLoginSuccess(String ticket) {
        try {
            AppHelper.onLogin(this);
            ExecutorService executor = AppExecutors.backgroundExecutor;
            Context applicationContext = this.getApplicationContext();
            new Handler(Looper.getMainLooper()).postDelayed(new BackgroundTask2(applicationContext, 6), 1500L);
        } catch (Throwable throwable) {
            // Post-login setup failures must not block the login flow.
        }
        Handler mainHandler = ToastHelper.mainHandler;
        ToastHelper.showToast(this, this.getString(2131886240), 0);
        SessionStore sessionStore = SessionStore.getInstance(this);
        JSONObject profile = sessionStore.getProfile();
        // The password flag is looked up in order: the stored profile's key, then the user JSON's
        // key, then SessionStore.hasPassword(). A key that is present but unreadable counts as
        // true.
        boolean hasPassword;
        if (profile != null && profile.has("hasPassword")) {
            hasPassword = profile.optBoolean("hasPassword", true);
        } else {
            JSONObject userJson = sessionStore.getUserJson();
            hasPassword = userJson != null && userJson.has("hasPassword") ? userJson.optBoolean("hasPassword", true) : sessionStore.hasPassword();
        }
        boolean needsPassword = !hasPassword;
        // The password-setup screen is started before any finish or result, so it is shown on top
        // whatever branch follows.
        if (needsPassword) {
            Pattern passwordPattern = ChangePasswordActivity.PASSWORD_PATTERN;
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra("after_login_force_set", true);
            this.startActivity(intent);
        }
        // When started to return to a caller, it may first open customer service with a prefill.
        // It then returns RESULT_OK (-1) carrying the token and phone only when they are
        // non-empty, and finishes.
        if (this.returnPreviousOnSuccess) {
            Intent intent2 = this.getIntent();
            if (intent2 != null && intent2.getBooleanExtra("continue_customer_service", false)) {
                CustomerServiceActivity.startWithPrefill(this, intent2.getStringExtra("continue_cs_prefill"));
            }
            SessionStore currentStore = SessionStore.getInstance(this);
            Intent resultIntent = new Intent();
            String token = currentStore.getAccessToken();
            if (token != null && !token.isEmpty()) {
                resultIntent.putExtra("result_token", token);
            }
            String phone = currentStore.getPhone();
            if (!phone.isEmpty()) {
                resultIntent.putExtra("result_phone", phone);
            }
            this.setResult(-1, resultIntent);
            this.finish();
            return;
        }
        // When a password must be set, the web screen is skipped and only this screen finishes,
        // leaving the password screen in front.
        if (needsPassword) {
            this.finish();
            return;
        }
        SessionStore currentStore = SessionStore.getInstance(this);
        String token = currentStore.getAccessToken();
        // The web screen opens with the stored token and phone when a token exists; otherwise it
        // falls back to passing the login ticket.
        if (token != null && !token.isEmpty()) {
            this.startActivity(AudioWebActivity.createIntent(this, token, currentStore.getPhone()));
        } else {
            Intent webIntent = new Intent(this, AudioWebActivity.class);
            webIntent.putExtra("ticket", ticket);
            this.startActivity(webIntent);
        }
        this.finish();
    }

    /**
     * Used by callers that want a result back: it always sets return_previous_on_success and adds
     * the phone only when non-empty.
     */
    public static Intent createStartIntent(Context context, String phone) {
        Intent intent = new Intent(context, AudioLoginActivity.class);
        if (phone != null && !phone.isEmpty()) {
            intent.putExtra("prefill_phone", phone);
        }
        intent.putExtra("return_previous_on_success", true);
        return intent;
    }

    /**
     * True when the message has any of several fixed phrases, or "expired" or "invalid" in any
     * case. Null or empty gives false.
     */
    public static boolean isExpiredMessage(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        String lower = message.toLowerCase();
        return message.contains("\u8fc7\u671f") || message.contains("\u5df2\u4f7f\u7528") || message.contains("\u5931\u6548") || message.contains("\u9519\u8bef") || lower.contains("expired") || lower.contains("invalid");
    }

    /**
     * Same approach as isExpiredMessage with a different phrase list plus "frequent" and "too
     * many". Lower-casing uses the default locale.
     */
    public static boolean isFrequentMessage(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        return message.contains("\u9891\u7e41") || message.contains("\u8fc7\u591a") || message.contains("\u6709\u6548\u671f") || message.toLowerCase().contains("frequent") || message.toLowerCase().contains("too many");
    }

    /**
     * Blocking chain of API calls. A token that passes isMd5Hex is used directly as the session
     * key: its profile is fetched and a named thread runs DeferredTask. Otherwise user info is
     * fetched and a session key is resolved if the stored one is invalid, and the profile is
     * loaded with that key.
     */
    public static void restoreSession(SessionStore sessionStore) {
        AudioLoginActivity.syncSessionUserInfo(sessionStore);
        String token = sessionStore.getAccessToken();
        if (token == null || token.isEmpty()) {
            return;
        }
        if (MallApi.isMd5Hex(token)) {
            sessionStore.saveSessionKey(token);
            ApiResult profileResult = MallApi.getProfile(token);
            if (profileResult.success && profileResult.json != null) {
                sessionStore.saveProfile(profileResult.json);
                MallApi.syncUserProfile(profileResult.json, sessionStore);
            }
            new Thread(new DeferredTask(sessionStore, 1), "audio-jwt-sync").start();
            return;
        }
        ApiResult userInfoResult = ApiClient.fetchUserInfo(token);
        if (userInfoResult.success && userInfoResult.json != null) {
            sessionStore.saveUserJson(userInfoResult.json);
            AudioLoginActivity.syncSessionUserInfo(sessionStore);
        }
        String sk = sessionStore.getSessionKey();
        if (!MallApi.isMd5Hex(sk)) {
            QrEncoder resolved = MallApi.resolveSessionKey(token, sessionStore.getPhone());
            // The reversed flag marks a usable result: data holds the new key and cache the JSON
            // to sync. Without it, sk keeps the stored value, and the later check decides whether
            // a profile is fetched at all.
            if (resolved.reversed) {
                String resolvedKey = (String) resolved.data;
                if (resolvedKey != null) {
                    sessionStore.saveSessionKey(resolvedKey);
                    MallApi.syncUserProfile((JSONObject) resolved.cache, sessionStore);
                    sk = resolvedKey;
                }
            }
        }
        if (MallApi.isMd5Hex(sk)) {
            ApiResult profileResult = MallApi.getProfile(sk);
            if (profileResult.success && profileResult.json != null) {
                sessionStore.saveProfile(profileResult.json);
                MallApi.syncUserProfile(profileResult.json, sessionStore);
                String hgNo = profileResult.json.optString("raldevanNo", "").trim();
                // A profile without a member number is retried with a freshly resolved key.
                if (hgNo.isEmpty()) {
                    QrEncoder retryToken = MallApi.resolveSessionKey(sk, null);
                    if (retryToken.reversed) {
                        String retryKey = (String) retryToken.data;
                        if (retryKey != null) {
                            sessionStore.saveSessionKey(retryKey);
                            MallApi.syncUserProfile((JSONObject) retryToken.cache, sessionStore);
                            ApiResult retryProfile = MallApi.getProfile(retryKey);
                            if (retryProfile.success && retryProfile.json != null) {
                                sessionStore.saveProfile(retryProfile.json);
                                MallApi.syncUserProfile(retryProfile.json, sessionStore);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips a "+86" or "0086" prefix, then a leading "86" only when at least 13 characters
     * remain, so an 11-digit number starting 86 stays whole. It then keeps at most 11 ASCII
     * digits. For example, "8613800138000" becomes "13800138000"; null gives "".
     */
    public static String normalizePhone(String input) {
        if (input == null) {
            return "";
        }
        String result = input.trim();
        if (result.startsWith("+86")) {
            result = result.substring(3).trim();
        } else if (result.startsWith("0086")) {
            result = result.substring(4).trim();
        }
        if (result.startsWith("86") && result.length() >= 13) {
            result = result.substring(2);
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < result.length() && digits.length() < 11; i++) {
            char c = result.charAt(i);
            // 0x30 to 0x39 are the characters '0' to '9', so spaces, dashes and other separators
            // are dropped.
            if (c >= 0x30 && c <= 0x39) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads the stored cooldown, so time spent on other screens is reflected on the
        // send-code button.
        this.restartCountdownIfNeeded();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read back in onCreate. loginMode and subMode are not saved, so a
        // recreated screen chooses its mode again from the intent.
        outState.putBoolean("termsAgreed", this.termsAgreed);
        outState.putString("countryCode", this.countryCode);
        outState.putString("regionName", this.regionName);
        outState.putBoolean("phoneAllowed", this.phoneAllowed);
        outState.putBoolean("registerRegionGated", this.registerRegionGated);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The timer is stopped so its ticks do not update a destroyed screen. shutdown lets
        // already queued tasks finish but accepts no new ones.
        if (this.codeTimer != null) {
            this.codeTimer.cancel();
        }
        this.backgroundExecutor.shutdown();
    }
}
