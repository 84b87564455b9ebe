/*
 * Runs a deferred WifiCameraView task chosen by kind. Kind 0 takes a photo. Kind 1 gives the
 * VideoRecorder singleton the application context of the view's activity and then resumes the
 * camera. Any other kind clicks the camera view when it exists.
 */
package app.ui;

import android.content.Context;

import app.recording.VideoRecorder;

public final class ViewTaskRunnable implements Runnable {
  public final int kind;
  public final WifiCameraView owner;
  public ViewTaskRunnable(WifiCameraView owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

    @Override
    public final void run() {
      switch (kind) {
        case 0: {
          owner.takePhoto();
          break;
        }
        case 1: {
          WifiCameraView cv = owner;
          try {
            // A failed context lookup is ignored, and the camera is resumed either way.
            final Context ctx = WifiCameraView.findActivity(cv.getContext());
            if (ctx != null) {
              final VideoRecorder recorder = VideoRecorder.getInstance();
              recorder.context = ctx.getApplicationContext();
            }
          } catch (Throwable ignored) {
          }
          cv.resumeCamera();
          break;
        }
        default: {
          WifiCameraView cv = owner;
          try {
            if (cv.camera != null) {
              cv.camera.performClick();
              return;
            }
          } catch (Exception ignored) {
          }
          break;
        }
      }
    }
}
