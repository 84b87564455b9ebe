/*
 * Times how long named operators stay off center on an EnergyBarView, or for other kinds passes
 * the rocker state to a BackgroundImageView. It shares lastSeen and accumulated with TaskRunnable
 * kind 0, which charges open intervals every 300 ms; here an operator leaving its active state
 * closes its interval and posts the new level.
 */
package app.ui;

import android.widget.FrameLayout;

import ui.rockerbar.RockerBarModel;
import ui.rockerbar.RockerStateListener;

import java.util.HashSet;

public final class StateListener implements RockerStateListener {
    public final int kind;
    public final FrameLayout target;

    public StateListener(FrameLayout target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRockerStateChanged(int state, RockerBarModel horizontalModel, RockerBarModel verticalModel) {
        switch (kind) {
            case 0:
                /* Accumulates the time each named operator stays active. */
                EnergyBarView view = (EnergyBarView) target;

                if (view.opNames.isEmpty()) {
                    break;
                }
                long nowTime = System.currentTimeMillis();
                // Names of off-center models; a set, so both axes naming one operator count once.
                HashSet<String> active = new HashSet<String>();
                if (horizontalModel != null && !horizontalModel.isCenter() && horizontalModel.mName != null) {
                    active.add(horizontalModel.mName);
                }
                if (verticalModel != null && !verticalModel.isCenter() && verticalModel.mName != null) {
                    active.add(verticalModel.mName);
                }
                for (String op : (Iterable<String>) view.opNames) {
                    boolean isActive = active.contains(op);
                    // lastSeen holds the open interval's start in ms; 0 or absent means inactive.
                    long lastTime = view.lastSeen.containsKey(op) ? (Long) view.lastSeen.get(op) : 0L;
                    if (isActive) {
                        // An already open interval keeps its start, so repeated callbacks while
                        // held don't restart it.
                        if (lastTime <= 0L) {
                            view.lastSeen.put(op, nowTime);
                        }
                    } else if (lastTime > 0L) {
                        view.accumulated += nowTime - lastTime;
                        view.lastSeen.put(op, 0L);
                        // Level is 5 per second held, capped at 100: 4000 ms accumulated gives
                        // 4000*5/1000 = 20.
                        final double consumed = Math.min(view.accumulated * 5.0 / 1000d, 100d);
                        view.post(new ValueRunnable(view, consumed, 1));
                    }
                }
                break;

            default:
                ((BackgroundImageView) target).updateBackground(state, horizontalModel);
                break;
        }

    }
}
