package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a white rectangular border plus eight short corner strokes. Alpha and colour filter always
 * go to both paints together, so border and corners fade as one.
 */
public final class CornerFrameDrawable extends Drawable {
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float cornerLength;

    public CornerFrameDrawable(float density) {
        borderPaint.setStyle(Paint.Style.STROKE);
        // Scales with density but never drops below 1px; at density 3 the border is 3px wide.
        borderPaint.setStrokeWidth(Math.max(1.0f, 1.0f * density));
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeJoin(Paint.Join.MITER);

        cornerPaint.setStyle(Paint.Style.STROKE);
        // Corner strokes are heavier than the border: 6.6px at density 3, never under 1.5px.
        cornerPaint.setStrokeWidth(Math.max(1.5f, 2.2f * density));
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
        cornerPaint.setStrokeJoin(Paint.Join.MITER);

        cornerLength = 12.0f * density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty or inverted bounds draw nothing.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // Despite its name, this is the full border stroke width. The inset is 8% of it, so a 3px
        // stroke gives a 0.24px inset.
        float half = borderPaint.getStrokeWidth();
        float inset = half * 0.08f;
        float left = bounds.left + inset;
        float top = bounds.top + inset;
        float right = bounds.right - inset;
        float bottom = bounds.bottom - inset;
        canvas.drawRect(left, top, right, bottom, borderPaint);

        float width = right - left;
        float height = bottom - top;
        // Arms are capped so opposite corners cannot meet on small bounds. At density 3 a
        // 50px-wide frame gets 16px arms instead of 36px.
        float horizontalLength = Math.min(cornerLength, width * 0.32f);
        float verticalLength = Math.min(cornerLength, height * 0.36f);
        float margin = Math.max(cornerPaint.getStrokeWidth() * 0.18f, half * 0.1f);

        canvas.drawLine(left + margin, top + margin, left + horizontalLength, top + margin, cornerPaint);
        canvas.drawLine(left + margin, top + margin, left + margin, top + verticalLength, cornerPaint);
        canvas.drawLine(right - horizontalLength, top + margin, right - margin, top + margin, cornerPaint);
        canvas.drawLine(right - margin, top + margin, right - margin, top + verticalLength, cornerPaint);
        canvas.drawLine(left + margin, bottom - verticalLength, left + margin, bottom - margin, cornerPaint);
        canvas.drawLine(left + margin, bottom - margin, left + horizontalLength, bottom - margin, cornerPaint);
        canvas.drawLine(right - margin, bottom - verticalLength, right - margin, bottom - margin, cornerPaint);
        canvas.drawLine(right - horizontalLength, bottom - margin, right - margin, bottom - margin, cornerPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        cornerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Alpha can be lowered and strokes are anti-aliased, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
