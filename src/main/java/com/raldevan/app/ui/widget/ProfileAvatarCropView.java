/*
 * Shows an image under a dimmed overlay with a circular window, lets the user drag and pinch it,
 * and exports the windowed area as a 512x512 bitmap. imageMatrix maps bitmap pixels to view
 * pixels. fitImage sets it to the smallest scale that covers the crop square, and drags
 * post-translate it. clampToCrop follows each change so the image keeps covering the square, or
 * stays centred on any axis where it is smaller. updateCropRect derives the square from the view
 * size, a 56dp top bar and bottomInsetPx, and setBottomInsetPx re-runs it while keeping the
 * current placement. getCroppedBitmap inverts the matrix to find the matching source square.
 */
package com.raldevan.app.ui.widget;

import app.ui.ScaleListener;

import app.ui.handlers.CompatApis;

import app.emoji.DispatchRunnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

public class ProfileAvatarCropView extends View {

    /**
     * Maps bitmap coordinates to view coordinates. It is reset for every new bitmap and rebuilt by
     * fitImage.
     */
    public final Matrix imageMatrix = new Matrix();
    /**
     * Scratch buffer that setBottomInsetPx reads the current scale into.
     */
    public final float[] matrixValues = new float[9];

    public Bitmap bitmap;
    public final RectF cropRect = new RectF();
    /**
     * Scratch rectangle holding the bitmap bounds mapped through imageMatrix, refilled on each
     * clampToCrop.
     */
    public final RectF imageRect = new RectF();
    public final Path cropPath = new Path();
    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Scale at which the bitmap just covers the crop square on both axes.
     */
    public float fitScale = 1f;
    /**
     * False until fitImage completes for the current bitmap. setImageBitmap clears it, and
     * getCroppedBitmap and setBottomInsetPx run a full fit while it is false.
     */
    public boolean imageLaidOut;
    public boolean dragging;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Space reserved below the crop area, 120dp at start and changed through setBottomInsetPx.
     */
    public float bottomInsetPx;

    public final ScaleGestureDetector scaleDetector;

