/*
 * Draws a pill-shaped on/off switch of a fixed 51 by 31 dp, whose thumb position and colours
 * follow a progress value from 0 (off) to 1 (on). Animation runs inside onDraw: fromProgress,
 * toProgress and animationStart must be set before animating is turned on, and each frame moves
 * progress forward until 180 ms have passed. The view also keeps the static
 * RockerBarModel.reverseHexPairs flag in line with its state. Whenever it changes that flag here,
 * it resets the model's cached command, state, speeds and pick log.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import app.mall.ActionClickListener;
import ui.rockerbar.RockerBarModel;

public final class ToggleSwitchView extends FrameLayout {

  public boolean checked = false;
  public float progress;
  public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
  public float fromProgress;
  public float toProgress;
  public long animationStart;
  public boolean animating;
  public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint trackStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint thumbShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final RectF bounds = new RectF();
  public final int switchWidth;
  public final int switchHeight;
  public final float strokeWidth;
  public final float thumbRadius;
  public final float thumbInset;

  public ToggleSwitchView(Context context) {
    super(context);
    setWillNotDraw(false);
    setClickable(true);
    setFocusable(true);
    setBackground(null);
    // At density 1 this gives a 51 by 31 pixel switch, a 2.5 pixel inset and a thumb radius of (31
    // - 5) / 2 = 13.
    switchWidth = Math.round(dp(51.0f));
    switchHeight = Math.round(dp(31.0f));
    thumbInset = dp(2.5f);
    thumbRadius = ((float)switchHeight - thumbInset * 2.0f) / 2.0f;
    // The stroke is kept at one pixel or more on low-density screens.
    strokeWidth = Math.max(1.0f, dp(1.0f));
    setLayoutParams(new FrameLayout.LayoutParams(switchWidth, switchHeight));
    trackStrokePaint.setStyle(Paint.Style.STROKE);
    trackStrokePaint.setStrokeWidth(strokeWidth);
    thumbPaint.setStyle(Paint.Style.FILL);
    thumbPaint.setColor(Color.WHITE);
    thumbShadowPaint.setStyle(Paint.Style.FILL);
    thumbShadowPaint.setColor(0x66000000);
    progress = 0.0f;
    // Sync the shared model with the initial state and reset its buffered data on change
    if (RockerBarModel.reverseHexPairs != checked) {
      // checked is still false at this point, so the model is reset only when something earlier
      // left reverseHexPairs true.
      RockerBarModel.reverseHexPairs = checked;
      RockerBarModel.lastCommand = null;
      RockerBarModel.lastState = 1;
      RockerBarModel.lastVerticalSpeed = 0;
      RockerBarModel.lastHorizontalSpeed = 0;
      RockerBarModel.lastPickLog = null;
    }
    setOnClickListener(new ActionClickListener(8, this));
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Leaving the window turns reverseHexPairs off and clears the same cached model values, so the
    // shared flag does not stay on after the switch is gone.
    if (RockerBarModel.reverseHexPairs) {
      RockerBarModel.reverseHexPairs = false;
      RockerBarModel.lastCommand = null;
      RockerBarModel.lastState = 1;
      RockerBarModel.lastVerticalSpeed = 0;
      RockerBarModel.lastHorizontalSpeed = 0;
      RockerBarModel.lastPickLog = null;
    }
  }

  /**
   * Blends each ARGB channel separately, with ratio clamped to 0..1. For example, ratio 0.5 from
   * 0x4DFFFFFF to 0xCC0A84FF gives alpha 141, red 133, green 194 and blue 255, that is 0x8D85C2FF.
   */
  public static int blendColor(float ratio, int from, int to) {
    float clamped = Math.max(0.0f, Math.min(1.0f, ratio));
    int fromA = (from >>> 24) & 0xFF;
    int fromR = (from >>> 16) & 0xFF;
    int fromG = (from >>> 8) & 0xFF;
    int fromB = from & 0xFF;
    int toA = (to >>> 24) & 0xFF;
    int toR = (to >>> 16) & 0xFF;
    int toG = (to >>> 8) & 0xFF;
    int toB = to & 0xFF;
    int a = Math.round(fromA + (toA - fromA) * clamped) & 0xFF;
    int r = Math.round(fromR + (toR - fromR) * clamped) & 0xFF;
    int g = Math.round(fromG + (toG - fromG) * clamped) & 0xFF;
    int b = Math.round(fromB + (toB - fromB) * clamped) & 0xFF;
    return (a << 24) | (r << 16) | (g << 8) | b;
  }

  public final float dp(float value) {
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
    return TypedValue.applyDimension(1, value, getResources().getDisplayMetrics());
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (animating) {
      float duration = 180f;
      // time is the elapsed fraction of the 180 ms animation; at 1 or more, progress snaps to
      // toProgress and the animation stops.
      float time = (System.currentTimeMillis() - animationStart) / duration;
      if (time >= 1.0f) {
        progress = toProgress;
        animating = false;
      } else {
        float eased = interpolator.getInterpolation(time);
        progress = app.util.InlineHelpers.lerp(toProgress, fromProgress, eased, fromProgress);
        // Another frame is requested only while the animation is unfinished.
        postInvalidateOnAnimation();
      }
    }
    // The track is inset by half the stroke width so the stroke is not clipped at the view's
    // edges.
    float padding = strokeWidth * 0.5f;
    bounds.set(padding, padding, (float)switchWidth - padding, (float)switchHeight - padding);
    float radius = bounds.height() / 2.0f;
    int trackFill = blendColor(progress, 0x4DFFFFFF, 0xCC0A84FF);
    int stroke = blendColor(progress, 0xB3FFFFFF, 0xE6FFFFFF);
    trackPaint.setColor(trackFill);
    trackStrokePaint.setColor(stroke);
    canvas.drawRoundRect(bounds, radius, radius, trackPaint);
    canvas.drawRoundRect(bounds, radius, radius, trackStrokePaint);
    float startX = thumbInset + thumbRadius;
    float endX = (float)switchWidth - thumbInset - thumbRadius;
    // At density 1 the thumb centre runs from 15.5 at progress 0 to 35.5 at progress 1, which is
    // 25.5 halfway.
    float centerX = startX + (endX - startX) * progress;
    float centerY = (float)switchHeight / 2.0f;
    // The shadow is the same circle moved 0.8 dp down and drawn first, so the white thumb covers
    // all of it except the lower edge.
    canvas.drawCircle(centerX, centerY + dp(0.8f), thumbRadius, thumbShadowPaint);
    canvas.drawCircle(centerX, centerY, thumbRadius, thumbPaint);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's constraints and always reports the fixed switch size.
    setMeasuredDimension(switchWidth, switchHeight);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      setAlpha(0.85f);
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      setAlpha(1.0f);
    }
    // The alpha change gives pressed feedback, and passing the event on to super keeps the click
    // listener firing.
    return super.onTouchEvent(event);
  }
}
