/*
 * Drives a screen that either changes the login password (checked by the old password or by a code
 * sent to the bound phone or email) or sets one without an old password. onCreate stops unless a
 * session is logged in, reads the forced-set extra, binds the views and listeners, and queues an
 * initial task on the single-thread executor. The flags isChangingPassword, isVerifyMode and
 * isEmailAccount decide which sections refreshViewVisibility shows and which checks
 * submitPasswordChange applies. applyAccountType fills phoneNumber, email and accountToken, which
 * submitPasswordChange later copies into a ChangePasswordRunnable on the same executor. onDestroy
 * releases the timer, the progress dialog and the executor.
 */
package com.raldevan.app.ui;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.bridge.ActionWrapper;
import app.image.CornerTransform;
import app.deeplink.DeepLinkUtils;
import app.base.BaseActivity;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.api.ApiClient;
import app.runner.ActivityCallback;
import app.runner.UiTaskRunnable;
import app.ui.ButtonCountdownTimer;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.ChangePasswordRunnable;
import app.ui.handlers.PasswordClickListener;
import app.ui.handlers.PasswordVisibilityToggle;
import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.raldevan.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * 修改/设置登录密码页。
 *
 * 两种模式：
 * 1. 修改密码：通过旧密码验证，或切换为绑定手机号/邮箱的验证码验证。
 * 2. 设置密码：无需旧密码；登录后被要求设置密码时强制进入此模式，并隐藏返回按钮。
 *
 * 手机号与邮箱在界面上只做脱敏展示（如 138****8888、a****@example.com）。
 *
 * 密码要求：验证码验证时新密码长度为 6-20 字符且必须包含数字、大写字母和小写字母；
 * 其余情况只校验长度 6-20。
 */
public class ChangePasswordActivity extends BaseActivity {

    /** 密码复杂度正则：6-20 位，含数字、大小写字母。 */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{6,20}$");

    /** true=修改密码，false=设置密码 */
    public boolean isChangingPassword = true;
    /** 是否登录后被强制设置密码（隐藏返回按钮） */
    public boolean isForcedSet = false;
    /** 修改密码时是否改用手机号/邮箱验证码验证 */
    public boolean isVerifyMode = false;

    /**
     * Set to true only when applyAccountType falls back to the bound email; setChangeMode and
     * applyAccountType(false) set it back to false.
     */
    public boolean isEmailAccount = false;
    /**
     * After a successful switch to code checking, exactly one of phoneNumber and email is
     * non-null, matching isEmailAccount.
     */
    public String phoneNumber;
    public String email;
    /**
     * Read from the session only on the email path, and passed on only for email code submissions.
     */
    public String accountToken;

    public TextView tipView;
    public TextView hintView;
    public TextView titleView;

    public LinearLayout codeLayout;
    public LinearLayout passwordLayout;
    public TextView accountHintView;
    public TextView switchToCodeView;
    public TextView switchToPasswordView;

    public TextView accountTypeView;
    public AppCompatEditText oldPasswordInput;
    public AppCompatEditText codeInput;
    public AppCompatEditText newPasswordInput;
    public AppCompatEditText confirmPasswordInput;
    public MaterialButton sendCodeButton;
    /**
     * Cancelled and set to null in onDestroy so it stops ticking once the page is gone.
     */
    public ButtonCountdownTimer countDownTimer;
    /**
     * Set to true just before a submit task is queued; while it is true, submitPasswordChange
     * returns at once, which blocks double taps.
     */
    public boolean isSubmitting = false;

    public MaterialButton submitButton;
    /**
     * Built lazily in submitPasswordChange; a new one is built only when none exists or the
     * current one is not showing.
     */
    public AlertDialog progressDialog;
    /**
     * With one worker thread, the init task and each submit task run one at a time in the order
     * they were queued.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * 获取完整登录名。
     * 优先使用 session 的用户名；若为空且登录账号本身就是用户名，则使用并保存；
     * 否则用登录账号和绑定手机号查询用户名兜底。
     */
    @Nullable
    public static String resolveLoginName(@NonNull SessionStore session) {
        // A stored username wins and ends the method at once, so the lookup below runs only until
        // a username has been cached.
        String username = session.getUsername();
        if (username != null && !username.isEmpty())
            return username;
        // The login account may already be a username; it is saved so that later calls take the
        // early return above.
        String phone = session.getLoginAccount();
        if (MallApi.isUsername(phone)) {
            session.setUsername(phone);
            return phone;
        }
        if (phone == null || phone.isEmpty() || MallApi.isUsername(phone))
            return null;
        // Lookup by login account plus bound phone; only a result whose reversed flag is true
        // counts, and its data is cast to String and must be non-empty before it is cached.
        QrEncoder result = MallApi.findUsername(phone, session.getBoundPhone());
        if (!result.reversed)
            return null;
        username = (String) result.data;
        if (username == null || username.isEmpty())
            return null;
        session.setUsername(username);
        return username;
    }

