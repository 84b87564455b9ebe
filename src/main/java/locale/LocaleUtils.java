/*
 * Language-tag parsing and a test for whether two locales count as equivalent, where the en-XA and
 * ar-XB pseudo-locales are never equivalent to any other locale.
 */
package locale;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] PSEUDO_LOCALES;
    static { final Locale[] locales = new Locale[2]; Locale locale = new Locale("en", "XA");
        locales[0] = locale; locale = new Locale("ar", "XB"); locales[1] = locale;
        PSEUDO_LOCALES = locales; }
    public static Locale forLanguageTag(String locale) { return Locale.forLanguageTag(locale); }
    /**
     * The languages must match. Then a pseudo-locale on either side gives false, for example en-XA
     * against en-US; otherwise the maximized scripts decide if locale1 has one, and failing that,
     * locale1 must have no country or the same country as locale2.
     */
    public static boolean isEquivalent(Locale locale1, Locale locale2) {
        if (locale1.equals(locale2)) return true;
        if (locale1.getLanguage().equals(locale2.getLanguage())) {
            Locale[] locales = PSEUDO_LOCALES; int length = locales.length; boolean skip; boolean hide = false;
            for (int i = 0; i < length; i++) { skip = locales[i].equals(locale1); if (skip) return false; }
            for (Locale node : locales) { if (node.equals(locale2)) return hide; }
            final String s = androidx.core.text.ICUCompat.maximizeAndGetScript(locale1);
            if (!s.isEmpty()) return s.equals(androidx.core.text.ICUCompat.maximizeAndGetScript(
                    locale2));
            final String c = locale1.getCountry();
            return c.isEmpty() || c.equals(locale2.getCountry()); }
        return false;
    }
}
