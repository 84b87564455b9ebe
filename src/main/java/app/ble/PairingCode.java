/*
 * Builds a pairing code from raw text. With extensions, or when the normalized hex is empty or all
 * zeros, it uses the default and sets valid; otherwise it keeps the normalized hex.
 */
package app.ble;

import app.media.util.AppHelper;

/**
 * 配对码. 强制默认、规整后为空或全零时回落为 {@code "000000"}.
 */
public final class PairingCode {
    public final String code;
    /** 为 true 时使用了默认码 {@code "000000"}. */
    public final boolean valid;

    public PairingCode(String raw, boolean hasExtensions) {
        // A null raw throws NullPointerException.
        String v = raw.trim();

        String hex;
        // Short-circuit: when hasExtensions is true, normalizeHex is not called and hex stays
        // unassigned.
        boolean ok = hasExtensions
                || (hex = AppHelper.normalizeHex(v)).isEmpty()
                || "000000".equals(hex);
        valid = ok;
        this.code = ok ? "000000" : AppHelper.normalizeHex(v);
    }
}
