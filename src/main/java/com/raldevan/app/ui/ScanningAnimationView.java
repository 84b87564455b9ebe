/*
 * Draws six white concentric rings that either drift outward with fading alpha or, once stopped,
 * stay still at fixed alphas. Ring spacing comes from the smaller side of the view. The moving
 * state reads one phase value, circleScales[0], which a setter changes before redrawing.
 * stopAnimation, which also runs when the view is detached, cancels any animator set and switches
 * drawing to the still pattern.
 */
package com.raldevan.app.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanningAnimationView extends View {
    public final Paint paint;
    public final float[] circleScales = new float[6];
    public final float[] circleAlphas = new float[6];
    public boolean finished = false;
    public AnimatorSet animatorSet;

    public ScanningAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Flag 1 turns on anti-aliasing; the stroke is 2 pixels wide and color -1 is opaque white.
        Paint paint = new Paint(1);
        this.paint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(-1);
        for (int i = 0; i < 6; i++) {
            this.circleScales[i] = 0.0f;
            this.circleAlphas[i] = 1.0f;
        }
    }

    public final void stopAnimation() {
        AnimatorSet animatorSet = this.animatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
            this.animatorSet = null;
        }
        // Once this is true, onDraw draws only the still rings, and nothing here sets it back to
        // false.
        this.finished = true;
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() / 2.0f;
        float height = getHeight() / 2.0f;
        float size = Math.min(getWidth(), getHeight());
        // Example: a 240 by 300 view gives size 240, inner radius 24 and spacing (100 - 24) / 5 =
        // 15.2, so the rings sit at 24, 39.2 and so on up to 100.
        float innerRadius = size / 10.0f;
        int i = 0;
        // Spacing between the six concentric rings
        float min = ((size / 2.4f) - innerRadius) / 5.0f;
        if (this.finished) {
            while (i < 6) {
                float f;
                float f2 = (i * min) + innerRadius;
                // Each ring has a fixed weight that is scaled by 0.7. Ring 1 is the brightest at
                // 0.7 × 255 = 178, and rings 0 and 5 are the faintest at 35.
                if (i == 0) {
                    f = 0.2f;
                } else if (i == 1) {
                    f = 1.0f;
                } else if (i == 2) {
                    f = 0.7f;
                } else if (i != 3) {
                    f = i == 4 ? 0.35f : 0.2f;
                } else {
                    f = 0.5f;
                }
                this.paint.setAlpha((int) ((f * 0.7f) * 255.0f));
                canvas.drawCircle(width, height, f2, this.paint);
                i++;
            }
            return;
        }
        // Only the first scale is read. Clamping it to 0..1 keeps every ring between its own slot
        // and the next one.
        float f3 = this.circleScales[0];
        if (f3 < 0.0f) {
            f3 = 0.0f;
        }
        if (f3 > 1.0f) {
            f3 = 1.0f;
        }
        for (int i2 = 0; i2 < 6; i2++) {
            // At phase 1, ring i sits where ring i+1 sat at phase 0, so wrapping the phase back to
            // 0 looks continuous.
            float f4 = i2 + f3;
            float f5 = (f4 * min) + innerRadius;
            float f6 = f4 / 6.0f;
            float f7;
            // Fade in over the first fifth of the sweep, then fade out
            if (f6 <= 0.20000002f) {
                // Here t = (i + phase) / 6. For ring 0 at phase 0 the alpha is 0.15 × 0.6 × 255 =
                // 22, and ring 1, at t of about 0.167, gets about 131.
                f7 = (0.85f * (f6 / 0.20000002f)) + 0.15f;
            } else {
                f7 = 1.0f - ((f6 - 0.20000002f) / 0.79999995f);
            }
            float f8 = f7 * 0.6f;
            // At t = 1 the fade reaches zero, and this clamp stops float rounding from producing a
            // negative alpha.
            if (f8 < 0.0f) {
                f8 = 0.0f;
            }
            this.paint.setAlpha((int) (f8 * 255.0f));
            canvas.drawCircle(width, height, f5, this.paint);
        }
    }

    public void setCircleAlpha0(float f) {
        this.circleAlphas[0] = f;
        invalidate();
    }

    public void setCircleAlpha1(float f) {
        this.circleAlphas[1] = f;
        invalidate();
    }

    public void setCircleAlpha2(float f) {
        this.circleAlphas[2] = f;
        invalidate();
    }

    public void setCircleAlpha3(float f) {
        this.circleAlphas[3] = f;
        invalidate();
    }

    public void setCircleAlpha4(float f) {
        this.circleAlphas[4] = f;
        invalidate();
    }

    public void setCircleAlpha5(float f) {
        this.circleAlphas[5] = f;
        invalidate();
    }

    /**
     * Sets the phase that onDraw reads and redraws; values outside 0..1 are clamped when drawn.
     */
    public void setCircleScale0(float f) {
        this.circleScales[0] = f;
        invalidate();
    }

    public void setCircleScale1(float f) {
        this.circleScales[1] = f;
        invalidate();
    }

    public void setCircleScale2(float f) {
        this.circleScales[2] = f;
        invalidate();
    }

    public void setCircleScale3(float f) {
        this.circleScales[3] = f;
        invalidate();
    }

    public void setCircleScale4(float f) {
        this.circleScales[4] = f;
        invalidate();
    }

    public void setCircleScale5(float f) {
        this.circleScales[5] = f;
        invalidate();
    }
}
