/*
 * Keeps a WifiCameraView's touchStartX/Y, touchActive and translateX/Y in step across a gesture,
 * and calls updatePreviewTransform after each pan step. The other kinds always consume the event,
 * so their gesture detector receives the whole event sequence.
 */
package app.ui;

import app.ui.handlers.VideoDetailPresenter;
import app.ui.handlers.FavoritesController;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * The behaviour depends on kind. 0 pans a zoomed camera view, 1 and 2 feed gesture detectors. The
 * library's own tap tracking that the minified build merged here runs from the library itself.
 */
public final class TouchDispatcher implements View.OnTouchListener {
  public final int kind;
  public final Object target;
  public TouchDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
      switch (kind) {
        case 0: {
          WifiCameraView cv = (WifiCameraView) target;
          if (event == null) return false;
  // 双指缩放优先
  try {
    // The scale detector sees every event before the pan logic, so its pinch state is up to date
    // when it is checked below.
    cv.scaleDetector.onTouchEvent(event);
  } catch (Exception ignored) {
  }

  // 在缩放进行中时拦截并不做平移
  ScaleGestureDetector detector = cv.scaleDetector;
  // During multi-touch or an ongoing pinch, the parent is kept from intercepting and touchActive
  // is cleared. Panning therefore resumes only after a fresh ACTION_DOWN, not from stale
  // coordinates.
  if (event.getPointerCount() >= 2 || (detector != null && detector.isInProgress())) {
    try {
      ViewParent parent = v.getParent();
      if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    } catch (Exception ignored) {
    }
    cv.touchActive = false;
    return true;
  }

  // 未放大则不做平移逻辑
  if (cv.zoomScale <= 1.001f) {
    // The 1.001 tolerance treats float scales just above 1 as unzoomed, and returning false lets
    // the parent handle the touch.
    cv.touchActive = false;
    return false;
  }

  final int action = event.getActionMasked();
  switch (action) {
    case MotionEvent.ACTION_DOWN:
      // Raw screen coordinates are used so that moving the preview does not shift the reference
      // point.
      cv.touchStartX = event.getRawX();
      cv.touchStartY = event.getRawY();
      cv.touchActive = true;
      try {
        ViewParent parent = v.getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
      } catch (Exception ignored) {
      }
      return true;
    case MotionEvent.ACTION_MOVE: {
      if (!cv.touchActive) return false;
      float currentX = event.getRawX();
      float currentY = event.getRawY();
      // Each delta is measured from the previous event, not from the gesture start, so a finger
      // moving from 100 to 130 to 150 adds 30 and then 20.
      float deltaX = currentX - cv.touchStartX;
      float deltaY = currentY - cv.touchStartY;
      cv.touchStartX = currentX;
      cv.touchStartY = currentY;
      cv.translateX += deltaX;
      cv.translateY += deltaY;
      cv.updatePreviewTransform();
      return true;
    }
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      cv.touchActive = false;
      return true;
    default:
      return false;
  }
        }
        case 1: {
          FavoritesController presenter = (FavoritesController) target;
          presenter.gestureDetector.onTouchEvent(event);
          return true;
        }
        case 2: {
          VideoDetailPresenter presenter = (VideoDetailPresenter) target;
          presenter.gestureDetector.onTouchEvent(event);
          return true;
        }
        default:
          return false;
      }
    }
}
