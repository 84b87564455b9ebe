/*
 * Holds a SteeringWheelView so it can sit in RockerBarModel.extraListeners while attached.
 */
package app.ui;

public final class WidgetHolder {
    public final SteeringWheelView widget;

    public WidgetHolder(SteeringWheelView widget) {
        this.widget = widget;
    }
}
