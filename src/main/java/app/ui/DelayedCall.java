/*
 * Runnable that carries a mode, an AudioSceneView and a string: mode 0 passes the string to
 * onOtaFinished with false, and any other mode hands it to the static disconnectWithMessage.
 */
package app.ui;

public final class DelayedCall implements Runnable {
    public final int mode;
    public final AudioSceneView target;
    public final String value;

    public DelayedCall(int mode, AudioSceneView target, String value) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only 0 is special; every other mode value takes the disconnect path.
        switch (mode) {
            case 0:
                target.onOtaFinished(value, false);
                return;
            default:
                AudioSceneView.disconnectWithMessage(target, value);
                return;
        }
    }
}
