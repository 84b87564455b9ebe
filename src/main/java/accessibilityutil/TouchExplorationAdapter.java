package accessibilityutil;

import android.view.accessibility.AccessibilityManager;

import accessibility.Listener;

/** Hands the platform's touch-exploration changes to a Listener; equal when the listener is. */
public final class TouchExplorationAdapter implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final Listener listener;

    public TouchExplorationAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        listener.onTouchExplorationStateChanged(enabled);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TouchExplorationAdapter && ((TouchExplorationAdapter) o).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}
