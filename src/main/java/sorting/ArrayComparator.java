package sorting;

import app.account.CountryCode;

import com.raldevan.app.ui.RegionSelectActivity;

import java.util.Comparator;

/**
 * Kind 1 orders regions: the codes listed in {@code order} first, in that order, then the rest by
 * code.
 */
public final class ArrayComparator implements Comparator {
    public final int kind;
    public final String[] order;

    public ArrayComparator(int kind, String[] order) {
        this.kind = kind;
        this.order = order;
    }

    @Override
    public final int compare(Object first, Object second) {
        CountryCode a = (CountryCode) first;
        CountryCode b = (CountryCode) second;
        int byOrder = Integer.compare(RegionSelectActivity.indexOfRegion(a.code, this.order),
                RegionSelectActivity.indexOfRegion(b.code, this.order));
        return byOrder != 0 ? byOrder : a.code.compareToIgnoreCase(b.code);
    }
}
