/*
 * Holds process-wide visibility switches and fans out each change to registered dialog holders,
 * deferred callbacks and one weakly held camera view. The lists are copy-on-write, so registration
 * can happen while a broadcast is iterating. Both setters return early when the value is
 * unchanged, so repeated calls cause no redundant posts. Each notification is wrapped on its own,
 * and a throwing receiver does not stop the rest.
 */
package app.ui;

import app.mall.ActionRunnable2;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VisibilityBroadcaster {

    /**
     * `DialogHolder` entries, whose owner views receive the `enabled` flag through a posted
     * `ActionRunnable2`.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * `DeferredPost` entries, which are called directly with the new enabled value.
     */
    public static final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    public static volatile boolean enabled = false;
    public static volatile boolean overallVisible = true;
    /**
     * Held weakly so the broadcaster does not keep a `WifiCameraView` alive. A cleared reference
     * is simply skipped.
     */
    public static volatile WeakReference quickActionView = new WeakReference(null);

    public static void setEnabled(boolean value) {
        if (enabled == value) {
            return;
        }
        enabled = value;
        // Enabling or disabling also resets `overallVisible` to the same value, before any
        // listener runs.
        overallVisible = enabled;
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            try {
                View view = ((DialogHolder) it.next()).owner;
                // The update is posted to each owner view rather than applied directly, so it runs
                // on that view's thread.
                view.post(new ActionRunnable2(view, enabled, 4));
            } catch (Exception ignored) {
            }
        }
        Iterator it2 = callbacks.iterator();
        while (it2.hasNext()) {
            try {
                ((DeferredPost) it2.next()).applyState(value);
            } catch (Exception ignored) {
            }
        }
    }

    public static void setOverallVisible(boolean visible) {
        if (overallVisible == visible) {
            return;
        }
        overallVisible = visible;
        WifiCameraView wifiCameraView = (WifiCameraView) quickActionView.get();
        if (wifiCameraView != null) {
            try {
                wifiCameraView.setOverallVisibleFromQuickAction(visible);
            } catch (Exception ignored) {
            }
        }
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            try {
                View view = ((DialogHolder) it.next()).owner;
                // Listeners receive the current `enabled` flag, not the new `visible` value. Only
                // the camera view is given `visible` itself.
                view.post(new ActionRunnable2(view, enabled, 4));
            } catch (Exception ignored) {
            }
        }
    }
}
