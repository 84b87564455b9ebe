/*
 * Scrubs the video cover frame picker from touches while scrubEnabled is set. Action 0 scrubs
 * straight to the touch x on down, up and move. Any other code drags with an offset: it keeps the
 * grab point stored on down and adds half the frame width to the result.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;

public final class VideoCoverTouchListener implements View.OnTouchListener {
   public final int action;
   public final ProfileVideoCoverFrameActivity activity;

    public VideoCoverTouchListener(ProfileVideoCoverFrameActivity activity, int action) {
      this.action = action;
        this.activity = activity;
    }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      ProfileVideoCoverFrameActivity outer = activity;
      switch (action) {
         case 0: {
            if (!outer.scrubEnabled) {
               return false;
            }
            int action = event.getActionMasked();
            switch (action) {
               case 0:
               case 1:
               case 2:
                  outer.scrubToX(event.getX());
                  return true;
               default:
                  return false;
            }
         }
         default: {
            if (!outer.scrubEnabled) {
               return false;
            }
            int action = event.getActionMasked();
            switch (action) {
               case 0:
                  outer.lastTouchX = event.getX();
                  return true;
               case 1:
               case 2:
                  float raw = event.getRawX();
                  float local;
                  View frameView = outer.frameContainerLayout;
                  int[] coord = new int[2];
                  frameView.getLocationOnScreen(coord);
                  // For example, with the frame container at screen x 100, a down at x 30 and a
                  // move to raw x 250, local is 150 minus 30, which is 120. With a frame width of
                  // 200, half is 100, so scrubToX gets 220.
                  local = raw - (float)coord[0];
                  float last = outer.lastTouchX;
                  local -= last;
                  float frameW = outer.computeFrameWidth();
                  outer.scrubToX(local + (frameW /= 2.0F));
                  return true;
               default:
                  return false;
            }
         }
      }
   }
}
