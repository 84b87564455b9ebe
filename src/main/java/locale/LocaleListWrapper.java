/*
 * Holds a platform LocaleList and delegates equality, hash and text to it; two wrappers are equal
 * when their lists are.
 */
package locale;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList list;
    public LocaleListWrapper(final LocaleList list) {
        this.list = list;
    }
    @Override public final boolean equals(final Object object) {
        final LocaleList otherList = ((LocaleListWrapper)object).list;
        return list.equals(otherList); }
    @Override public final int hashCode() {
        return list.hashCode(); }
    @Override public final String toString() {
        return list.toString(); }
}
