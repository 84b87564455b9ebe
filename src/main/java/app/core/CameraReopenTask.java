/*
 * Runs one of two steps that share an owner. Kind 0 hands a kind-1 task to the controller's
 * executor, but only the first time for that owner. Kind 1 reopens the camera only if the
 * controller is still at state 8, and otherwise logs the state it skipped.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

import util.Holder;

public final class CameraReopenTask implements Runnable {
  public final int kind;
  public final androidx.lifecycle.Z_2 owner;

  public CameraReopenTask(androidx.lifecycle.Z_2 owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        var owner = this.owner;
        // getAndSet on the AtomicBoolean taken from owner.c lets only the run that flips it from
        // false to true schedule the reopen. Any later kind-0 run does nothing.
        if (!((AtomicBoolean) owner.c).getAndSet(true))
          ((CameraController) ((Holder) owner.d).value).executor.execute(new CameraReopenTask(owner, 1));
        return;
      }

      default: {
        var owner = this.owner;
        // The state can change between scheduling and running, so it is checked again here on the
        // executor.
        if (((CameraController) ((Holder) owner.d).value).state == 8) {
          ((CameraController) ((Holder) owner.d).value).log("Camera onError timeout, reopen it.", null);
          ((CameraController) ((Holder) owner.d).value).setState(7);
          ((CameraController) ((Holder) owner.d).value).reopenHelper.reopen();
        } else {
          var camera = (CameraController) ((Holder) owner.d).value;
          camera.log("Camera skip reopen at state: ".concat(AppUtils.stateName(camera.state)), null);
        }
      }
    }
  }
}
