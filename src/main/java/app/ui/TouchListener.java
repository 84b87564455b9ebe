/*
 * Touch listener with two modes. Mode 0 serves a ControlPanelView button: pressing sends the
 * button's command and marks the view pressed, while lifting or cancelling sends the panel's
 * pressOutCmd. Mode 1 lets a BluetoothProgrammableActivity tell a tap or vertical scroll apart
 * from a rightward drag of a BleMoveAction. It keeps the shared gesture state in the activity's
 * pendingRefresh, pendingFlag, pendingAction and unusedView, and calls startDrag, handleDragMove
 * and finishDrag.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ble.program.BleMoveAction;
import requests.PendingRequest;
import com.raldevan.app.ui.BluetoothProgrammableActivity;

public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object data;
    public final KeyEvent.Callback target;

    /**
     * The kind argument is not used; this constructor always selects mode 0.
     */
    public TouchListener(ControlPanelView controlPanelView, int kind, PendingRequest pendingRequest) {
        super();
        this.kind = 0;
        this.target = controlPanelView;
        this.data = pendingRequest;
    }

    public TouchListener(BluetoothProgrammableActivity bluetoothProgrammableActivity, BleMoveAction bleMoveAction) {
        super();
        this.kind = 1;
        this.target = bluetoothProgrammableActivity;
        this.data = bleMoveAction;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Object obj = this.target;
        Object bluetoothProgrammableActivity = this.data;
        int action = kind;
        switch (action) {
            case 0: {
                final ControlPanelView blockView = (ControlPanelView) obj;
                // Masked actions: 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE and 3
                // ACTION_CANCEL.
                action = event.getActionMasked();
                String pendingRequest = blockView.pressOutCmd;
                if (action != 0) {
                    if (action == 1 || action == 3) {
                        try {
                            ControlPanelView.trimToNull(pendingRequest);
                        } catch (Exception ignored) {
                        }
                        // Release and cancel both send the press-out command; moves and other
                        // actions send nothing.
                        blockView.sendCommand(pendingRequest);
                        v.setPressed(false);
                    }
                    break;
                } else {
                    PendingRequest request = (PendingRequest) bluetoothProgrammableActivity;
                    try {
                        if (request != null) {
                            ControlPanelView.trimToNull((String) request.command);
                        }
                        ControlPanelView.trimToNull(pendingRequest);
                    } catch (Exception ignored) {
                    }
                    // On press the button's own command is sent; sendCommand ignores a blank one.
                    blockView.sendCommand((String) request.command);
                    v.setPressed(true);
                    break;
                }
            }
            default: {
                final BluetoothProgrammableActivity host = (BluetoothProgrammableActivity) obj;
                final BleMoveAction action2 = (BleMoveAction) bluetoothProgrammableActivity;
                // The slop is the larger of 8 dp and the system touch slop, so a small system
                // value cannot make drags start too easily.
                final int touchSlop = Math.max(host.dp(8), ViewConfiguration.get(host).getScaledTouchSlop());
                action = event.getActionMasked();
                if (action == 0) {
                    // Down records the start point and the candidate action. pendingRefresh means
                    // a gesture is being judged, and pendingFlag means it has already been
                    // decided.
                    host.pendingRefresh = true;
                    host.pendingFlag = false;
                    host.unusedScale = event.getRawX();
                    host.unusedOffset = event.getRawY();
                    host.pendingAction = action2;
                    host.unusedView = v;
                    // Parents may still intercept at first, so a scrolling container can take over
                    // the gesture.
                    BluetoothProgrammableActivity.setParentsDisallowIntercept(v, false);
                    return true;
                } else if (action == 1 || action == 3) {
                    if (host.dragging) {
                        // Only ACTION_UP commits the drag; a cancel ends it without committing.
                        boolean dragCommitted = event.getActionMasked() == 1;
                        host.finishDrag(dragCommitted);
                        host.pendingRefresh = false;
                        host.pendingFlag = false;
                        host.pendingAction = null;
                        host.unusedView = null;
                        return true;
                    } else {
                        host.pendingRefresh = false;
                        host.pendingFlag = false;
                        host.pendingAction = null;
                        host.unusedView = null;
                        // The gesture state is reset so the next press starts fresh.
                        return false;
                    }
                } else if (action == 2) {
                    if (host.dragging) {
                        host.handleDragMove(event);
                        return true;
                    } else if (!host.pendingRefresh || host.pendingFlag) {
                        return false;
                    } else {
                        float dx = event.getRawX() - host.unusedScale;
                        float dy = event.getRawY() - host.unusedOffset;
                        // Still within the touch slop: keep consuming the gesture
                        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return true;
                        }
                        // The slop is exceeded, so the decision is made exactly once, here.
                        host.pendingFlag = true;
                        // A mainly horizontal swipe starts a drag
                        if (dx > (float) touchSlop && dx > Math.abs(dy)) {
                            // For example, with slop 16, dx = 30 and dy = 10 start a drag; dx =
                            // -30, or dx = 20 with dy = 25, do not.
                            BluetoothProgrammableActivity.setParentsDisallowIntercept(v, true);
                            // Falls back to this listener's own action and view if the stored ones
                            // were cleared.
                            BleMoveAction pending = host.pendingAction == null ? action2 : host.pendingAction;
                            View anchor = host.unusedView == null ? v : host.unusedView;
                            host.startDrag(true, pending, -1, anchor, event);
                            return true;
                        }
                        // Not a rightward swipe: parents may take over, the state is cleared and
                        // the event is left unconsumed.
                        BluetoothProgrammableActivity.setParentsDisallowIntercept(v, false);
                        host.pendingRefresh = false;
                        host.pendingFlag = false;
                        host.pendingAction = null;
                        host.unusedView = null;
                        return false;
                    }
                } else {
                    // Other actions, such as extra pointers, are consumed only during a drag.
                    return host.dragging;
                }
            }
        }
        // Mode 0 breaks out to here and always consumes the event.
        return true;
    }
}
