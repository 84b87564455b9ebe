/*
 * Draws a square ring-shaped progress indicator: a full background circle with an arc over it
 * whose sweep follows progress from 0 to 100, starting at the top and running clockwise. init
 * builds both paints from the current colours and stroke width, and each setter updates the
 * matching paint and calls invalidate so onDraw repaints.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度：2.25dp 描边、圆头线帽、白色进度弧，半透明白色背景环。
 */
public class CircularProgressView extends View {
    public Paint progressPaint;
    public Paint ringPaint;
    /**
     * Percentage kept between 0 and 100 by setProgress.
     */
    public float progress = 0;
    public int progressColor = 0xFFFFFFFF;
    public int ringBackgroundColor = 0x33FFFFFF;
    /**
     * Width in pixels shared by both paints; init sets it from dp.
     */
    public float strokeWidth;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // 2.25dp converted to pixels, e.g. 4.5px at density 2.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25f, getResources().getDisplayMetrics());

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ringBackgroundColor);
    }

    public void setProgress(float progress) {
        // Clamped before storing: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void setRingBackgroundColor(int color) {
        this.ringBackgroundColor = color;
        ringPaint.setColor(ringBackgroundColor);
        invalidate();
    }

    public void setStrokeWidthPx(float px) {
        this.strokeWidth = px;
        progressPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two spec sizes so the view is square: 200×120 gives 120×120.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the stroke stays inside the view: a 120px view with a
        // 4.5px stroke gives radius 57.75.
        float radius = Math.min(cx, cy) - strokeWidth / 2;

        RectF oval = new RectF(
                cx - radius, cy - radius, cx + radius, cy + radius);

        // 环背景：完整 360° 圆环
        canvas.drawArc(oval, 0, 360, false, ringPaint);

        // 进度弧，从顶部顺时针绘制
        if (progress > 0) {
            // Sweep is progress/100 of 360°: 25 gives 90°, from the top (-90°) to the 3 o'clock
            // position.
            canvas.drawArc(oval, -90, (progress / 100) * 360, false, progressPaint);
        }

    }
}
