/*
 * Pairs a key string with a list of filters, both fixed when constructed.
 */
package app.util;

import java.util.List;

public final class ScanGroup {
    public final String key;
    public final List filters;

    public ScanGroup(String str, List list) {
        this.key = str;
        this.filters = list;
    }
}