    public ProfileAvatarCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#59FFFFFF"));
        bottomInsetPx = 120f * getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(1, this));
        setClickable(true);
    }

    /**
     * Translates only and never scales. On each axis, an image no larger than the crop square is
     * centred on it, and a larger one is shifted just enough to close a gap at one edge. Example:
     * crop 100..300 and mapped image 120..520 give dx = 100 - 120 = -20, moving the image to
     * 100..500.
     */
    public final void clampToCrop() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);

        float dx = 0f;
        float dy = 0f;
        if (imageRect.width() <= cropRect.width()) {
            dx = cropRect.centerX() - imageRect.centerX();
        } else if (imageRect.left > cropRect.left) {
            dx = cropRect.left - imageRect.left;
        } else if (imageRect.right < cropRect.right) {
            dx = cropRect.right - imageRect.right;
        }
        if (imageRect.height() <= cropRect.height()) {
            dy = cropRect.centerY() - imageRect.centerY();
        } else if (imageRect.top > cropRect.top) {
            dy = cropRect.top - imageRect.top;
        } else if (imageRect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - imageRect.bottom;
        }
        if (dx != 0f || dy != 0f) {
            imageMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Returns null when there is no usable bitmap, the crop square cannot be laid out, the matrix
     * cannot be inverted, or the source square is one pixel or smaller.
     */
    @Nullable
    public final Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Fits first when no placement exists yet or the square was never computed. If the view is
        // still unmeasured the square stays empty, and the next check returns null.
        if (!imageLaidOut || cropRect.isEmpty()) {
            fitImage();
        }
        if (cropRect.isEmpty()) {
            return null;
        }

        Matrix inverse = new Matrix();
        if (!imageMatrix.invert(inverse)) {
            return null;
        }

        float[] pts = new float[8];
        pts[0] = cropRect.left;
        pts[1] = cropRect.top;
        pts[2] = cropRect.right;
        pts[3] = cropRect.top;
        pts[4] = cropRect.right;
        pts[5] = cropRect.bottom;
        pts[6] = cropRect.left;
        pts[7] = cropRect.bottom;
        // The four crop corners are mapped back into bitmap pixels, and their bounding box is
        // taken below.
        inverse.mapPoints(pts);
        float minX = Math.min(Math.min(pts[0], pts[2]), Math.min(pts[4], pts[6]));
        float maxX = Math.max(Math.max(pts[0], pts[2]), Math.max(pts[4], pts[6]));
        float minY = Math.min(Math.min(pts[1], pts[3]), Math.min(pts[5], pts[7]));
        float maxY = Math.max(Math.max(pts[1], pts[3]), Math.max(pts[5], pts[7]));

        // The longer side makes the source a square centred on the box, and its corner is then
        // clamped into the bitmap. Example: a box (100, 50)-(700, 650) on a 1000x800 bitmap gives
        // rawSize 600, centre (400, 350), left min(400, 100) = 100 and top min(200, 50) = 50, so a
        // 600-pixel square at (100, 50) that is later scaled to 512.
        float rawSize = Math.max(maxX - minX, maxY - minY);
        if (rawSize <= 1f) {
            return null;
        }
        float half = rawSize / 2f;
        float cx = (minX + maxX) / 2f;
        float cy = (minY + maxY) / 2f;
        float left = Math.max(0f, Math.min(Math.max(0f, bitmap.getWidth() - rawSize), cx - half));
        float top = Math.max(0f, Math.min(Math.max(0f, bitmap.getHeight() - rawSize), cy - half));
        float size = rawSize;
        // The square can still overflow only when rawSize exceeds a bitmap side. Size then shrinks
        // to what fits, and the result stays square.
        if (left + size > bitmap.getWidth()) {
            size = bitmap.getWidth() - left;
        }
        if (top + size > bitmap.getHeight()) {
            size = Math.min(size, bitmap.getHeight() - top);
        }

        int srcLeft = Math.max(0, (int) Math.floor(left));
        int srcTop = Math.max(0, (int) Math.floor(top));
        // Rounding outward with floor and ceil is capped again so the integer rectangle stays
        // inside the bitmap.
        int cropSize = Math.min((int) Math.ceil(size),
                Math.min(bitmap.getWidth() - srcLeft, bitmap.getHeight() - srcTop));
        if (cropSize <= 1) {
            return null;
        }

        // 硬件位图不能直接裁剪，先复制一份软件位图
        Bitmap source = bitmap;
        boolean temporary = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && source.getConfig() == Bitmap.Config.HARDWARE) {
            source = source.copy(Bitmap.Config.ARGB_8888, false);
            if (source == null) {
                return null;
            }
            temporary = true;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(source, srcLeft, srcTop, cropSize, cropSize);
            // Output is always 512x512. The intermediate crop is recycled unless
            // createScaledBitmap returned that same object or it is the view's bitmap.
            if (cropSize != 512) {
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, 512, 512, true);
                if (scaled != cropped && cropped != bitmap) {
                    cropped.recycle();
                }
                cropped = scaled;
            }
            // createBitmap may return its source object when the region is the whole bitmap. The
            // copy is then the result and must not be recycled.
            temporary = temporary && cropped != source;
            return cropped;
        } finally {
            // Only the temporary software copy is recycled, unless it is returned. The bitmap
            // field is never recycled here.
            if (temporary && !source.isRecycled()) {
                source.recycle();
            }
        }
    }

    public final void fitImage() {
        // Does nothing until the view is measured; onSizeChanged calls it again at that point.
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        updateCropRect();
        if (cropRect.isEmpty()) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            return;
        }
        // Cover fit: the larger ratio makes both sides at least the crop size. Example: a 500px
        // square and a 1000x2000 bitmap give ratios 0.5 and 0.25, so scale 0.5 and a 500x1000
        // image centred on the square, overhanging 250px above and below.
        fitScale = Math.max(cropRect.width() / bw, cropRect.height() / bh);
        imageMatrix.reset();
        imageMatrix.postScale(fitScale, fitScale);
        imageMatrix.postTranslate(
                cropRect.centerX() - (bw * fitScale) / 2f,
                cropRect.centerY() - (bh * fitScale) / 2f);
        imageLaidOut = true;
        clampToCrop();
        invalidate();
    }

    public final void updateCropRect() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float topBarHeight = 56f * density;
        // Available height never drops below 1, so a tall inset yields a tiny square rather than a
        // negative one.
        float availableH = Math.max(1f, h - topBarHeight - bottomInsetPx);
        // Example at density 2.5 on a 1080x2000 view with the default inset: top bar 140, inset
        // 300, availableH 1560, size min(1080, 1560) * 0.72 = 777.6, left 151.2, top 140 + 391.2 =
        // 531.2.
        float size = Math.min(w, availableH) * .72f;
        float left = (w - size) / 2f;
        float top = topBarHeight + (availableH - size) / 2f;
        cropRect.set(left, top, left + size, top + size);
        cropPath.reset();
        // The rectangle is square, so this oval is the circle used for the overlay hole and the
        // border.
        cropPath.addOval(cropRect, Path.Direction.CW);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        // 遮罩只画在圆形裁剪区域之外
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CompatApis.clipOutPath(canvas, cropPath);
        } else {
            // Below API 26 the hole comes from an even-odd path of the full-view rectangle plus
            // the circle. The overlap is left unfilled, so only the area outside the circle is
            // clipped in.
            Path clipPath = new Path();
            clipPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            clipPath.addPath(cropPath);
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.clipPath(clipPath);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        canvas.restore();
        // Drawn after restore so the border is not clipped out along with the window.
        canvas.drawOval(cropRect, borderPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
        if (bitmap != null) {
            // A new size refits the image, so any pan or zoom is replaced by the centred cover
            // fit.
            fitImage();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first. Drags are ignored while it reports a gesture
        // in progress or while more than one pointer is down.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float x = event.getX();
                    float y = event.getY();
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    lastTouchX = x;
                    lastTouchY = y;
                    imageMatrix.postTranslate(dx, dy);
                    clampToCrop();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two pointers lifts, the anchor moves to the one that stays: index 1
                // if index 0 left, else index 0. The next single-finger move then does not jump by
                // the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Every event is consumed while a bitmap is set, so the whole gesture keeps
                // arriving here.
                return true;
        }
    }

    public void setBottomInsetPx(float insetPx) {
        // Negative insets become 0, and changes under half a pixel are ignored without any
        // relayout.
        float clamped = Math.max(0f, insetPx);
        if (Math.abs(clamped - bottomInsetPx) < .5f) {
            return;
        }
        bottomInsetPx = clamped;
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        updateCropRect();
        if (bitmap == null) {
            invalidate();
            return;
        }
        // With no placement yet a full fit is enough. Otherwise the current pan and zoom are kept
        // and only corrected below.
        if (!imageLaidOut) {
            fitImage();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        if (bw > 0 && bh > 0) {
            fitScale = Math.max(cropRect.width() / bw, cropRect.height() / bh);
            imageMatrix.getValues(matrixValues);
            // Only the x scale is read. If it is below the new cover scale, the image grows about
            // the crop centre: scale 0.4 against fitScale 0.5 gives factor 1.25. The 0.0001 floor
            // keeps the division away from zero.
            float scaleX = matrixValues[Matrix.MSCALE_X];
            // 裁剪框变大后保证图片仍能铺满裁剪框
            if (scaleX < fitScale && scaleX > .0001f) {
                float factor = fitScale / scaleX;
                imageMatrix.postScale(factor, factor, cropRect.centerX(), cropRect.centerY());
            }
        }
        clampToCrop();
        invalidate();
    }

    public void setImageBitmap(@Nullable Bitmap source) {
        bitmap = source;
        imageLaidOut = false;
        imageMatrix.reset();
        // State is cleared before the posted runnable runs. Until a fit happens, the identity
        // matrix draws the bitmap at natural size from the top-left corner.
        post(new DispatchRunnable(2, this));
    }
}
