/*
 * Forwards every global layout pass of the observed view tree to AudioSceneView.adjustForKeyboard
 * and keeps no state itself.
 */
package app.ui;

import android.view.ViewTreeObserver;

/** 全局布局变化时通知 AudioSceneView 重新调整。 */
public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public final AudioSceneView target;

    public LayoutWatcher(AudioSceneView target) {
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        target.adjustForKeyboard();
    }

}
