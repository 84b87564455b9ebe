/*
 * Runnable that either finishes a PostAction (kind 0) or cancels its future with interruption
 * allowed (any other kind), so either outcome can be scheduled as a task.
 */
package camera.core;

import app.deeplink.PostAction;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final PostAction completer;

    public DeferredTask(PostAction deferrableSurface, int i) {
        this.kind = i;
        this.completer = deferrableSurface;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.completer.finish();
                return;
            default:
                this.completer.future.cancel(true);
                return;
        }
    }
}