    /**
     * 读取输入框去空格后的文本。
     *
     * @param input 当前输入框。
     * @return 去空格后的文本；输入框或文本为空时返回空字符串。
     */
    @NonNull
    public static String getTrimmedText(@Nullable AppCompatEditText input) {
        // A null input gives an empty string, so callers can test isEmpty() without null checks.
        if (input == null)
            return "";
        CharSequence text = input.getText();
        return text != null ? text.toString().trim() : "";
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The activity is attached to the context returned by d_2.E, not to the raw one passed in.
        super.attachBaseContext(d_2.E(context));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to ApiClient.handleTouchEvent first; its result is ignored, and normal
        // dispatch decides the return value.
        ApiClient.handleTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 切换修改/设置密码模式，重置验证方式，并刷新标题、按钮文字与提示。
     *
     * @param isChanging true=修改密码，false=设置密码。
     */
    public final void setChangeMode(boolean isChanging) {
        // Code checking and the email flag are cleared before the refresh, so a mode change always
        // falls back to the old-password path.
        isChangingPassword = isChanging;
        isVerifyMode = false;
        isEmailAccount = false;
        refreshViewVisibility();
        if (titleView != null)
            titleView.setText(isChanging ? R.string.change_password_title : R.string.set_password_title);
        if (submitButton != null)
            submitButton.setText(isChanging ? R.string.change_password_submit_change : R.string.change_password_submit_set);
        // Forced set mode shows the forced hint, a non-forced page hides it, and a forced page in
        // change mode leaves it as it was.
        if (hintView != null) {
            if (isForcedSet && !isChanging) {
                hintView.setText(R.string.change_password_forced_set_hint);
                hintView.setVisibility(View.VISIBLE);
            } else if (!isForcedSet)
                hintView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化窗口样式、页面视图、密码显隐切换和监听器，并在后台线程执行初始化任务。
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), Color.TRANSPARENT);

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        // This call comes after the two helper calls above, so its light-status-bar setting is the
        // one applied last.
        insetsController.setAppearanceLightStatusBars(true);

        setContentView(R.layout.activity_change_password);

        View rootView = findViewById(R.id.scroll_view);
        ActionWrapper insetsListener = new ActionWrapper(9, this);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, new CornerTransform(10));

