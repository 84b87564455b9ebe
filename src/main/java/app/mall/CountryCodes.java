package app.mall;

import android.content.Context;

import app.account.CountryCode;
import app.account.SessionStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Resolves country codes to display names using a cached list of supported
 * countries. When the list is not set, the name falls back to the code.
 */
public abstract class CountryCodes {

    /**
     * Null until a list is set. While it is null, lookups go straight to the fallbacks.
     */
    public static final AtomicReference<List<CountryCode>> countries = new AtomicReference<>();

    /**
     * Resolve a bare country code to its localised display name using the
     * cached supported-countries list. Returns an empty string when the code is
     * blank, and falls back to upper-cased code when no local name entry
     * matches.
     */
    public static String resolveCountryName(Context ctx, String code) {
        String normalized = code == null ? "" : code.trim().toUpperCase();
        if (normalized.isEmpty()) return "";
        List<CountryCode> list = countries.get();
        if (list != null) {
            for (CountryCode cc : list) {
                // Matching ignores case and skips null entries. The first match wins.
                if (cc != null && normalized.equalsIgnoreCase(cc.code)) {
                    return cc.localizedName(ctx);
                }
            }
        }
        // CN gets a string resource when no list entry matched. Any other code is returned
        // upper-cased.
        if ("CN".equalsIgnoreCase(normalized)) return ctx.getString(2131887636);
        return normalized;
    }

    /**
     * Resolve a {@code countryCode} field from the API response, falling back
     * to the session's country code. Returns an empty {@link String} when the
     * field is blank and no fallback is set.
     */
    public static String resolveCountryCode(JSONObject fromServer, SessionStore session) {
        // A non-blank server value wins over the session value.
        if (fromServer != null) {
            String cc = fromServer.optString("countryCode", "").trim();
            if (!cc.isEmpty()) return cc.toUpperCase();
        }
        // session must not be null.
        String fb = session.getCountryCode();
        return fb != null ? fb.trim().toUpperCase() : "";
    }
}
