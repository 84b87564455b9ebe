/*
 * Runs one SteeringWheelView step on the UI thread, chosen by action. Action 0 rebuilds the
 * overlay and wheel image, 1 tries to auto-show the widget over its activity, 2 raises the overlay
 * to the front, and any other value clicks the sensor icon. SteeringWheelView posts 0 on attach, 1
 * on the first attach and on each retry, 2 after showing the wheel, and 3 after an auto-show check
 * passes.
 */
package app.ui;

/**
 * Runnable running one of several SteeringWheelView tasks chosen by {@code action}.
 */
public final class FloatingWidgetTask implements Runnable {
    public final int action;
    public final SteeringWheelView widget;

    public FloatingWidgetTask(SteeringWheelView widget, int action) {
        this.action = action;
        this.widget = widget;
    }

    @Override
    public void run() {
        final SteeringWheelView container = this.widget;
        switch (action) {
            case 0:
                {
                    app.ui.GyroControlView sensorView = container.sensorView;
                    if (sensorView != null && sensorView.active) {
                        // A rebuild happens only when the overlay is missing or detached from its
                        // parent, or the wheel is gone, for example after onDetachedFromWindow
                        // nulled both fields. An intact overlay is left as it is.
                        if (container.overlayLayer == null || container.overlayLayer.getParent() == null
                                || container.wheelView == null) {
                            // Only destroy/recreate if actually needed
                            if (container.wheelView != null) {
                                container.wheelView.animate().cancel();
                            }
                            container.overlayLayer = null;
                            container.wheelView = null;
                            container.overlayLayer = container.createOverlayLayer();
                            container.wheelView = container.createWheelView();
                            if (container.overlayLayer != null) {
                                container.overlayLayer.addView(container.wheelView);
                            }
                            // setWheelVisible(true) shows and raises the rebuilt overlay. If
                            // createOverlayLayer returned null, it tries one more build itself.
                            container.setWheelVisible(true);
                        }
                    }
                }
                break;
            case 1:
                SteeringWheelView.tryShowOverActivity(container);
                break;
            case 2:
                container.bringOverlayToFront();
                break;
            default:
                {
                    app.ui.GyroControlView sensorView = container.sensorView;
                    // Only an inactive sensor view gets onIconClicked, so a view that is already
                    // active is not clicked again.
                    if (sensorView != null && !sensorView.active) {
                        sensorView.onIconClicked();
                    }
                }
                break;
        }
    }
}
