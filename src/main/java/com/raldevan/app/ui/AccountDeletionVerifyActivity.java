/*
 * Runs the verification step of account deletion. onCreate returns early without user data, reads
 * the phone, email and region from SessionStore, and picks email mode when the phone is missing or
 * not 11 characters long but an email exists. It shows the chosen contact in masked form and wires
 * the send-code, submit and keyboard actions to helpers tagged by integers. A background thread is
 * started only when a session key exists; otherwise password entry is hidden. startCountdown locks
 * the send button while a timer runs, submitDeletion validates the input and opens a confirm
 * dialog that hands the code and password to DeleteConfirmClick, and onDestroy cancels the timer
 * and closes any loading dialog.
 */
package com.raldevan.app.ui;


import app.account.DialogUtil;
import app.account.SessionStore;
import app.runner.UiTaskRunnable;
import app.ui.ButtonCountdownTimer;
import app.ui.DeleteConfirmClick;
import app.ui.handlers.AccountDeletionClickListener;
import app.ui.handlers.AccountDeletionStep;
import app.ui.handlers.BackPressCallback;
import app.util.ToastHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;


import java.util.Locale;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.base.BaseActivity;
import app.api.ApiClient;

/**
 * 注销验证页：校验验证码（及可选密码）后弹出确认框提交注销。
 */
