/*
 * Handles clicks on the video cover-frame screen, with mode choosing the action: 0 closes the
 * activity, and any other value starts a background frame grab at the current scrub position,
 * guarded by the activity's ready flag.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

public final class CoverFrameClickListener implements View.OnClickListener {
   public final int mode;
   public final ProfileVideoCoverFrameActivity activity;

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         int defaultValue = ProfileVideoCoverFrameActivity.DEFAULT_VALUE;
         this.activity.finish();
         break;
      }
      default: {
         ProfileVideoCoverFrameActivity activity = this.activity;
         // ready is set before the task is queued, so a second tap while it runs fails this test
         // and starts no extra task; nothing in this class clears it again.
         if (activity.scrubEnabled && !activity.ready) {
            activity.ready = true;
            // The button and label change on the click thread, before the background work begins.
            activity.completeTextView.setEnabled(false);
            activity.completeTextView.setTextColor(-1);
            activity.coverTextView.setVisibility(View.VISIBLE);
            double progress = activity.progress;
            String videoPath = activity.videoPath;
            String playSource = activity.playPath;
            Integer durationSec = activity.videoDurationSeconds;
            // The task gets the progress, paths and duration read at tap time; later scrubbing
            // does not change what it receives.
            VideoCoverFrameTask task = new VideoCoverFrameTask(activity, videoPath, playSource, progress, durationSec, 1);
            activity.executor.execute(task);
         }
      }
      }

   }

   public CoverFrameClickListener(ProfileVideoCoverFrameActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
