/*
 * Thin pass-through for reading a Configuration's locales and for setting them from a
 * LocaleListCompat by unwrapping its LocaleList.
 */
package locale;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigurationCompat {
    public static LocaleList getLocales(Configuration configuration) { return configuration.getLocales(); }
    public static void setLocales(Configuration configuration, LocaleListCompat localeList) { configuration.setLocales(localeList.wrapped.list); } }
