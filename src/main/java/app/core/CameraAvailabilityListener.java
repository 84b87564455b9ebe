/*
 * Records whether one camera id is available and, when that camera becomes available again while
 * its controller is at state 4, asks the controller to reopen it. Callbacks for any other camera
 * id are ignored.
 */
package app.core;

import android.hardware.camera2.CameraManager;

/** Camera available state listener, from Camera API */
public final class CameraAvailabilityListener extends CameraManager.AvailabilityCallback {
  /**
   * Starts true and is changed only by callbacks whose id matches cameraId.
   */
  public boolean available = true;

  /** Target camera id */
  public final String cameraId;
  public final CameraController camera;

  /** @param cameraId target camera id */
  public CameraAvailabilityListener(CameraController instance, String cameraId) {
    this.camera = instance;
    this.cameraId = cameraId;
  }

  @Override
  public final void onCameraAvailable(String cameraId) {
    if (this.cameraId.equals(cameraId)) {
      this.available = true;

      // Availability is recorded in every state, but a reopen is requested only from state 4.
      if (camera.state != 4) return;
      camera.reopenIfNeeded(false);
    }
  }

  @Override
  public final void onCameraUnavailable(String cameraId) {
    if (!this.cameraId.equals(cameraId)) return;
    available = false;
  }
}
