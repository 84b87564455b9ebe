/*
 * Text watcher that rewrites the edited text in place and then refreshes its screen. Both modes
 * use busy because Editable.replace calls afterTextChanged again before it returns.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import app.account.PhoneEmailValidator;
import com.raldevan.app.ui.AudioLoginActivity;

/**
 * EditText TextWatcher。mode 0 只保留最多 6 位十六进制字符；
 * 其余 mode 规范化手机号输入并刷新登录页的状态。
 */
public final class InputTextWatcher implements TextWatcher {

    public final KeyEvent.Callback target;
    public final int mode;
    /**
     * True while this watcher replaces the text itself, so the nested afterTextChanged that
     * replace triggers skips the rewrite.
     */
    public boolean busy;

    public InputTextWatcher(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                // The nested call made by s.replace returns here, so updateConfirmEnabled runs
                // once per outer edit.
                if (busy) return;
                busy = true;
                String raw = s == null ? "" : s.toString();
                StringBuilder cleaned = new StringBuilder(6);
                if (raw != null) {
                    // Example: "a1-b2c3d4" becomes "A1B2C3" because letters are uppercased, '-' is
                    // dropped and the loop stops at six kept characters.
                    for (int i = 0; i < raw.length() && cleaned.length() < 6; i++) {
                        char ch = Character.toUpperCase(raw.charAt(i));
                        if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F')) {
                            cleaned.append(ch);
                        }
                    }
                }
                String next = cleaned.toString();
                String current = s == null ? "" : s.toString();
                // With a null s both strings are empty, so replace is never called on null.
                if (!next.equals(current)) {
                    s.replace(0, s.length(), next);
                }
                ((AudioSceneView) target).updateConfirmEnabled();
                busy = false;
                break;
            }
            default: {
                if (s != null) {
                    // In the nested call from replace, busy skips normalization but the view
                    // updates below still run, so they run twice after a normalizing edit.
                    if (!busy && PhoneEmailValidator.isPhoneLike(s.toString())) {
                        String normalized = AudioLoginActivity.normalizePhone(s.toString());
                        if (!normalized.equals(s.toString())) {
                            busy = true;
                            s.replace(0, s.length(), normalized);
                            busy = false;
                        }
                    }
                    AudioLoginActivity activity = (AudioLoginActivity) target;
                    activity.updateModeViews();
                    activity.updatePhoneHint();
                    activity.updateButtonStates();
                    TextView editText = activity.phoneEditText;
                    // The countdown restart applies only when this Editable belongs to the
                    // activity's phoneEditText; for any other field the method stops after the
                    // updates.
                    if (editText == null || s != editText.getEditableText()) {
                        break;
                    }
                    activity.restartCountdownIfNeeded();
                    break;
                }
                break;
            }
        }
    }

}
