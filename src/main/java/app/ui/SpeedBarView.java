/*
 * Draws a rounded dark panel holding a label and a thin horizontal track whose fill shows a signed
 * speed taken from a RockerBarModel. applyState turns the model's direction and percent into a
 * signed value, then sets the label text, one shared colour for text and fill, and the fill width
 * as a share of the track width. While attached, a PlayerStateListener is kept in the shared
 * RockerBarModel.stateListeners list, and it is removed again on detach.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppUtils;
import app.mall.MultiTaskRunnable;
import ui.rockerbar.RockerBarModel;

public final class SpeedBarView extends FrameLayout {
    /* ======= Constants ======= */
    public static final int DEFAULT_VALUE = 0;

    /* ======= UI elements ======= */
    public final TextView valueText;
    public final View barFill;
    public PlayerStateListener updateListener;

    public SpeedBarView(Context c) {
        super(c);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setClipChildren(false);
        setClipToPadding(false);

        // Pixel size of one dp, so sizes below scale with density; at density 2.0 the 15 dp
        // padding becomes 30 px and the 10 dp corner radius 20 px.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        GradientDrawable containerBg = app.util.InlineHelpers.filledDrawable(0xB3000000);
        containerBg.setCornerRadius(10 * dp);
        setBackground(containerBg);

        int padding = (int) (15 * dp);
        setPadding(padding, padding, padding, padding);

        LinearLayout col = new LinearLayout(c);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER_HORIZONTAL);

        // The column fills the panel's width, so the MATCH_PARENT track added to it spans the full
        // inner width.
        FrameLayout.LayoutParams colFrame =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(col, colFrame);

        valueText = new TextView(c);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        valueText.setTypeface(Typeface.DEFAULT_BOLD);
        valueText.setTextColor(0xFF666666);
        valueText.setText(c.getString(2131887995));
        LinearLayout.LayoutParams lpVal = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpVal.bottomMargin = (int) (10 * dp);
        col.addView(valueText, lpVal);

        // Slider container
        FrameLayout sliderContainer = new FrameLayout(c);
        GradientDrawable sliderBg = app.util.InlineHelpers.filledDrawable(0x4DFFFFFF);
        sliderBg.setCornerRadius(4 * dp);
        sliderContainer.setBackground(sliderBg);

        // The track is 8 dp tall and as wide as the column; applyState reads this width to size
        // the fill.
        LinearLayout.LayoutParams lpSlider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * dp));
        col.addView(sliderContainer, lpSlider);

        barFill = new View(c);
        GradientDrawable barBg = new GradientDrawable();
        barBg.setColor(0xFF4CAF50);
        barBg.setCornerRadius(4 * dp);
        barFill.setBackground(barBg);

        // The fill starts 0 px wide and is anchored to the start edge, so a larger width grows it
        // from left to right.
        FrameLayout.LayoutParams lpFill =
                new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL);
        sliderContainer.addView(barFill, lpFill);

        // Runs before any layout pass, so the track width is still 0 and applyState takes its
        // deferred path for the fill.
        applyState(RockerBarModel.verticalModel);
    }

    /** Update UI from model */
    public final void applyState(RockerBarModel m) {
        // A null model leaves the value at 0, which gives the neutral text, the grey colour and an
        // empty bar.
        int val = DEFAULT_VALUE;
        if (m != null) {
            // Direction ordinal 1 keeps the percent positive, 2 negates it, and 0 or any other
            // ordinal forces 0; ordinal 2 with speedPercent 40 gives val -40.
            switch (AppUtils.ordinalOf(m.direction)) {
                case 1: val = m.speedPercent; break;
                case 2: val = -m.speedPercent; break;
                case 0:
                default: val = 0; break;
            }
        }
        // The magnitude is capped at 100 for both label and bar, so val -130 shows as 100.
        int displayVal = Math.min(100, Math.abs(val));

        String text;
        int textColor;

        // The sign picks one of three string resources; the two non-zero ones take the capped
        // magnitude as their format argument.
        if (val == 0) {
            text = getContext().getString(2131887995);
        } else if (val > 0) {
            text = getContext().getString(2131887993, Math.round(displayVal));
        } else {
            text = getContext().getString(2131887994, Math.round(displayVal));
        }

        // Color grows from green to orange to red with the speed
        if (displayVal == 0) {
            // Zero keeps the same grey as the initial label; the bounds are inclusive, so 30 is
            // still green and 70 still orange.
            textColor = 0xFF666666;
        } else if (displayVal <= 30) {
            textColor = 0xFF4CAF50;
        } else if (displayVal <= 70) {
            textColor = 0xFFFF9800;
        } else {
            textColor = 0xFFF44336;
        }
        valueText.setText(text);
        valueText.setTextColor(textColor);

        // Update fill width
        ViewGroup parent = (ViewGroup) barFill.getParent();
        if (parent != null) {
            int containerWidth = parent.getWidth();
            // A width of 0 means the track has not been laid out, so a MultiTaskRunnable carrying
            // this model is posted on the track; returning here also skips the fill colour update
            // on this pass.
            if (containerWidth <= 0) {
                parent.post(new MultiTaskRunnable(this, /* tag: reapply */ 0x14, m));
                return;
            }
            // The fill width is the percentage of the track width; displayVal 45 on a 200 px track
            // gives 0.45 × 200 = 90 px.
            int fillWidth = (int) (((float) Math.min(displayVal, 100) / 100.0f) * containerWidth);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) barFill.getLayoutParams();
            lp.width = fillWidth;
            barFill.setLayoutParams(lp);
        }

        // Update fill color
        if (barFill.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) barFill.getBackground()).setColor(textColor);
        } else {
            // Used only when the fill's background is no longer a GradientDrawable; in both
            // branches the fill takes the same colour as the text.
            barFill.setBackgroundColor(textColor);
        }
    }

    /**
     * The listener is created lazily and added with addIfAbsent, so attaching twice does not
     * register it twice.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (updateListener == null) {
            updateListener = new PlayerStateListener(this, /* tag: update UI */ 0x01);
        }
        PlayerStateListener cb = updateListener;
        if (cb != null) {
            RockerBarModel.stateListeners.addIfAbsent(cb);
        } else {
            RockerBarModel snapshot = RockerBarModel.verticalModel;
        }
    }

    /**
     * The listener is removed and nulled, so the next attach creates and registers a fresh one.
     */
    @Override
    public final void onDetachedFromWindow() {
        if (updateListener != null) {
            RockerBarModel.stateListeners.remove(updateListener);
        }
        updateListener = null;
        super.onDetachedFromWindow();
    }
}
