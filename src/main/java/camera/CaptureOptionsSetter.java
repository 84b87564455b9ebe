/*
 * Completer callback that schedules an options update on the control's camera executor and returns
 * a label naming the operation; kind 0 runs the add path and any other kind runs the clear path.
 */
package camera;

import app.camera.CameraOptionsControl;
import app.executors.CameraExecutor;
import app.futures.Completer;
import app.futures.CompleterCallback;

public final class CaptureOptionsSetter implements CompleterCallback {
    public final int kind;

    public final CameraOptionsControl owner;

    public CaptureOptionsSetter(final CameraOptionsControl owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object attachCompleter(final Completer completer) {
        switch (this.kind) {
            // Kind 0 maps to update task kind 1 and other kinds to task kind 0; the task runs
            // later on the executor, not inside this call.
            case 0:
                CameraOptionsControl owner = this.owner;
                OptionsUpdateTask task = new OptionsUpdateTask(owner, completer, 1);
                ((CameraExecutor) owner.executor).execute(task);
                return "addCaptureRequestOptions";
            default:
                owner = this.owner;
                task = new OptionsUpdateTask(owner, completer, 0);
                ((CameraExecutor) owner.executor).execute(task);
                return "clearCaptureRequestOptions";
        }
    }
}
