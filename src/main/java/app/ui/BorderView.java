/*
 * Draws a one-density-pixel outline as the view's background, with a transparent fill. It pads the
 * content by the same width, so children never overlap the stroke.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

public final class BorderView extends View {
    public final GradientDrawable border;
    public View child;
    /**
     * The outline uses borderColorOn while showBorder is true and borderColorOff otherwise.
     */
    public int borderColorOn = -1;
    public int borderColorOff = -1711276033;
    public int borderStyle = 0;
    public boolean showBorder = false;

    public BorderView(Context context) {
        super(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        this.border = gradientDrawable;
        gradientDrawable.setCornerRadius(0.0f);
        this.showBorder = false;
        updateBorder();
        setBackground(gradientDrawable);
    }

    /**
     * Must be called again after changing showBorder or either color. Example: at density 2.0 the
     * stroke and padding are 2 px, while at 0.75 the int cast truncates both to 0.
     */
    public final void updateBorder() {
        int applyDimension = (int) TypedValue.applyDimension(1, 1, getContext().getResources().getDisplayMetrics());
        GradientDrawable gradientDrawable = this.border;
        gradientDrawable.setColor(0);
        gradientDrawable.setStroke(applyDimension, this.showBorder ? this.borderColorOn : this.borderColorOff);
        setPadding(applyDimension, applyDimension, applyDimension, applyDimension);
        invalidate();
    }
}
