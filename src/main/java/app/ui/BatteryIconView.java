/*
 * Draws a battery outline with ten charge bars, scaled to whatever size the view gets. onDraw maps
 * a 40 by 12 unit grid onto the view bounds and fills the two bracket-shaped end caps with one
 * reused Path. It then draws ten rounded bars whose look depends on level. Level is read on each
 * draw and is not clamped here, so callers set it and then invalidate the view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class BatteryIconView extends View {
    /**
     * Flag 1 turns on anti-aliasing. This one Paint is shared by every shape in onDraw, so the
     * colour and alpha set for one shape carry over to the next unless they are reset.
     */
    public final Paint paint = new Paint(1);
    public final Path path = new Path();
    /**
     * Number of filled bars. Callers clamp it to 0..10; any value above 9 fills all ten bars and
     * any value below 1 fills none.
     */
    public int level = 10;

    public BatteryIconView(Context context) {
        super(context);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        // Before layout the view has no size, so nothing is drawn.
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            // The icon is drawn on a 40 x 12 grid.
            float unitX = width / 40.0F;
            // Pixels per grid unit. For example, a 144 x 36 px view gives unitX 3.6 and unitY 3.
            float unitY = height / 12.0F;
            Paint paint = this.paint;
            // -1 is opaque white, used for both end caps.
            paint.setColor(-1);
            Path path = this.path;
            path.reset();
            // Left cap: a closed outline with a notch on its outer side and thin rails along the
            // top and bottom edges, reaching x = 6.132 units.
            path.moveTo(1.935F * unitX, 0.0F * unitY);
            path.lineTo(0.926F * unitX, 1.0F * unitY);
            path.lineTo(0.926F * unitX, 3.22F * unitY);
            path.lineTo(0.0F * unitX, 4.14F * unitY);
            path.lineTo(0.0F * unitX, 7.773F * unitY);
            path.lineTo(0.926F * unitX, 8.693F * unitY);
            path.lineTo(0.926F * unitX, 10.911F * unitY);
            path.lineTo(1.935F * unitX, 11.91F * unitY);
            path.lineTo(6.132F * unitX, 11.91F * unitY);
            path.lineTo(6.132F * unitX, 11.606F * unitY);
            path.lineTo(2.526F * unitX, 11.606F * unitY);
            path.lineTo(2.526F * unitX, 0.306F * unitY);
            path.lineTo(6.132F * unitX, 0.306F * unitY);
            path.lineTo(6.132F * unitX, 0.0F * unitY);
            path.close();
            canvas.drawPath(path, paint);
            // Moves the right cap so that its outer tip lands at 33.877 + 6.126, about 40 units,
            // which is the right edge of the grid.
            float offset = unitX * 33.877F;
            path.reset();
            path.moveTo(6.126F * unitX + offset, 4.139F * unitY);
            path.lineTo(5.2F * unitX + offset, 3.219F * unitY);
            path.lineTo(5.2F * unitX + offset, 1.001F * unitY);
            path.lineTo(4.191F * unitX + offset, 0.0F * unitY);
            path.lineTo(0.0F * unitX + offset, 0.0F * unitY);
            path.lineTo(0.0F * unitX + offset, 0.305F * unitY);
            path.lineTo(3.6F * unitX + offset, 0.305F * unitY);
            path.lineTo(3.6F * unitX + offset, 11.605F * unitY);
            path.lineTo(0.0F * unitX + offset, 11.605F * unitY);
            path.lineTo(0.0F * unitX + offset, 11.911F * unitY);
            path.lineTo(4.191F * unitX + offset, 11.911F * unitY);
            path.lineTo(5.2F * unitX + offset, 10.91F * unitY);
            path.lineTo(5.2F * unitX + offset, 8.692F * unitY);
            path.lineTo(6.126F * unitX + offset, 7.772F * unitY);
            path.close();
            canvas.drawPath(path, paint);
            float startX = 3.7F * unitX;
            float barWidth = 2.35F * unitX;
            // Each bar steps 3.2 units (2.35 wide plus a 0.85 gap), so bar i spans 3.7 + 3.2i to
            // 6.05 + 3.2i. Bar 9 therefore ends at 34.85 units.
            float gap = unitX * 0.85F;
            float top = 1.6F * unitY;
            float bottom = 10.4F * unitY;

            for (int i = 0; i < 10; ++i) {
                int level = this.level;
                boolean filled;
                // Bar i is filled when level >= i + 1. A level of 3 fills bars 0, 1 and 2.
                if (level >= i + 1) {
                    filled = true;
                } else {
                    filled = false;
                }

                int alpha;
                if (filled) {
                    alpha = 255;
                } else {
                    // Empty slots are drawn at 67 of 255 alpha, so they show as faint outlines of
                    // the bar.
                    alpha = 67;
                }

                int color;
                // At a low charge (1 to 4), the filled bars turn red (-65536 is opaque red), while
                // empty bars stay white. At level 3 the icon shows three red bars and seven dim
                // white bars.
                if (filled && level <= 4) {
                    color = -65536;
                } else {
                    color = -1;
                }

                paint.setColor(color);
                // Alpha is set after the colour because setColor also replaces the alpha with the
                // colour's own alpha.
                paint.setAlpha(alpha);
                float left = startX + (barWidth + gap) * (float) i;
                canvas.drawRoundRect(new RectF(left, top, left + barWidth, bottom), unitX * 0.5F, 0.5F * unitY, paint);
            }

            // Restores full alpha on the shared paint after the last bar, which may have been
            // dimmed.
            paint.setAlpha(255);
            return;
        }
    }
}
