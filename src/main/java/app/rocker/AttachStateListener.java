/*
 * Connects the attach and detach of a view to setup and cleanup for one target object, chosen by
 * an integer kind. For kind 0, attaching subscribes the target's dispatcher to two ConfigStore
 * keys and builds the target's layout for the configured direction. Detaching unsubscribes the
 * dispatcher. For kinds 1 and 2, nothing happens on attach, and detach removes the popup's global
 * layout listener and then this listener. For any other kind, a touch-exploration listener is
 * added to the accessibility manager on attach and removed on detach.
 */
package app.rocker;



import app.bridge.Action;
import app.util.ConfigStore;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;


import popup.AnchoredPopup;
import popup.DialogPopup;

import org.json.JSONObject;

import widget.TouchExplorationLayout;

/**
 * Serves several owners through one type: kind 0 expects a RockerView3, 1 an AnchoredPopup, 2 a
 * DialogPopup, and any other kind a TouchExplorationLayout. A target of the wrong type for its
 * kind fails with ClassCastException on the first attach or detach.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * Both callbacks switch on this value, and it decides which class the target is cast to.
     */
    public final int kind;
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void attachHook(View view) {
    }

    private final void detachHook(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
                RockerView3 welcomeHost = (RockerView3) this.target;
                // If the target is null, this throws NullPointerException before any listener is
                // registered.
                welcomeHost.getClass();
                ConfigStore configStore = ConfigStore.getInstance();
                // The detach branch removes exactly these two key and dispatcher pairs, so the
                // keys must be kept the same in both places.
                configStore.addListener("is_connected", welcomeHost.dispatcher);
                configStore.addListener("device_name", welcomeHost.dispatcher);
                // The layout is only built synchronously on the main thread; from any other thread
                // the work is posted to the view's message queue.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    JSONObject config = welcomeHost.config;
                    // A null config, or a "direction" that is missing or blank, falls back to
                    // "vertical"; for example "  " trims to "" and becomes "vertical".
                    String strOptString = config != null ? config.optString("direction", "").trim() : "";
                    if (strOptString.isEmpty()) {
                        strOptString = "vertical";
                    }
                    String strResolveDirection = welcomeHost.resolveDirection(strOptString);
                    // The layout is rebuilt only when the resolved direction changed or the view
                    // has no children, so re-attaching with the same direction keeps the existing
                    // children.
                    if (!strResolveDirection.equals(welcomeHost.direction) || welcomeHost.getChildCount() <= 0) {
                        welcomeHost.direction = strResolveDirection;
                        welcomeHost.buildLayout(strResolveDirection);
                    }
                } else {
                    welcomeHost.post(new Action(18, welcomeHost));
                }
                break;
            case 1:
            // The popups need no work on attach; their cleanup happens only on detach.
            case 2:
                break;
            default:
                TouchExplorationLayout explorationLayout = (TouchExplorationLayout) this.target;
                if (explorationLayout.listener != null) {
                    AccessibilityManager accessibilityManager = explorationLayout.accessibilityManager;
                    if (accessibilityManager != null) {
                        // Here the layout itself must be attached, not just the view passed to
                        // this callback.
                        if (explorationLayout.isAttachedToWindow()) {
                            AccessibilityManagerCompat.TouchExplorationStateChangeListener listener = explorationLayout.listener;
                            AccessibilityManagerCompat.addTouchExplorationStateChangeListener(accessibilityManager, listener);
                        }
                    }
                }
                break;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                RockerView3 welcomeHost = (RockerView3) this.target;
                welcomeHost.getClass();
                ConfigStore configStore = ConfigStore.getInstance();
                configStore.removeListener("is_connected", welcomeHost.dispatcher);
                configStore.removeListener("device_name", welcomeHost.dispatcher);
                break;
            case 1:
                AnchoredPopup anchoredPopup = (AnchoredPopup) this.target;
                ViewTreeObserver viewTreeObserver = anchoredPopup.viewTreeObserver;
                if (viewTreeObserver != null) {
                    // ViewTreeObserver throws IllegalStateException once it is no longer alive, so
                    // a stale saved observer is replaced with the view's current one before the
                    // listener is removed.
                    if (!viewTreeObserver.isAlive()) {
                        anchoredPopup.viewTreeObserver = view.getViewTreeObserver();
                    }
                    anchoredPopup.viewTreeObserver.removeGlobalOnLayoutListener(anchoredPopup.layoutListener);
                }
                // Removing itself means the popup cleanup runs once for each registration, and
                // later detaches of this view no longer reach it.
                view.removeOnAttachStateChangeListener(this);
                break;
            case 2:
                DialogPopup dialogPopup = (DialogPopup) this.target;
                ViewTreeObserver dialogObserver = dialogPopup.viewTreeObserver;
                // Same cleanup as kind 1, applied to the dialog popup's own observer and layout
                // listener.
                if (dialogObserver != null) {
                    if (!dialogObserver.isAlive()) {
                        dialogPopup.viewTreeObserver = view.getViewTreeObserver();
                    }
                    dialogPopup.viewTreeObserver.removeGlobalOnLayoutListener(dialogPopup.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                break;
            default:
                TouchExplorationLayout explorationLayout = (TouchExplorationLayout) this.target;
                AccessibilityManagerCompat.TouchExplorationStateChangeListener listener = explorationLayout.listener;
                // Unlike attach, removal does not depend on whether the layout is still attached.
                if (listener != null) {
                    AccessibilityManager accessibilityManager = explorationLayout.accessibilityManager;
                    if (accessibilityManager != null) {
                        AccessibilityManagerCompat.removeTouchExplorationStateChangeListener(accessibilityManager, listener);
                    }
                }
                break;
        }
    }
}