public class AccountDeletionVerifyActivity extends BaseActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * Bound to the main looper, so anything posted to it from a worker thread runs on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, submitDeletion returns immediately; nothing in this class sets it.
     */
    public boolean submitting;
    public ButtonCountdownTimer countdownTimer;
    public AlertDialog loadingDialog;

    public String phone = "";
    public boolean useEmail;
    public String email = "";
    /**
     * These defaults are overwritten in onCreate with SessionStore values, which may be null; the
     * TextUtils checks and the mask helpers accept null.
     */
    public String regionCode = "CN";

    public TextView accountHint;
    public AppCompatEditText codeInput;
    public LinearLayout passwordLayout;
    public TextView passwordHint;
    public AppCompatEditText passwordInput;
    public MaterialButton sendCodeButton;
    public MaterialButton submitButton;
    /**
     * Stays false unless set elsewhere, and while it is false submitDeletion accepts an empty
     * password.
     */
    public boolean hasPassword;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionStore pref = SessionStore.getInstance(this);
        if (!pref.hasUserJson()) {
            finish();
            return;
        }
        setContentView(2131492894);

        ImageButton btnBack = findViewById(2131296320);
        btnBack.setOnClickListener(new AccountDeletionClickListener(this, 0));

        phone = pref.getPhone();
        email = pref.getEmail();
        regionCode = pref.getCountryCode();
        // Example: an empty phone with the email "jd@host" gives email mode; an 11-character phone
        // gives phone mode even when an email exists; a 10-character phone with no email gives
        // phone mode, falls to the generic hint below, and is later rejected by submitDeletion.
        useEmail = (TextUtils.isEmpty(phone) || phone.length() != 11) && !TextUtils.isEmpty(email);

        TextView description = findViewById(2131296325);
        description.setText(useEmail ? 2131886568 : 2131886567);

        accountHint = findViewById(2131296323);
        if (useEmail) {
            accountHint.setText(getString(2131886562, maskEmailForDisplay(email)));
        } else if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            accountHint.setText(getString(2131886563, maskPhoneForDisplay(phone)));
        } else {
            accountHint.setText(2131886542);
        }

        codeInput = findViewById(2131296321);
        passwordInput = findViewById(2131296322);
        sendCodeButton = findViewById(2131296319);
        submitButton = findViewById(2131296324);
        passwordLayout = findViewById(2131296318);
        passwordHint = findViewById(2131296317);

        // 邮箱模式：切换验证码输入提示与密码说明文案
        if (useEmail) {
            codeInput.setHint(2131886214);
            passwordHint.setText(2131886545);
        }

        sendCodeButton.setOnClickListener(new AccountDeletionClickListener(this, 1));
        submitButton.setOnClickListener(new AccountDeletionClickListener(this, 2));

        // The code field passes to the password field and the password field ends the chain with
        // null; both ends share the same runnable tag.
        ApiClient.chainImeAction(codeInput, passwordInput, new UiTaskRunnable(1, this));
        ApiClient.chainImeAction(passwordInput, null, new UiTaskRunnable(1, this));

        // 有会话时在后台查询账号是否设置了密码；否则隐藏密码输入
        String sessionKey = SessionStore.getInstance(this).getSessionKey();
        // With no session key, the account is treated as having no password and both password
        // views are removed from the layout.
        if (sessionKey == null || sessionKey.isEmpty()) {
            hasPassword = false;
            passwordLayout.setVisibility(View.GONE);
            passwordHint.setVisibility(View.GONE);
        } else {
            // Runs off the main thread on a named thread; onCreate does not wait for it to finish.
            new Thread(new AccountDeletionStep(this, sessionKey, 2), "account-deletion-has-pwd").start();
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, this));
    }

    @Override
    public final void onDestroy() {
        if (countdownTimer != null) {
            // Cancelling here stops timer callbacks from touching views after the activity is
            // destroyed.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (loadingDialog != null) {
            try {
                // Dismissing a dialog whose window is already gone can throw, so any exception is
                // swallowed and the field is still cleared.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            loadingDialog = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------
    // 显示文案：手机号 / 邮箱脱敏
    // ------------------------------------------------------------

    private static String maskPhoneForDisplay(String raw) {
        // Only 11-character input is masked: "12345678901" becomes "123****8901"; any other length
        // comes back trimmed but not masked.
        String p = raw == null ? "" : raw.trim();
        if (p.length() == 11) {
            return p.substring(0, 3) + "****" + p.substring(7);
        }
        return p;
    }

    private static String maskEmailForDisplay(String raw) {
        String e = raw == null ? "" : raw.trim();
        int at = e.indexOf('@');
        // Input with no '@', or with '@' as the first or last character, is returned trimmed but
        // not masked.
        if (at <= 0 || at >= e.length() - 1) {
            return e;
        }
        String local = e.substring(0, at);
        String domain = e.substring(at + 1);
        // Short local parts are replaced entirely: "ab@host" becomes "**@host", while "jdoe@host"
        // becomes "jd***@host".
        if (local.length() <= 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Math.max(local.length(), 1); i++) {
                sb.append('*');
            }
            return sb + "@" + domain;
        }
        return local.substring(0, 2) + "***@" + domain;
    }

    // ------------------------------------------------------------
    // 验证码倒计时
    // ------------------------------------------------------------

    public final void startCountdown() {
        // Cancels any running timer first, so pressing again never leaves two timers counting
        // against the same button.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        sendCodeButton.setEnabled(false);
        // 倒计时 60 秒，至少 1 秒
        long total = 60_000L;
        total = Math.max(1_000L, total);
        countdownTimer = new ButtonCountdownTimer(this, total, 1);
        countdownTimer.start();
    }

    // ------------------------------------------------------------
    // 提交注销
    // ------------------------------------------------------------

    public final void submitDeletion() {
        if (submitting) {
            return;
        }
        // Applies the same contact rule that chose the mode in onCreate, so an unusable contact is
        // rejected before the code is even read.
        if (useEmail ? TextUtils.isEmpty(email) : (TextUtils.isEmpty(phone) || phone.length() != 11)) {
            ToastHelper.showToast(this, getString(2131886542), Toast.LENGTH_SHORT);
            return;
        }
        String code = codeInput.getText() != null ? codeInput.getText().toString().trim() : "";
        // Requires exactly six characters after trimming; the characters themselves are not
        // checked.
        if (code.length() != 6) {
            ToastHelper.showToast(this, getString(2131886225), Toast.LENGTH_SHORT);
            return;
        }
        String pwd = passwordInput.getText() != null ? passwordInput.getText().toString().trim() : "";
        // A password is demanded only when hasPassword is set; otherwise the possibly empty text
        // is still passed along.
        if (hasPassword && TextUtils.isEmpty(pwd)) {
            ToastHelper.showToast(this, getString(2131886153), Toast.LENGTH_SHORT);
            return;
        }
        MaterialAlertDialogBuilder b = DialogUtil.createDialogBuilder(this);
        b.setTitle(2131887513);
        b.setMessage(2131887511);
        // A null listener means Cancel just closes the dialog.
        b.setNegativeButton(android.R.string.cancel, null);
        b.setPositiveButton(2131887512, new DeleteConfirmClick(this, code, pwd, 2));
        DialogUtil.showDialog(b);
    }

    public static void applySessionKey(JSONObject data, SessionStore pref) {
        if (data == null) {
            return;
        }
        // Prefers mallSessionKey and falls back to sessionKey; if both are missing or empty, the
        // stored key is left unchanged.
        String sk = data.optString("mallSessionKey", "");
        if (sk.isEmpty()) {
            sk = data.optString("sessionKey", "");
        }
        if (!sk.isEmpty()) {
            pref.saveSessionKey(sk);
        }
    }

    /**
     * 判断错误信息是否表示会话失效或账号已不可用（空信息同样视为失效）。
     */
    public static boolean isSessionError(String msg) {
        // Null or blank messages count as session errors.
        if (msg == null) {
            return true;
        }
        // Lower-casing with Locale.ROOT makes the English keywords match in any case: "Token
        // Expired" contains "expired" and returns true.
        String s = msg.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            return true;
        }
        return s.contains("未登录")
                || s.contains("登录已过期")
                || s.contains("已过期")
                || s.contains("已注销")
                || s.contains("不存在")
                || s.contains("已删除")
                || s.contains("not login")
                || s.contains("not logged")
                || s.contains("unauthorized")
                || s.contains("expired")
                || s.contains("already");
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before normal dispatch and does not affect the value returned.
        ApiClient.handleOutsideTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

}
