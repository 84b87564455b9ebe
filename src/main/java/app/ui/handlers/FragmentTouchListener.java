/*
 * Handles touches for the mall profile fragment, with the action code choosing the behaviour.
 * Action 0 treats a tap that lifts outside the visible header container as a request for a header
 * background, and launches ProfileHeaderBgActivity through albumLauncher. Action 1 and any other
 * code act on a finger down: they stop enclosing views up to the scroll view from intercepting the
 * gesture.
 */
package app.ui.handlers;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.raldevan.app.ui.ProfileHeaderBgActivity;
import androidx.activity.result.ActivityResultLauncher;


public final class FragmentTouchListener implements View.OnTouchListener {
   public final int action;
   public final MallProfileFragment fragment;

    public FragmentTouchListener(MallProfileFragment fragment, int action) {
      this.action = action;
        this.fragment = fragment;
    }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      MallProfileFragment outer = fragment;
      switch (action) {
         case 0:
            boolean isAdded = false;
            View headerContainer = outer.headerContainer;
            if (headerContainer != null && headerContainer.getVisibility() == View.VISIBLE) {
               Rect visibleRect = new Rect();
               // The visible rect and the raw event point are both in screen coordinates, so they
               // compare directly. isAdded ends true only when the touch lies inside the shown
               // header.
               if (headerContainer.getGlobalVisibleRect(visibleRect)) {
                  float rawX = event.getRawX();
                  float rawY = event.getRawY();
                  boolean contains = visibleRect.contains((int)rawX, (int)rawY);
                  isAdded = contains;
               }
            }
            if (isAdded) {
               // Touches on the header are left unconsumed, so the header's own views handle them.
               return false;
            }
            if (event.getActionMasked() != 1) {
               return false;
            }
            if (outer.isAdded()) {
               ActivityResultLauncher callback = outer.albumLauncher;
               if (callback != null) {
                  Intent intent = new Intent(outer.requireContext(), ProfileHeaderBgActivity.class);
                  callback.launch(intent);
               }
            }
            // Returning true consumes the up event even when the fragment is detached or the
            // launcher is null.
            return true;
         case 1: {
            ViewParent parent = v.getParent();
            if (event.getActionMasked() != 0) {
               return false;
            }
            while (parent != null) {
               parent.requestDisallowInterceptTouchEvent(true);
               if (parent == outer.scrollView) {
                  // The walk stops at the scroll view, so parents above it keep their normal
                  // interception. Returning false lets the view itself still process the down
                  // event.
                  return false;
               }
               parent = parent.getParent();
            }
            return false;
         }
         default: {
            ViewParent parent = v.getParent();
            if (event.getActionMasked() != 0) {
               return false;
            }
            while (parent != null) {
               parent.requestDisallowInterceptTouchEvent(true);
               if (parent == outer.scrollView) {
                  return false;
               }
               parent = parent.getParent();
            }
            return false;
         }
      }
   }
}
