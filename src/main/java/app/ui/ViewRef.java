/*
 * Holds a final reference to one WifiCameraView and has no behavior of its own.
 */
package app.ui;

public final class ViewRef {
    public final WifiCameraView view;

    public ViewRef(WifiCameraView view) {
        this.view = view;
    }
}
