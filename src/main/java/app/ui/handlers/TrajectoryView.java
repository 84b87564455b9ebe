/*
 * A drawing surface that shows a grid, lets the user trace a path with a finger, and plays a dot
 * back along a list of points. Playback is split into segments. advance picks the current segment,
 * sends its step's command over BLE and measures the segment; animateSegment then moves the dot
 * from point to point with a ValueAnimator. Neither method loops: each stage posts a
 * ViewRefreshTask or an animator callback to continue, so progress lives in the fields. Both
 * methods first check animating, which stopPlayback clears to end the chain.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import ble.BleManager;

import app.runner.UiTaskRunnable;

import com.raldevan.app.ui.TrajectoryActivity;

import java.util.ArrayList;

public final class TrajectoryView extends View {
    public ValueAnimator animator;
    public final Paint dotPaint;
    public float dotX = 0.0f;
    public float dotY = 0.0f;
    public TrajectoryHolder endTarget;
    public final Paint majorGridPaint;
    public final Paint minorGridPaint;
    public final Path path = new Path();
    public final ArrayList<PointF> touchPoints = new ArrayList<>();
    public final Paint pathPaint;
    /**
     * Indexes both segments and steps together, and playback ends when it reaches the size of
     * either list.
     */
    public int segmentIndex = 0;
    /**
     * Piece within the current segment. advance resets it to 0, and animateSegment uses it to pick
     * the next point after segmentStart.
     */
    public int stepIndex = 0;
    public boolean locked = false;
    public boolean animating = false;
    public ArrayList<PointF> points;
    public ArrayList<PathSegment> segments;
    public ArrayList<StringFloatPair> steps;
    public TrajectoryHolder startTarget;
    /**
     * Scales every segment duration, so each segment plays in 35% of its nominal ratio × 1000 ms.
     */
    public float speedFactor = 0.35f;
    public float totalLength = 0.0f;
    public float segmentDuration = 0.0f;
    public int segmentStart = 0;
    /**
     * Holds one length per line piece of the current segment, where entry k joins point
     * segmentStart+k to the next point; the entries sum to totalLength.
     */
    public float[] segmentLengths;

    public TrajectoryView(TrajectoryActivity activity) {
        super(activity);
        this.setBackgroundColor(0xFF0F1417);
        this.minorGridPaint = new Paint(1);
        this.minorGridPaint.setStyle(Paint.Style.STROKE);
        this.minorGridPaint.setColor(0x3317D9B5);
        this.minorGridPaint.setStrokeWidth(activity.getResources().getDisplayMetrics().density * 1.0f);
        this.majorGridPaint = new Paint(1);
        this.majorGridPaint.setStyle(Paint.Style.STROKE);
        this.majorGridPaint.setColor(0x5517D9B5);
        this.majorGridPaint.setStrokeWidth(activity.getResources().getDisplayMetrics().density * 1.2f);
        this.pathPaint = new Paint(1);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setColor(0xFF2FE6C8);
        this.pathPaint.setStrokeWidth(activity.getResources().getDisplayMetrics().density * 3.5f);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dotPaint = new Paint(1);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(0xFF2FE6C8);
    }

    public static void advance(TrajectoryView t) {
        if (t.animating && t.points != null && t.segments != null && t.steps != null) {
            // Past the last segment or the last step, the dot snaps to the point returned by
            // InlineHelpers.fromEnd(1, points). The end target, if any, is then notified through a
            // posted UiTaskRunnable, and segmentIndex is left unchanged.
            if (t.segmentIndex >= t.segments.size() || t.segmentIndex >= t.steps.size()) {
                PointF last = (PointF) app.util.InlineHelpers.fromEnd(1, t.points);
                t.dotX = last.x;
                t.dotY = last.y;
                t.invalidate();
                if (t.endTarget != null) {
                    t.post(new UiTaskRunnable(26, t.endTarget));
                    return;
                }
                return;
            }
            PathSegment seg = t.segments.get(t.segmentIndex);
            StringFloatPair step = t.steps.get(t.segmentIndex);
            // The command is sent before the segment's indices are checked, so it goes out even
            // when its segment is empty and skipped. A blank command or a disconnected manager
            // sends nothing.
            if (t.startTarget != null && step != null) {
                // Send the step's command to the connected device
                TrajectoryActivity activity = t.startTarget.activity;
                String command = step.text;
                if (command != null && !command.trim().isEmpty()) {
                    BleManager manager = BleManager.getInstance(activity);
                    if (manager != null && manager.isConnected()) {
                        manager.sendHex(command.trim(), false, false);
                    }
                }
            }
            int from = seg.startIndex;
            int to = seg.endIndex;
            // Both ends are clamped into the point list; with 10 points, a segment from 3 to 15
            // becomes 3 to 9. A segment whose start is not below its end is skipped at once.
            int fromIdx = Math.max(0, Math.min(from, t.points.size() - 1));
            int toIdx = Math.max(0, Math.min(to, t.points.size() - 1));
            if (fromIdx >= toIdx) {
                t.segmentIndex++;
                t.post(new ViewRefreshTask(t, 0));
                return;
            }
            float ratio = step != null ? step.ratio : seg.speed;
            // The duration is the step's ratio, or the segment's speed when there is no step,
            // times 1000 ms with a floor of 100 ms, then scaled by speedFactor. A ratio of 2 gives
            // 2000 × 0.35 = 700 ms, and a ratio of 0.05 gives 100 × 0.35 = 35 ms.
            t.segmentDuration = Math.max(100.0f, ratio * 1000.0f) * t.speedFactor;
            t.segmentStart = fromIdx;
            t.stepIndex = 0;
            t.segmentLengths = new float[toIdx - fromIdx];
            t.totalLength = 0.0f;
            for (int i = fromIdx; i < toIdx; i++) {
                PointF a = t.points.get(i);
                PointF b = t.points.get(i + 1);
                float dx = b.x - a.x;
                float dy = b.y - a.y;
                float len = (float) Math.sqrt(dy * dy + dx * dx);
                t.segmentLengths[i - fromIdx] = len;
                t.totalLength += len;
            }
            // A segment whose pieces add up to almost nothing is skipped, but only after waiting
            // its full duration rather than immediately.
            if (t.totalLength <= 1.0E-4f) {
                t.segmentIndex++;
                t.postDelayed(new ViewRefreshTask(t, 0), (long) t.segmentDuration);
            } else {
                t.post(new ViewRefreshTask(t, 1));
            }
        }
    }

    public static void animateSegment(TrajectoryView t) {
        if (!t.animating || t.points == null || t.segmentLengths == null) {
            return;
        }
        if (t.stepIndex < t.segmentLengths.length) {
            int nextIdx = t.segmentStart + t.stepIndex + 1;
            if (nextIdx >= t.points.size()) {
                t.segmentIndex++;
                t.post(new ViewRefreshTask(t, 0));
                return;
            }
            PointF target = t.points.get(nextIdx);
            // Each piece gets a share of segmentDuration in proportion to its length, with a floor
            // of 16 ms. For example, pieces 30 and 10 long in a 700 ms segment take 525 ms and 175
            // ms.
            float ratio = t.segmentLengths[t.stepIndex] / t.totalLength;
            float duration = Math.max(16.0f, ratio * t.segmentDuration);
            long dur = (long) duration;
            float fx = target.x;
            float fy = target.y;
            ViewRefreshTask cb = new ViewRefreshTask(t, 2);
            // Any running animator is cancelled first so only one animator moves the dot. The new
            // animator starts from the dot's current position, not from a stored point.
            if (t.animator != null) {
                t.animator.cancel();
                t.animator = null;
            }
            float sx = t.dotX;
            float sy = t.dotY;
            t.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            t.animator.setDuration(Math.max(16L, dur));
            t.animator.addUpdateListener(new SizeAnimationUpdateListener(t, sx, fx, sy, fy));
            t.animator.addListener(new MultiStateAnimatorListener(1, cb));
            t.animator.start();
        } else {
            t.segmentIndex++;
            t.post(new ViewRefreshTask(t, 0));
        }
    }

    /**
     * Clears the playback state and cancels the animator, so advance and animateSegment return on
     * their next call. The traced path is kept, and the redraw no longer shows the dot.
     */
    public final void stopPlayback() {
        animating = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        points = null;
        segments = null;
        steps = null;
        startTarget = null;
        endTarget = null;
        segmentLengths = null;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = this.getResources().getDisplayMetrics().density;
        float gridSpacing = density * 18.0f;
        float majorSpacing = gridSpacing * 5.0f;
        int w = this.getWidth();
        int h = this.getHeight();
        float x = 0.0f;
        // Lines run every 18 dp up to and including the edge, and those at multiples of 90 dp use
        // the major paint. At density 2, lines fall every 36 px, with major lines at 0, 180 and
        // 360.
        while (x <= w) {
            Paint paint = (x % majorSpacing == 0.0f) ? majorGridPaint : minorGridPaint;
            canvas.drawLine(x, 0.0f, x, h, paint);
            x += gridSpacing;
        }
        float y = 0.0f;
        while (y <= h) {
            Paint paint = (y % majorSpacing == 0.0f) ? majorGridPaint : minorGridPaint;
            canvas.drawLine(0.0f, y, w, y, paint);
            y += gridSpacing;
        }
        canvas.drawPath(path, pathPaint);
        if (this.animating) {
            float d = this.getResources().getDisplayMetrics().density;
            canvas.drawCircle(this.dotX, this.dotY, d * 6.0f, this.dotPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                // Action codes follow MotionEvent. Down (0) starts a new trace and drops the
                // previous points, move (2) extends the trace, up (1) and cancel (3) are consumed
                // without changes, and any other action goes to the default handling.
                case 0:
                    touchPoints.clear();
                    path.reset();
                    touchPoints.add(new PointF(x, y));
                    path.moveTo(x, y);
                    invalidate();
                    return true;
                case 1:
                case 3:
                    return true;
                case 2:
                    touchPoints.add(new PointF(x, y));
                    path.lineTo(x, y);
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        } else {
            return true;
        }
    }
}
