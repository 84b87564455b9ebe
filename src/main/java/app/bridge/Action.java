package app.bridge;

import org.json.JSONObject;

import app.remote.StatsReporter;
import app.rocker.RockerView;
import app.rocker.RockerView3;
import app.ui.ControlPanelView;
import app.ui.EnergyBarView;
import app.ui.MusicLinkageView;
import app.ui.MusicToggleView;
import app.ui.ProgrammingButton;

/**
 * Small tasks merged into one class; the kind picks the job: 7 the callbacks waiting for a program
 * sync run, 11 the gyro starts in mode 2, 14, 17 and 19 a device button, control pad or horn
 * re-check their visibility, 20 a putter rocker returns to neutral, 8 a control panel redraws its
 * buttons, 10 the energy bar lays out, 12 and 15 the next step of a music linkage's action
 * list, 13 a program's run ends, 16 a rocker shows its idle arrows, 18 a rocker host rebuilds for
 * its direction, 23 a mini program's open is reported, 3 the feed reloads after a publish, 9 the
 * follow-up of a mini program's faded splash runs.
 */
public final class Action implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;

    public Action(int kind, Object target) {
        this(target, null, null, null, kind);
    }

    public Action(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Action(Object target, Object first, Object second, Object third) {
        this(target, first, second, third, 0);
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((app.ui.handlers.MainTabResultListener) target).fragment.scheduleRefresh(true);
                return;
            case 9:
                ((Runnable) target).run();
                return;
            case 7:
                for (Object callback : (java.util.List) target) {
                    ((Runnable) callback).run();
                }
                return;
            case 11:
                ((app.ui.GyroControlView) ((app.network.MultiTypeDelegate) target).target)
                        .setModeAndStart(app.ui.GyroscopeMode.MODE2);
                return;
            case 14:
                ((app.ui.FloatingDeviceButton) target).updateVisibility();
                return;
            case 17:
                ((app.rocker.ControlPad) target).refreshVisibility();
                return;
            case 19:
                ((app.rocker.HornView) target).updateVisibility();
                return;
            case 20:
                ((app.rocker.RockerView4) target).reset();
                return;
            case 8:
                ((ControlPanelView) target).updateButtons();
                return;
            case 10:
                ((EnergyBarView) target).relayout();
                return;
            case 12:
                ((MusicLinkageView) target).runNextAction();
                return;
            case 13:
                ((ProgrammingButton) target).stopProgramming();
                return;
            case 15:
                ((MusicToggleView) target).runActions();
                return;
            case 16: {
                RockerView rocker = (RockerView) target;
                // First display: the thumb starts at its rest end, as after a release.
                rocker.thumb.setTranslationY(rocker.isLeft ? -rocker.maxOffset : rocker.maxOffset);
                rocker.updateArrowAlpha(rocker.isLeft ? -1.0f : 1.0f);
                return;
            }
            case 18: {
                RockerView3 host = (RockerView3) target;
                JSONObject config = host.config;
                String direction = config != null ? config.optString("direction", "").trim() : "";
                if (direction.isEmpty()) direction = "vertical";
                String resolved = host.resolveDirection(direction);
                if (!resolved.equals(host.direction) || host.getChildCount() <= 0) {
                    host.direction = resolved;
                    host.buildLayout(resolved);
                }
                return;
            }
            case 2:
                ((transform.EditState) target).cancel();
                return;
            case 23:
                StatsReporter.postJson("/statistics/appOpenAndClose", (JSONObject) target);
                return;
            default:
                return;
        }
    }
}
