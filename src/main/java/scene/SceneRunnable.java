package scene;

import app.ui.AudioSceneView;

/**
 * Kind 0: the time a track was given to play on the device has passed, so the scene panel stops
 * showing it as playing.
 */
public final class SceneRunnable implements Runnable {
    public final AudioSceneView controller;
    public final int kind;

    public SceneRunnable(AudioSceneView controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 0 || controller.timeoutTask != this) return;
        controller.timeoutTask = null;
        controller.currentScene = null;
        controller.refreshUi();
    }
}
