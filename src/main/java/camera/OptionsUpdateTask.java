/*
 * Applies a camera options change on the control's executor and links the caller's completer to
 * its outcome. Both kinds follow the same steps: mark updating, fail any earlier pending
 * completer, store the new one, and, when the control is active, get a future from the request
 * builder and attach a TaskRunner to it on the same executor. Only one completer is pending at a
 * time, so each newer update fails the older one.
 */
package camera;

import app.camera.CameraOptionsControl;
import app.concurrent.FutureHandle;
import app.core.CaptureRequestBuilder;
import app.core.TaskRunner;
import app.media.util.CameraException;
import app.executors.CameraExecutor;
import app.futures.Completer;
import app.media.AudioEncoderUtils;
import app.tasks.Listener;
import app.camera.preview.ViewDragUtils;

public final class OptionsUpdateTask implements Runnable {
    public final int kind;

    public final CameraOptionsControl owner;
    public final Completer completer;

    public OptionsUpdateTask(final CameraOptionsControl owner, final Completer completer, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CameraOptionsControl owner = this.owner;
                Completer completer = this.completer;
                // updating stays true until an active control has attached the listener; while the
                // control is inactive it remains set and the completer waits in pendingCompleter.
                owner.updating = true;
                final CameraException exception =
                        new CameraException("Camera2CameraControl was updated with new options.");
                // An older caller is failed with a CameraException rather than left waiting, and
                // the field is cleared before the new completer replaces it.
                if (owner.pendingCompleter != null) {
                    ((Completer) owner.pendingCompleter).setException(exception);
                    owner.pendingCompleter = null;
                }
                owner.pendingCompleter = completer;
                // Nothing is sent while the control is inactive; the completer is left in
                // pendingCompleter.
                if (owner.active) {
                    CaptureRequestBuilder builder = (CaptureRequestBuilder) owner.requestBuilder;
                    Listener listener =
                            new Listener(11, builder);
                    final FutureHandle future =
                            AudioEncoderUtils.toFuture(ViewDragUtils.getFuture(listener));
                    TaskRunner task = new TaskRunner(13, owner);
                    // TaskRunner kind 13 is registered with the future to run on the camera
                    // executor.
                    future.addListener((CameraExecutor) owner.executor, task);
                    owner.updating = false;
                }
                return;
            }
            // Same sequence as kind 0; the caller picks the kind through CaptureOptionsSetter.
            default: {
                CameraOptionsControl owner = this.owner;
                Completer completer = this.completer;
                owner.updating = true;
                CameraException exception =
                        new CameraException("Camera2CameraControl was updated with new options.");
                if (owner.pendingCompleter != null) {
                    ((Completer) owner.pendingCompleter).setException(exception);
                    owner.pendingCompleter = null;
                }
                owner.pendingCompleter = completer;
                if (owner.active) {
                    CaptureRequestBuilder builder = (CaptureRequestBuilder) owner.requestBuilder;
                    Listener listener =
                            new Listener(11, builder);
                    final FutureHandle future =
                            AudioEncoderUtils.toFuture(ViewDragUtils.getFuture(listener));
                    TaskRunner task = new TaskRunner(13, owner);
                    future.addListener((CameraExecutor) owner.executor, task);
                    owner.updating = false;
                }
            }
        }
    }
}
