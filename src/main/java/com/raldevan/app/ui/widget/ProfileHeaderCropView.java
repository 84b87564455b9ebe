package com.raldevan.app.ui.widget;

import app.emoji.DispatchRunnable;
import app.ui.ScaleListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Pan/zoom cropper for the profile header background: the bitmap is drawn through imageMatrix
 * under a dimmed overlay with a clear 3:2 window at cropRect, which the image must always cover.
 */
public class ProfileHeaderCropView extends View {

    public final Matrix imageMatrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public Bitmap bitmap;
    public final RectF cropRect = new RectF();
    public final RectF imageRect = new RectF();
    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The smallest scale at which the image covers the crop window. */
    public float scale = 1f;
    public float bottomInsetPx;
    public boolean dragging;
    public float lastTouchX;
    public float lastTouchY;
    public final ScaleGestureDetector scaleDetector;

    public ProfileHeaderCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#59FFFFFF"));
        bottomInsetPx = 120f * getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(2, this));
        setClickable(true);
    }

    /** Keeps the bitmap and lays it out once the view is measured. */
    public void setImageBitmap(@Nullable Bitmap source) {
        bitmap = source;
        imageMatrix.reset();
        post(new DispatchRunnable(3, this));
    }

    /** Turns the image a quarter to the right and lays it out again. */
    public final void reset() {
        if (bitmap == null || bitmap.isRecycled()) return;
        Matrix rotation = new Matrix();
        rotation.postRotate(90f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        if (rotated != bitmap) {
            bitmap.recycle();
            bitmap = rotated;
        }
        centerImage();
    }

    /** Fits the image to cover the crop window, centred; any pan or zoom is dropped. */
    public final void centerImage() {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) return;
        updateCropRect();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        if (cropRect.isEmpty() || bw <= 0 || bh <= 0) return;
        scale = Math.max(cropRect.width() / bw, cropRect.height() / bh);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(cropRect.centerX() - bw * scale / 2f, cropRect.centerY() - bh * scale / 2f);
        clampImageToCrop();
        invalidate();
    }

    /** Moves the image back so that no gap shows inside the crop window. */
    public final void clampImageToCrop() {
        if (bitmap == null || cropRect.isEmpty()) return;
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
        float dx = 0f;
        float dy = 0f;
        if (imageRect.left > cropRect.left) {
            dx = cropRect.left - imageRect.left;
        } else if (imageRect.right < cropRect.right) {
            dx = cropRect.right - imageRect.right;
        }
        if (imageRect.top > cropRect.top) {
            dy = cropRect.top - imageRect.top;
        } else if (imageRect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - imageRect.bottom;
        }
        if (dx != 0f || dy != 0f) {
            imageMatrix.postTranslate(dx, dy);
        }
    }

    /** The window spans the width less 16 dp margins, 3:2, centred between the top bar and the footer. */
    public final void updateCropRect() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        float top = 56f * density;
        float band = Math.max(1f, h - top - bottomInsetPx);
        float width = w - 32f * density;
        float height = Math.min(band, width * 2f / 3f);
        width = height * 3f / 2f;
        float left = (w - width) / 2f;
        float cropTop = top + (band - height) / 2f;
        cropRect.set(left, cropTop, left + width, cropTop + height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerImage();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        // The overlay dims the four bands around the window.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, overlayPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, overlayPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    clampImageToCrop();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
