/*
 * Draws the energy bar's frame as a white anti-aliased path. The path has an outer outline with
 * stepped pointed ends and an inner outline, filled even-odd so only the band between them shows.
 * The alpha field, written by EnergyBarView.setLevel, sets the paint's opacity on each draw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class EnergyFillView extends View {
    public final Paint fillPaint;
    public final Path path;
    public float alpha = 0.3f;

    public EnergyFillView(Context context) {
        super(context);
        path = new Path();
        fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(-1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A zero-size view gives no scale to draw with, so the path is built only when both sides
        // are positive.
        if (w <= 0.0f || h <= 0.0f) {
            return;
        }
        // Outline designed on a 270 x 24 grid, scaled to the view size
        float sx = w / 270.0f;
        float sy = h / 24.0f;
        Path p = path;
        // The same Path object is reset and rebuilt on every draw, so the shape follows the
        // current size without allocating a new path.
        p.reset();
        p.moveTo(16.851f * sx, 0.0f);
        p.lineTo(13.866f * sx, 3.12f * sy);
        p.lineTo(8.605f * sx, 3.12f * sy);
        p.lineTo(0.0f * sx, 12.112f * sy);
        p.lineTo(8.605f * sx, 21.103f * sy);
        p.lineTo(13.873f * sx, 21.103f * sy);
        p.lineTo(16.643f * sx, 24.0f * sy);
        p.lineTo(253.149f * sx, 24.0f * sy);
        p.lineTo(256.127f * sx, 21.104f * sy);
        p.lineTo(261.395f * sx, 21.104f * sy);
        p.lineTo(270.0f * sx, 12.113f * sy);
        p.lineTo(261.395f * sx, 3.119f * sy);
        p.lineTo(256.134f * sx, 3.119f * sy);
        p.lineTo(253.149f * sx, 0.0f * sy);
        p.close();
        // The second subpath is the inner outline, inset from the outer one on every side.
        p.moveTo(6.346f * sx, 12.108f * sy);
        p.lineTo(17.168f * sx, 0.8f * sy);
        p.lineTo(252.822f * sx, 0.8f * sy);
        p.lineTo(263.644f * sx, 12.11f * sy);
        p.lineTo(253.03f * sx, 23.2f * sy);
        p.lineTo(16.961f * sx, 23.2f * sy);
        p.close();
        // Converts the 0..1 alpha to the paint's 0..255 range; for example, 0.3 gives 76.
        fillPaint.setAlpha((int) (alpha * 255.0f));
        // Even-odd fill leaves only the thin frame between the two outlines
        p.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(p, fillPaint);
    }
}
