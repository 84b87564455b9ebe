/*
 * Draws a red band across the top-right corner, with optional bold white text rotated 45 degrees
 * along it. The band's size scales with the shorter side of the view. The view takes neither
 * clicks nor focus.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class UpdateCornerRibbonView extends View {

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path ribbonPath = new Path();

    public String ribbonText = "";

    public UpdateCornerRibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFE53935);
        
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                8.5f,
                context.getResources().getDisplayMetrics()));
        
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Null becomes the empty string, which makes onDraw skip the text entirely.
     */
    public void setRibbonText(String text) {
        ribbonText = text != null ? text : "";
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Corner points scale with depth; for a 100x100 view, depth is 23.5 and the band runs from
        // (37.7,0) and (67.1,0) down to (100,32.9) and (100,62.3).
        float depth = Math.min(w, h) * 0.235f;
        float endX1 = w - depth * 2.65f;
        float endX2 = w - depth * 1.4f;
        float endY2 = depth * 1.4f;
        float endX3 = w;
        float endY3 = depth * 2.65f;

        Path p = ribbonPath;
        p.reset();
        p.moveTo(endX1, 0f);
        p.lineTo(endX2, 0f);
        p.lineTo(endX3, endY2);
        p.lineTo(endX3, endY3);
        p.close();
        canvas.drawPath(p, fillPaint);

        if (!ribbonText.isEmpty()) {
            // Both offsets are a quarter of the summed edge heights; for 100x100 that is about
            // 23.8, so text is anchored near (76.2,23.8) on the band.
            float midX = (endY2 + endY3) / 4f;
            float midY = (endY2 + endY3) / 4f;
            canvas.save();
            canvas.translate(w - midX, midY);
            canvas.rotate(45f);
            // Half the negated ascent-plus-descent moves the baseline so the glyphs center
            // vertically on the anchor.
            float textH = -(textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(ribbonText, 0f, textH, textPaint);
            canvas.restore();
        }
    }

}
