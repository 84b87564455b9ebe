/*
 * Routes a ConfigStore key change to the view or activity it was built for, chosen by kind: 0 is a
 * ControlPanelView, 1 a FloatingDeviceButton, 2 a ControlPad, 3 a RockerView3, and any other value
 * a BluetoothProgrammableActivity. Except for kind 3 on the main thread, every branch passes the
 * work to the UI thread by posting an Action or a BluetoothRunnable instead of touching views on
 * the caller's thread.
 */
package app.ui;

import android.os.Looper;
import android.view.KeyEvent;

import app.bridge.Action;
import app.ui.handlers.BluetoothRunnable;
import app.rocker.ControlPad;
import app.rocker.RockerView3;
import com.raldevan.app.ui.BluetoothProgrammableActivity;

import org.json.JSONObject;

public final class EventDispatcher {
    public final int kind;
    public final KeyEvent.Callback target;

    public EventDispatcher(KeyEvent.Callback target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public final void dispatchEvent(String name) {
        Object obj = this.target;
        switch (kind) {
            case 0: {
                ControlPanelView rootView = (ControlPanelView) obj;
                // Only the device name and connection keys matter to this panel; other keys are
                // ignored.
                if ("device_name".equals(name) || "is_connected".equals(name)) {
                    rootView.post(new Action(8, rootView));
                    break;
                } else {
                    break;
                }
            }
            case 1: {
                FloatingDeviceButton rootView = (FloatingDeviceButton) obj;
                if ("device_name".equals(name) || "is_connected".equals(name)) {
                    rootView.post(new Action(14, rootView));
                    break;
                } else {
                    break;
                }
            }
            case 2: {
                ControlPad rootView = (ControlPad) obj;
                // A ControlPad is refreshed on any key, with no name filter.
                rootView.post(new Action(17, rootView));
                break;
            }
            case 3: {
                final RockerView3 rootView = (RockerView3) obj;
                // On the main thread the direction is resolved and applied directly; on any other
                // thread an Action is posted to the view instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    JSONObject config = rootView.config;
                    // Falls back to a vertical layout when no direction is configured
                    String dir = "vertical";
                    if (config != null) {
                        String dir2 = config.optString("direction", "").trim();
                        if (!dir2.isEmpty()) {
                            dir = dir2;
                        }
                    }
                    final String resolvedDirection = rootView.resolveDirection(dir);
                    String currentDirection = rootView.direction;
                    // The layout is rebuilt only when the resolved direction changed or the view
                    // has no children yet, so repeated notifications with the same config do no
                    // work.
                    if (!resolvedDirection.equals(currentDirection) || rootView.getChildCount() <= 0) {
                        rootView.direction = resolvedDirection;
                        rootView.buildLayout(resolvedDirection);
                    }
                } else {
                    rootView.post(new Action(18, rootView));
                }
                break;
            }
            default: {
                BluetoothProgrammableActivity host = (BluetoothProgrammableActivity) obj;
                host.runOnUiThread(new BluetoothRunnable(host, 0));
                break;
            }
        }
    }
}
