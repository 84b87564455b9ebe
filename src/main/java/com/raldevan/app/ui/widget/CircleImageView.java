/*
 * Draws an image view's content clipped to the largest circle that fits inside its padding. The
 * circle path is rebuilt in onSizeChanged and, if still empty, at the start of onDraw. Each draw
 * saves the canvas, applies the clip, lets the base view draw with center-crop scaling, and
 * restores.
 */
package com.raldevan.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：绘制内容前按 padding 以内的最大圆进行裁剪。
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Rebuilt from the current size and padding. It stays empty when the size is zero or the
     * padding leaves no room, and the image then draws unclipped.
     */
    public final Path clipPath = new Path();

    public CircleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public final void updateClipPath(int width, int height) {
        clipPath.reset();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = width - getPaddingRight();
        float bottom = height - getPaddingBottom();
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        // Example: a 100x80 view with 10px padding on every side gives a box of 10..90 by 10..70,
        // centre (50, 40) and radius min(80, 60) / 2 = 30.
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius > 0) {
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Covers a first draw that comes before any size change has built the path. When there is
        // no room for a circle, this check repeats on every draw.
        if (clipPath.isEmpty()) {
            updateClipPath(getWidth(), getHeight());
        }
        int save = canvas.save();
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so nothing drawn later on this canvas is
        // circled.
        canvas.restoreToCount(save);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }
}
