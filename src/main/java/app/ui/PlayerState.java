/*
 * Shared store of the last rocker command state and a registry of rocker slots. Callers first get
 * the single instance with getInstance, register each slot once with addAction, then call
 * dispatchActions. dispatchActions saves its arguments into the fields and walks each slot. For
 * each one it resets or moves a rocker, or posts work to a horn view, based on the slot index, the
 * end flag, the mode and a screen rotation worked out from one of the two ints.
 */
package app.ui;

import android.view.View;

import app.bridge.Action;
import app.core.AppUtils;
import app.rocker.HornView;
import app.rocker.RockerSlot;
import app.rocker.RockerView;
import app.rocker.RockerView2;
import app.rocker.RockerView4;
import ui.rockerbar.RockerBarModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Singleton whose fields serve two roles. addAction and dispatchActions treat them as a
 * GyroscopeMode and a list of RockerSlot. Each call fails with ClassCastException unless the fields
 * hold the types it casts to. The media3 Ogg packet reader that the minified build merged here runs
 * from the library itself.
 */
public final class PlayerState {
    /**
     * Volatile so that a thread reading a non-null instance also sees the fields that were set
     * before the assignment below.
     */
    public static volatile PlayerState instance;
    public boolean endOfStream;
    public Object stream;
    public int pageIndex;
    public int pageOffset;
    public Object actions;

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads from
     * each building an instance. Defaults are end flag false, mode INIT, both ints 1 and an empty
     * list.
     */
    public static PlayerState getInstance() {
        if (instance == null) {
            synchronized (PlayerState.class) {
                if (instance == null) {
                    PlayerState state = new PlayerState();
                    state.endOfStream = false;
                    state.stream = GyroscopeMode.INIT;
                    state.pageIndex = 1;
                    state.pageOffset = 1;
                    state.actions = new ArrayList<>();
                    // Published only after every field is set, so no caller sees a half-built
                    // instance.
                    instance = state;
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates are dropped by the contains check, which uses equals, so registering the same
     * slot twice still gives one entry and one reaction per dispatch.
     */
    public void addAction(RockerSlot slot) {
        ArrayList list = (ArrayList) this.actions;
        if (!list.contains(slot)) {
            list.add(slot);
            list.size();
        }
    }

    /**
     * The arguments are stored first so that each slot reads the same values. pageIndex feeds the
     * left RockerView4 rotation and pageOffset feeds both right rockers.
     */
    public void dispatchActions(boolean endOfStream, GyroscopeMode command, int playbackState, int repeatMode) {
        this.endOfStream = endOfStream;
        this.stream = command;
        this.pageIndex = playbackState;
        this.pageOffset = repeatMode;
        Objects.toString(command);
        // Adding a slot while this loop runs makes the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator<RockerSlot> it = ((ArrayList) this.actions).iterator();
        while (it.hasNext()) {
            RockerSlot slot = it.next();
            boolean eos = this.endOfStream;
            GyroscopeMode mode = (GyroscopeMode) this.stream;
            int pageIdx = this.pageIndex;
            int pageOff = this.pageOffset;
            // Index 0 is a RockerView, 1 a RockerView2, 2 a HornView, and any other index a
            // RockerView4; slot.layout is cast to match.
            switch (slot.index) {
                case 0:
                    RockerView view = (RockerView) slot.layout;
                    // The thumb is reset unless the view is disabled, has no thumb, or the end
                    // flag is set in MODE2.
                    if (!view.disabled && view.thumb != null && !(eos && mode == GyroscopeMode.MODE2)) {
                        RockerView.resetThumb(view);
                        break;
                    }
                    break;
                case 1:
                    // Only the rocker named "RockerRight" is moved by rotation, and only with the
                    // end flag set in MODE1. RockerBarModel.suppressed blocks just that move, not
                    // the resets below.
                    if (eos && mode == GyroscopeMode.MODE1 && "RockerRight".equals(((RockerView2) slot.layout).rockerName)) {
                        RockerView2 view2 = (RockerView2) slot.layout;
                        if (!view2.disabled && view2.thumb != null && !RockerBarModel.suppressed) {
                            int rotation = AppUtils.getScreenRotation(pageOff);
                            // Rotations 1 and 2 leave the thumb alone. Rotation 3 moves it up by
                            // travel with arrows at -1 and sends direction 4, speed 100. Rotation
                            // 4 moves it down with arrows at 1 and sends direction 5, speed -100.
                            // Any other value resets.
                            if (rotation != 1 && rotation != 2) {
                                int direction = 4;
                                int speed;
                                if (rotation != 3) {
                                    if (rotation != 4) {
                                        view2.reset();
                                        break;
                                    }
                                    float travel = view2.travel;
                                    View thumb = view2.thumb;
                                    if (thumb != null) {
                                        // A 50 ms animation moves the thumb to the end of its
                                        // travel before the command is sent.
                                        thumb.animate().translationY(travel).setDuration(50L).start();
                                    }
                                    view2.updateArrows(1.0f);
                                    direction = 5;
                                    speed = -100;
                                } else {
                                    float travel = -view2.travel;
                                    View thumb = view2.thumb;
                                    if (thumb != null) {
                                        thumb.animate().translationY(travel).setDuration(50L).start();
                                    }
                                    view2.updateArrows(-1.0f);
                                    speed = 100;
                                }
                                view2.sendCommand(direction, speed);
                            }
                        }
                    } else if (!eos || mode != GyroscopeMode.MODE1 || !"RockerRight".equals(((RockerView2) slot.layout).rockerName)) {
                        RockerView2 view3 = (RockerView2) slot.layout;
                        if (!view3.disabled && view3.state != 1) {
                            view3.reset();
                            break;
                        }
                    }
                    break;
                case 2:
                    HornView view4 = (HornView) slot.layout;
                    // The horn work runs later on the view's message queue rather than inside this
                    // loop.
                    view4.post(new Action(19, view4));
                    break;
                default:
                    // While suppressed, RockerView4 slots are not touched at all, not even reset.
                    if (RockerBarModel.suppressed) {
                        break;
                    } else {
                        if (eos && mode == GyroscopeMode.MODE1) {
                            if ("RockerLeft".equals(((RockerView4) slot.layout).rockerName)) {
                                RockerView4 rocker = (RockerView4) slot.layout;
                                if (!rocker.disabled && rocker.thumb != null) {
                                    // Left rocker example: rotation 1 or 3 gives thumb at
                                    // -maxTravel, arrows -1, applyState(2, 100). Rotation 2 or 4
                                    // gives +maxTravel, arrows 1, applyState(3, -100). Any other
                                    // value only resets.
                                    int rotation2 = AppUtils.getScreenRotation(pageIdx);
                                    int direction2 = 2;
                                    int speed2 = -100;
                                    if (rotation2 == 1 || rotation2 == 3) {
                                        rocker.moveThumb(-rocker.maxTravel);
                                        rocker.updateArrowAlpha(-1.0f);
                                        speed2 = 100;
                                    } else if (rotation2 == 2 || rotation2 == 4) {
                                        rocker.moveThumb(rocker.maxTravel);
                                        rocker.updateArrowAlpha(1.0f);
                                        direction2 = 3;
                                    } else {
                                        rocker.reset();
                                        break;
                                    }
                                    rocker.applyState(direction2, speed2, false);
                                }
                            } else if ("RockerRight".equals(((RockerView4) slot.layout).rockerName)) {
                                RockerView4 rocker2 = (RockerView4) slot.layout;
                                if (!rocker2.disabled && rocker2.thumb != null) {
                                    // The right rocker uses pageOffset. Rotations 1 and 2 do
                                    // nothing, 3 gives applyState(2, 100), 4 gives applyState(3,
                                    // -100), and any other value resets.
                                    int rotation3 = AppUtils.getScreenRotation(pageOff);
                                    if (rotation3 != 1 && rotation3 != 2) {
                                        if (rotation3 == 3) {
                                            rocker2.moveThumb(-rocker2.maxTravel);
                                            rocker2.updateArrowAlpha(-1.0f);
                                            rocker2.applyState(2, 100, false);
                                        } else if (rotation3 == 4) {
                                            rocker2.moveThumb(rocker2.maxTravel);
                                            rocker2.updateArrowAlpha(1.0f);
                                            rocker2.applyState(3, -100, false);
                                        } else {
                                            rocker2.reset();
                                        }
                                    }
                                }
                            } else {
                                // Rockers with any other name keep their position while the end
                                // flag is set in MODE1.
                                continue;
                            }
                        } else {
                            RockerView4 view5 = (RockerView4) slot.layout;
                            // Without the end flag in MODE1, each enabled rocker not in state 1
                            // goes back to rest.
                            if (view5.disabled || view5.state == 1) {
                                break;
                            } else {
                                view5.reset();
                                break;
                            }
                        }
                    }
            }
        }
    }
}