        // A missing session ends the page before any views are bound or the init task is queued;
        // the return stops the rest of onCreate.
        if (!SessionStore.getInstance(this).isLoggedIn()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, getString(R.string.common_login_required), 0);
            finish();
            return;
        }
        // The flag defaults to false when the extra is absent, giving the normal change-password
        // page.
        isForcedSet = getIntent().getBooleanExtra("after_login_force_set", false);

        ImageButton backButton = findViewById(R.id.btn_back);
        // A forced page hides the back button and drops its listener so it cannot be tapped.
        if (isForcedSet) {
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(null);
        } else
            backButton.setOnClickListener(new PasswordClickListener(this, 0));

        tipView = findViewById(R.id.tv_password_rule);
        hintView = findViewById(R.id.tv_hint);
        titleView = findViewById(R.id.tv_title);
        codeLayout = findViewById(R.id.ll_code_mode);
        passwordLayout = findViewById(R.id.ll_password_mode);
        accountHintView = findViewById(R.id.tv_account_hint);
        switchToCodeView = findViewById(R.id.tv_switch_to_code);
        switchToPasswordView = findViewById(R.id.tv_switch_to_password);
        accountTypeView = findViewById(R.id.tvAccountType);
        oldPasswordInput = findViewById(R.id.et_old_password);
        codeInput = findViewById(R.id.et_code);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        sendCodeButton = findViewById(R.id.btn_send_code);
        submitButton = findViewById(R.id.btn_done);

        // Both checking sections and the hint start hidden; refreshViewVisibility and
        // setChangeMode show them later according to the mode flags.
        if (codeLayout != null)
            codeLayout.setVisibility(View.GONE);
        if (passwordLayout != null)
            passwordLayout.setVisibility(View.GONE);
        if (hintView != null)
            hintView.setVisibility(View.GONE);

        // Each call keeps its own visibility state, so the three toggles work independently; a
        // missing button or input is skipped.
        bindPasswordToggle(findViewById(R.id.btn_toggle_old), oldPasswordInput);
        bindPasswordToggle(findViewById(R.id.btn_toggle_new), newPasswordInput);
        bindPasswordToggle(findViewById(R.id.btn_toggle_confirm), confirmPasswordInput);

        // The switch links, the send-code button and the submit button share PasswordClickListener
        // and differ only by codes 1 to 4.
        if (switchToCodeView != null)
            switchToCodeView.setOnClickListener(new PasswordClickListener(this, 1));
        if (switchToPasswordView != null)
            switchToPasswordView.setOnClickListener(new PasswordClickListener(this, 2));

        if (sendCodeButton != null)
            sendCodeButton.setOnClickListener(new PasswordClickListener(this, 3));
        submitButton.setOnClickListener(new PasswordClickListener(this, 4));

        // Inputs are chained old→new, code→new, new→confirm and confirm→none, each with a
        // UiTaskRunnable of code 5.
        ApiClient.linkInput(
                oldPasswordInput,
                newPasswordInput,
                new UiTaskRunnable(5, this));
        ApiClient.linkInput(
                codeInput,
                newPasswordInput,
                new UiTaskRunnable(5, this));
        ApiClient.linkInput(
                newPasswordInput,
                confirmPasswordInput,
                new UiTaskRunnable(5, this));
        ApiClient.linkInput(
                confirmPasswordInput,
                null,
                new UiTaskRunnable(5, this));

        // Submit starts disabled.
        submitButton.setEnabled(false);

        // A forced entry moves to set mode at once, which hides the old-password and code
        // sections.
        if (isForcedSet) {
            setChangeMode(false);
            if (hintView != null) {
                hintView.setText(R.string.change_password_forced_set_hint);
                hintView.setVisibility(View.VISIBLE);
            }
        }

        // The init task is queued before any submit can be, so on the single worker thread it
        // always runs first.
        SessionStore currentSession = SessionStore.getInstance(this);
        ActivityCallback initTask = new ActivityCallback(
                this,
                11,
                currentSession);

        backgroundExecutor.execute(initTask);

        // The back-press callback is bound to this activity's lifecycle, so it is active only
        // while the page is started.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(6, this));
    }

    /**
     * 释放页面持有的倒计时、进度弹窗和后台线程资源。
     */
    @Override
    public final void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressDialog != null) {
            // dismiss() can throw if the window is already gone; the exception is swallowed so the
            // rest of the teardown still runs.
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
        // shutdownNow interrupts a running task and drops any queued ones before the superclass
        // finishes destruction.
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 根据当前模式刷新视图显隐。
     *
     * - 修改密码且未切换验证码验证：显示 codeLayout 与 switchToCodeView。
     * - 修改密码且已切换验证码验证：显示 passwordLayout 与 switchToPasswordView。
     * - 设置密码：以上区域均隐藏。
     */
    public final void refreshViewVisibility() {
        // Change mode shows exactly one section (code checking off → codeLayout, on →
        // passwordLayout); set mode leaves both false and hides everything.
        boolean showCodeMode = isChangingPassword && !isVerifyMode;
        boolean showPasswordMode = isChangingPassword && isVerifyMode;
        if (codeLayout != null)
            codeLayout.setVisibility(showCodeMode ? View.VISIBLE : View.GONE);
        if (passwordLayout != null)
            passwordLayout.setVisibility(showPasswordMode ? View.VISIBLE : View.GONE);
        if (switchToCodeView != null)
            switchToCodeView.setVisibility(showCodeMode ? View.VISIBLE : View.GONE);
        if (switchToPasswordView != null)
            switchToPasswordView.setVisibility(showPasswordMode ? View.VISIBLE : View.GONE);
        if (tipView != null)
            tipView.setText(R.string.change_password_rule);
    }

    /**
     * 绑定密码输入框的显示/隐藏切换按钮。
     */
    public static void bindPasswordToggle(@Nullable AppCompatImageButton toggleBtn,
                                          @Nullable AppCompatEditText input) {
        if (toggleBtn == null || input == null)
            return;
        // A one-element array gives the listener mutable state of its own; each field starts as
        // hidden.
        boolean[] isPasswordVisible = { false };
        toggleBtn.setOnClickListener(new PasswordVisibilityToggle(isPasswordVisible, input, toggleBtn, 0));
    }

    /**
     * 提交修改或设置登录密码请求。
     *
     * 校验顺序：
     * 1. 必须已登录，且能取得用户名或登录账号。
     * 2. 验证码验证时绑定的手机号/邮箱格式须有效且验证码不能为空；旧密码验证时旧密码不能为空。
     * 3. 新密码不能为空；验证码验证时须同时包含小写字母、大写字母和数字，长度 6~20 位，否则只校验长度。
     * 4. 两次新密码必须一致。
     * 5. 旧密码验证时新旧密码不能相同。
     *
     * 校验通过后显示进度弹窗，并在后台线程提交。
     */
    public final void submitPasswordChange() {
        // Ignores taps while a submit is pending.
        if (isSubmitting)
            return;

        Context context = this;
        SessionStore session = SessionStore.getInstance(context);
        if (!session.isLoggedIn()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.common_login_required), 0);
            return;
        }
        // The same promotion as in resolveLoginName: a login account that is itself a username
        // fills an empty username.
        String username = session.getUsername();
        String phone = session.getLoginAccount();
        if ((username == null || username.isEmpty()) && MallApi.isUsername(phone)) {
            session.setUsername(phone);
            username = phone;
        }
        boolean hasAccount = username != null && !username.isEmpty();
        boolean canResolveUsername = phone != null && !phone.isEmpty()
                && !MallApi.isUsername(phone);

        // In effect this stops only when no username is stored and the login account is null or
        // empty, since any non-empty account makes one of the first two flags true.
        if (!hasAccount && !canResolveUsername && (phone == null || phone.isEmpty())) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_username_empty), 0);
            return;
        }
        String oldPasswordText = getTrimmedText(oldPasswordInput);
        String codeText = getTrimmedText(codeInput);
        String newPwdText = getTrimmedText(newPasswordInput);
        String confirmPwdText = getTrimmedText(confirmPasswordInput);

        // The stored contact must pass the same regexes used by applyAccountType; for example
        // 13800138000 passes (1 followed by ten digits) and 23800138000 fails.
        if (isChangingPassword && isVerifyMode) {
            if (isEmailAccount) {
                if (email == null || !email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(this, getString(R.string.change_password_error_account_type_unknown), 0);
                    return;
                }
            } else if (phoneNumber == null || !phoneNumber.matches("^1\\d{10}$")) {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, getString(R.string.change_password_error_account_type_unknown), 0);
                return;
            }
            if (codeText.isEmpty()) {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, getString(R.string.change_password_error_code_empty), 0);
                return;
            }
        } else if (isChangingPassword && oldPasswordText.isEmpty()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_old_empty), 0);
            return;
        }

        if (newPwdText.isEmpty()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_new_empty), 0);
            return;
        }
        // Code checking requires the full pattern: "abc123" fails (no uppercase) and "Abc123"
        // passes; every other path checks only length, so "abc123" is accepted there.
        if (isChangingPassword && isVerifyMode) {
            if (!PASSWORD_PATTERN.matcher(newPwdText).matches()) {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(context, context.getString(R.string.change_password_error_new_invalid), 0);
                return;
            }
        } else if (newPwdText.length() < 6 || newPwdText.length() > 20) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_new_length), 0);
            return;
        }
        // Both values are trimmed before comparing, so a trailing space alone does not cause a
        // mismatch.
        if (!newPwdText.equals(confirmPwdText)) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_confirm_mismatch), 0);
            return;
        }
        // Only the old-password path can compare against the old password; code checking and set
        // mode have none.
        if (isChangingPassword && !isVerifyMode && oldPasswordText.equals(newPwdText)) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(context, context.getString(R.string.change_password_error_same_as_old), 0);
            return;
        }

        SessionStore r = SessionStore.getInstance(this);
        // The flag and the disabled button are set before the dialog and the task, so a second tap
        // during setup is ignored.
        isSubmitting = true;
        submitButton.setEnabled(false);

        boolean isCodeMode = isChangingPassword && isVerifyMode;
        boolean isEmailCode = isCodeMode && isEmailAccount;
        // Old password is sent only on the old-password path (otherwise ""); phone, email, token
        // and code are null when their path is not used.
        String oldForApi = isChangingPassword && !isCodeMode ? oldPasswordText : "";
        String phoneForApi = isCodeMode && !isEmailCode ? phoneNumber : null;
        String emailForApi = isEmailCode ? email : null;
        String tokenForApi = isEmailCode ? accountToken : null;
        String codeForApi = isCodeMode ? codeText : null;
        // Forced pages count as set mode even in change mode; this flag only picks the dialog
        // title.
        boolean isSetMode = !isChangingPassword || isForcedSet;
        // No dialog is built while the activity is finishing or while one is already on screen.
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            ProgressBar progressBar = new ProgressBar(this);

            // 24dp rounded to pixels: at density 2.75, 24×2.75+0.5 = 66.5 becomes 66; at 1.5 it
            // gives 36.
            int px24 = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
            android.widget.FrameLayout progressView = new android.widget.FrameLayout(this);
            progressView.setPadding(px24, px24, px24, px24);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
            progressView.addView(progressBar, lp);

            MaterialAlertDialogBuilder d = DialogUtil.createBuilder(this);
            d.setTitle(isSetMode ? R.string.change_password_loading : R.string.change_password_wait);
            d.setView(progressView);
            // With both cancel paths turned off, the dialog stays until code closes it.
            d.setCancelable(false);
            progressDialog = d.create();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        // Every value is captured now, so edits made after the tap do not change the request; the
        // task runs on the worker thread after any earlier task.
        ChangePasswordRunnable submitTask = new ChangePasswordRunnable(
                this,
                isCodeMode,
                isEmailCode,
                emailForApi,
                tokenForApi,
                codeForApi,
                newPwdText,
                phoneForApi,
                r,
                oldForApi,
                isChangingPassword);
        backgroundExecutor.execute(submitTask);
    }

    /**
     * 切换修改密码时是否使用验证码验证（设置密码模式下不处理）。
     *
     * 开启时优先使用绑定手机号；没有有效手机号时使用绑定邮箱，并保存账号 token。
     * 同时展示脱敏后的账号和账号类型。
     */
    public final void applyAccountType(boolean isChanging) {
        // In set mode the call does nothing, and isVerifyMode stays false.
        if (!isChangingPassword)
            return;
        String phone = null;
        String emailVal = null;
        if (isChanging) {
            SessionStore r = SessionStore.getInstance(this);
            phone = r.getBoundPhone();
            emailVal = r.getBoundEmail();
            // Values are trimmed before matching; a phone counts only as 1 plus ten digits, for
            // example 13812345678.
            boolean hasPhone = (phone != null) && (phone = phone.trim()) != null && phone.matches("^1\\d{10}$");
            boolean hasEmail = (emailVal != null) && (emailVal = emailVal.trim()) != null
                    && emailVal.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
            // With neither contact valid, the method returns before isVerifyMode changes, so the
            // page stays on the old-password path.
            if (!hasPhone && !hasEmail) {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, getString(R.string.change_password_error_account_type_unknown), 0);
                return;
            }
            // A valid phone wins even when a valid email also exists.
            if (hasPhone) {
                phoneNumber = phone;
                email = null;
                isEmailAccount = false;
                if (accountHintView != null) {
                    // Keeps the first three and last four digits: 13812345678 becomes 138****5678.
                    String masked = (phone != null && phone.length() >= 7)
                            ? (phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4))
                            : (phone != null ? phone : "");
                    accountHintView.setText(getString(R.string.change_password_account_hint, masked));
                }
                if (accountTypeView != null)
                    accountTypeView.setText(R.string.account_type_phone);
            } else {
                email = emailVal.trim();
                phoneNumber = null;
                isEmailAccount = true;
                accountToken = r.getAccountToken();
                if (accountHintView != null) {
                    String masked;
                    if (email != null) {
                        int at = email.indexOf(64);
                        masked = (at <= 1) ? email
                                : (email.charAt(0) + "****" + email.substring(at));
                    } else
                        masked = "";
                    accountHintView.setText(getString(R.string.change_password_account_hint_email, masked));
                }
                if (accountTypeView != null)
                    accountTypeView.setText(R.string.account_type_email);
            }
        } else
            isEmailAccount = false;
        // The mode flips only after a successful switch, then the sections are refreshed to match.
        isVerifyMode = isChanging;
        refreshViewVisibility();
    }
}
