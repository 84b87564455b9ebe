/*
 * Runs one of three jobs, chosen by mode. Modes 0 and 1 work out a video's width and height, first
 * from MallApi.getVideoDimensions and then from MallApi.getRemoteImageSize, and store them under
 * timestamp in either a VideoFeedFragment or a ProfileVideoDetailActivity. Any other mode passes a
 * camera buffer-lost event to the CaptureCallback held by a CaptureCallbackHolder. The fields are
 * typed Object and reused by every mode, so the casts in run hold only when the mode matches the
 * constructor that filled them.
 */
package app.ui.handlers;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import app.core.CaptureCallbackHolder;
import app.mall.MallApi;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class CaptureRunnable implements Runnable {
   public final int mode;
   public final long timestamp;
   public final Object target;
   public final Object context;
   public final Object argument;
   public final Object surface;

   /**
    * Camera form: the mode is always 2, and the frame number is kept in timestamp, which run
    * passes on as the lost frame's number.
    */
   public CaptureRunnable(CaptureCallbackHolder holder, CameraCaptureSession session, CaptureRequest request, Surface surface, long frameNumber) {
      this.mode = 2;
      this.target = holder;
      this.context = session;
      this.argument = request;
      this.surface = surface;
      this.timestamp = frameNumber;
   }

   /**
    * Video-size form: surfaceKey ends up in surface, which run passes as a String to
    * getRemoteImageSize.
    */
   public CaptureRunnable(Object target, Context context, String argument, long timestamp, String surfaceKey, int mode) {
      this.mode = mode;
      this.target = target;
      this.context = context;
      this.argument = argument;
      this.timestamp = timestamp;
      this.surface = surfaceKey;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: {
            VideoFeedFragment fragment = (VideoFeedFragment)target;
            // Prefer the locally probed size; fall back to the remote image size if nothing is cached yet
            int[] localSize = MallApi.getVideoDimensions((Context)context, (String)argument);
            // A size is used only if it has at least two entries and both are positive; for
            // example {0, 720} is rejected and the remote lookup runs instead.
            if (localSize != null && localSize.length >= 2 && localSize[0] > 0 && localSize[1] > 0) {
               fragment.cacheVideoSize(timestamp, localSize[0], localSize[1]);
               return;
            }

            int[] remoteSize = MallApi.getRemoteImageSize((String)surface);
            // The remote size is stored only when nothing is cached for this timestamp, so it
            // never overwrites an existing entry; a local size, by contrast, is always stored.
            if (remoteSize != null && remoteSize.length >= 2 && remoteSize[0] > 0 && remoteSize[1] > 0 && !fragment.sizeCache.containsKey(timestamp)) {
               fragment.cacheVideoSize(timestamp, remoteSize[0], remoteSize[1]);
            }
            return;
         }
         case 1: {
            ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity)target;
            // Same lookup order and checks as mode 0, but the size is cached on the activity.
            int[] localSize = MallApi.getVideoDimensions((Context)context, (String)argument);
            if (localSize != null && localSize.length >= 2 && localSize[0] > 0 && localSize[1] > 0) {
               activity.cacheVideoSize(timestamp, localSize[0], localSize[1]);
               return;
            }

            int[] remoteSize = MallApi.getRemoteImageSize((String)surface);
            if (remoteSize != null && remoteSize.length >= 2 && remoteSize[0] > 0 && remoteSize[1] > 0 && !activity.sizeCache.containsKey(timestamp)) {
               activity.cacheVideoSize(timestamp, remoteSize[0], remoteSize[1]);
            }
            return;
         }
         // Covers mode 2 and any other mode value.
         default:
            ((CameraCaptureSession.CaptureCallback)((CaptureCallbackHolder)target).callback).onCaptureBufferLost((CameraCaptureSession)context, (CaptureRequest)argument, (Surface)surface, this.timestamp);
            return;
      }
   }
}
