package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画一条从顶部开始的顺时针进度弧。
 */
public class MallShootRecordRingView extends View {
    public float progress;
    public final Paint paint;
    public final RectF arcRect = new RectF();

    public MallShootRecordRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not clickable or focusable, so the ring never takes input from the record button beneath
        // it.
        setClickable(false);
        setFocusable(false);
        float d = getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 5 dp scaled by density, for example 15 px at density 3.
        paint.setStrokeWidth(5.0f * d);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at zero progress, so a freshly reset ring is invisible.
        if (progress <= 0f) {
            return;
        }
        float min = Math.min(getWidth(), getHeight());
        // The radius is about 94% of half the shorter side, so a 120 px view gives about 56.5 px.
        float r = min / 2f * 0.94166666f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at -90°, the 12 o'clock position. A progress of 0.25 sweeps 90°
        // clockwise.
        float sweep = 360f * progress;
        canvas.drawArc(arcRect, -90f, sweep, false, paint);
    }

    public void setProgress(float frac01) {
        // Input is clamped, so 1.3 draws a full circle and -0.2 draws nothing.
        progress = Math.max(0f, Math.min(1f, frac01));
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false passes touches through to the views underneath.
        return false;
    }
}
