/*
 * Clickable FrameLayout drawn as a translucent box. dispatchDraw paints an inset fill and a thin
 * white border, then draws the children: a centered label of up to two lines and four
 * CornerBorderView pieces pinned to the corners. All sizes are fixed dp constants converted to
 * pixels once in the constructor. applyNormalStyle and applyPressedStyle swap the fill alpha and
 * label colour, then invalidate to redraw.
 */
package com.raldevan.app.miniprogram.components;

import app.ui.CornerBorderView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RnCornerButton extends FrameLayout {

    /**
     * Distance in dp between the view edge and the fill, border, label padding and corner margins;
     * 2dp is 6 px at density 3.0.
     */
    private final float BORDER_INSET_DP = 2f;
    private final float BORDER_LINE_WIDTH_DP = 0.25f;
    private final float CORNER_LINE_WIDTH_DP = 1.25f;
    private final float CORNER_LEN_HEIGHT_DP = 10.9f;
    private final float CORNER_LEN_WIDTH_DP = 12.8f;
    /**
     * Scales the corner stroke: 1.25dp times 1.5 gives 1.875dp, about 5.6 px at density 3.0.
     */
    private final float CORNER_THICKNESS_MULTIPLIER = 1.5f;


    public final float strokeWidth;
    public final float cornerWidth;
    public final float cornerHeight;
    public final float inset;

    public final TextView label;
    public final float padding;

    // Paints
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RnCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);   // ensure dispatchDraw / onDraw run
        setClickable(true);
        setFocusable(true);
        strokeWidth = dpToPx(BORDER_LINE_WIDTH_DP);
        cornerWidth = dpToPx(CORNER_LEN_WIDTH_DP);
        cornerHeight = dpToPx(CORNER_LEN_HEIGHT_DP);
        inset = dpToPx(BORDER_INSET_DP);
        padding = inset;

        // Fill
        fillPaint.setStyle(Paint.Style.FILL);

        // Border stroke
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);

        // Corner L-shapes with SQUARE caps
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(dpToPx(CORNER_LINE_WIDTH_DP) * CORNER_THICKNESS_MULTIPLIER);
        cornerPaint.setColor(Color.WHITE);
        // SQUARE caps extend each stroke end by half the stroke width, so the two arms of an L
        // meet without a notch.
        cornerPaint.setStrokeCap(Paint.Cap.SQUARE);

        // Text
        label = new TextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER;
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // Label padding is the inset rounded to whole pixels, keeping the text inside the fill;
        // 2dp at density 2.625 is 5.25, rounded to 5.
        int round = Math.round(padding);
        label.setPadding(round, round, round, round);
        addView(label, labelParams);
        // Corner pieces are added after the label, so they draw on top of it; each receives this
        // view and a distinct int for its corner.
        addView(new CornerBorderView(this, this.getContext(), 1), this.createCornerParams(Gravity.TOP | Gravity.START));
        addView(new CornerBorderView(this, this.getContext(), 2), this.createCornerParams(Gravity.TOP | Gravity.END));
        addView(new CornerBorderView(this, this.getContext(), 3), this.createCornerParams(Gravity.BOTTOM | Gravity.START));
        addView(new CornerBorderView(this, this.getContext(), 4), this.createCornerParams(Gravity.BOTTOM | Gravity.END));

        this.applyNormalStyle();
    }

    // -------------------------------------------------------------------------
    // Helpers

    public final LayoutParams createCornerParams(int gravity) {
        // The casts truncate: at density 3.0 the 12.8 by 10.9 dp corner becomes 38 by 32 px.
        LayoutParams params = new LayoutParams((int) (cornerWidth), (int) (cornerHeight));
        params.gravity = gravity;
        // Each margin set below equals the rounded padding, so a corner piece sits in from the
        // view edges by the same inset as the fill.
        int length = Math.round(padding);


        if ((gravity & Gravity.TOP) != 0) {
            params.topMargin = length;
        }

        if ((gravity & Gravity.BOTTOM) != 0) {
            params.bottomMargin = length;
        }

        if ((gravity & Gravity.START) != 0) {
            params.leftMargin = length;
        }

        if ((gravity & Gravity.END) != 0) {
            params.rightMargin = length;
        }

        return params;
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    // -------------------------------------------------------------------------
    // Style helpers

    public final void applyPressedStyle() {
        fillPaint.setColor(0x94FFFFFF);
        label.setTextColor(0xFF333333);
        invalidate();
    }

    public final void applyNormalStyle() {
        fillPaint.setColor(0x12FFFFFF);
        label.setTextColor(Color.WHITE);
        invalidate();
    }

    // -------------------------------------------------------------------------
    // Drawing

    @Override
    public final void dispatchDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        // Fill
        canvas.drawRect(inset, inset, w - inset, h - inset, fillPaint);

        // White border
        float half = strokeWidth / 2f;
        canvas.drawRect(inset + half, inset + half,
                w - inset - half, h - inset - half, strokePaint);

        // Text (label child)
        super.dispatchDraw(canvas);
    }

    // -------------------------------------------------------------------------
    // Public API

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }
}
