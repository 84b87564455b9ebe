/*
 * Keeps one process-wide listener list that can be iterated while it is being changed.
 */
package app.mall;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry {
    /**
     * Copy-on-write lets callers iterate safely while others add or remove entries.
     */
    public static final CopyOnWriteArrayList entries = new CopyOnWriteArrayList();
}
