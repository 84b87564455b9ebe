/*
 * Android input filter that rewrites or rejects each edit before it reaches the text. Following
 * InputFilter's contract, null keeps the edit as typed and a returned sequence replaces it.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

// mode 0：只保留十六进制字符并转为大写。
// 其他：金额输入过滤，只允许数字和一个小数点，最多两位小数；不合法时返回空串丢弃本次输入。
public final class HexOrDecimalFilter implements InputFilter {
    public final int mode;

    public HexOrDecimalFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (mode) {
            case 0:
                if (source != null && start < end) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char upper = Character.toUpperCase(source.charAt(i));
                        // Typing "a1g" yields "A1": lowercase hex becomes uppercase and every
                        // other character is dropped.
                        if (upper >= '0' && upper <= '9' || upper >= 'A' && upper <= 'F') {
                            builder.append(upper);
                        }
                    }
                    return builder.toString();
                }
                // A null source or an empty range, as in a deletion, keeps the edit unchanged.
                return null;
            default:
                // Checks the whole text as it would read after the edit. With "12.3", adding "4"
                // gives "12.34" and is accepted, while another digit gives "12.345" and is
                // rejected; an edit that empties the field is always allowed.
                String future = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                return future.isEmpty() || future.matches("^\\d*\\.?\\d{0,2}$") ? null : "";
        }
    }
}
