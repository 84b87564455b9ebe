/*
 * Value wrapper around a platform LocaleList built from comma-separated language tags, with
 * equality, hash and text taken from the wrapped list.
 */
package locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    public static final LocaleListCompat EMPTY;
    public final LocaleListWrapper wrapped;

    static { EMPTY = new LocaleListCompat(new LocaleListWrapper(LocaleList.getEmptyLocaleList())); }

    /**
     * Null or empty input returns the shared EMPTY instance. The -1 limit keeps empty tags, so
     * "en-US,fr," yields three locales, the last parsed from an empty tag.
     */
    public static LocaleListCompat forLanguageTags(final String languages) {
        if (languages == null || languages.isEmpty()) return EMPTY;
        final String[] languageTags = languages.split(",", -1);
        final int count = languageTags.length; final Locale[] tagList = new Locale[count];
        for (int i = 0; i < count; ++i) tagList[i] = LocaleUtils.forLanguageTag(languageTags[i]);
        final LocaleList list = new LocaleList(tagList);
        return new LocaleListCompat(new LocaleListWrapper(list)); }

    public LocaleListCompat(final LocaleListWrapper wrapped) { this.wrapped = wrapped; }

    @Override public boolean equals(final Object obj) { return obj instanceof LocaleListCompat
            && wrapped.equals(((LocaleListCompat) obj).wrapped); }

    @Override public final int hashCode() { return wrapped.list.hashCode(); }

    @Override public final String toString() {return wrapped.list.toString();}
}
