/*
 * Draws one corner bracket for an RnCornerButton. The corner value picks which of the view's four
 * corners gets two edge lines, and those lines are stroked with the button's cornerPaint.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.raldevan.app.miniprogram.components.RnCornerButton;

import app.core.AppUtils;

public final class CornerBorderView extends View {
    public final int corner;
    public final RnCornerButton button;

    public CornerBorderView(RnCornerButton button, Context context, int corner) {
        super(context);
        this.button = button;
        this.corner = corner;
        // Clears the will-not-draw flag so that onDraw is called for this view, even though it has
        // no background.
        this.setWillNotDraw(false);
    }

    // Draws the two edges of an L-shaped mark meeting at the chosen corner
    @Override
    public final void onDraw(Canvas canvas) {
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        // AppUtils.ordinal converts the stored corner into a 0–3 index that selects the switch
        // case below.
        int position = AppUtils.ordinal(corner);
        // The paint belongs to the button, so a change to cornerPaint shows up in every
        // CornerBorderView that draws with it.
        Paint paint = button.cornerPaint;
        // Case 0 draws from the top-left origin, case 1 from top-right, case 2 from bottom-left
        // and case 3 from bottom-right. Any other index draws nothing. For example, on a 20x20
        // view case 3 strokes (20,20)→(0,20) and (20,20)→(20,0).
        switch (position) {
            case 0:
                canvas.drawLine(0.0F, 0.0F, width, 0.0F, paint);
                canvas.drawLine(0.0F, 0.0F, 0.0F, height, paint);
                break;
            case 1:
                canvas.drawLine(width, 0.0F, 0.0F, 0.0F, paint);
                canvas.drawLine(width, 0.0F, width, height, paint);
                break;
            case 2:
                canvas.drawLine(0.0F, height, width, height, paint);
                canvas.drawLine(0.0F, height, 0.0F, 0.0F, paint);
                break;
            case 3:
                canvas.drawLine(width, height, 0.0F, height, paint);
                canvas.drawLine(width, height, width, 0.0F, paint);
                break;
            default:
                break;
        }

    }
}
