/*
 * A list filter that behaves in one of two ways, chosen once at construction. Kind 0 matches weak
 * references whose referent has been cleared. Any other kind matches music items that are not
 * marked online.
 */
package app.mall;

import app.background.MusicItem;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

public final class ObsoleteRefPredicate implements Predicate {
    public final int kind;

    public ObsoleteRefPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        // Any non-zero kind matches local (not online) music items.
        if (this.kind != 0) {
            return !((MusicItem) obj).online;
        }
        // With kind 0, every element must be a WeakReference. It matches once the referent has
        // been collected.
        WeakReference weakRef = (WeakReference) obj;
        return weakRef.get() == null;
    }
}
