/*
 * Forwards a boolean state to one of three views, with kind choosing the target. Kinds 0 and 1
 * post an ActionRunnable2 carrying the state to the gauge or toggle view's message queue, so it
 * runs later on the UI thread. Any other kind treats the view as a RockerView4.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import app.bridge.Action;
import app.mall.ActionRunnable2;
import app.rocker.RockerView4;

public final class DeferredPost {
    public final int kind;
    public final FrameLayout view;

    public DeferredPost(FrameLayout frameLayout, int i) {
        this.kind = i;
        this.view = frameLayout;
    }

    public final void applyState(boolean z) {
        int i = this.kind;
        Object obj = this.view;
        switch (i) {
            case 0:
                View speedGaugeView = (SpeedGaugeView) obj;
                speedGaugeView.post(new ActionRunnable2(speedGaugeView, z, 2));
                return;
            case 1:
                View speedToggleView = (SpeedToggleView) obj;
                speedToggleView.post(new ActionRunnable2(speedToggleView, z, 3));
                return;
            default:
                RockerView4 rockerView4 = (RockerView4) obj;
                // For true, any pending task is removed from the handler and pendingStart is
                // cleared immediately. For false, an Action is posted to run later on the view's
                // queue.
                if (z) {
                    PendingTask taskRunnable2 = rockerView4.pendingTask;
                    if (taskRunnable2 != null) {
                        rockerView4.handler.removeCallbacks(taskRunnable2);
                        rockerView4.pendingTask = null;
                    }
                    rockerView4.pendingStart = false;
                    return;
                }
                rockerView4.post(new Action(20, rockerView4));
                return;
        }
    }
}
