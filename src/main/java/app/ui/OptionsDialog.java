/*
 * Builds a full-screen dialog entirely in code. A dimmed scrim fills the window, and a centered
 * rounded panel holds a title row with a close glyph and two option buttons. The close glyph and
 * both options are handled by DialogButtonListener2 with codes 0, 1 and 2. show() stretches the
 * window to full width and height after displaying it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.MultiTypeDelegate;
import app.deeplink.DeepLinkUtils;
import android.util.TypedValue;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Dialog with a title row, a close button and two option buttons.
 */
public final class OptionsDialog extends Dialog {
    public final MultiTypeDelegate listener;
    /**
     * Pixels per dp for this display, from TypedValue unit 1 (dip). Each size below is a dp value
     * times this factor, so 335 dp at scale 2.75 is 921 px.
     */
    public final float scale;

    public OptionsDialog(Context context, MultiTypeDelegate listener) {
        super(context, android.R.style.Theme_NoTitleBar);
        this.listener = listener;
        scale = TypedValue.applyDimension(1, 1.0f, context.getResources().getDisplayMetrics());
        // Feature 1 is FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        if (getWindow() != null) {
            Window window = getWindow();
            // Transparent window background, so only the drawn scrim and panel are visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DeepLinkUtils.setLightStatusBar(window, false);
            View view = window.getDecorView();
            WindowInsetsControllerCompat ownBottom = new WindowInsetsControllerCompat(window, view);
            // Hides the bars in the given type mask and lets a swipe reveal them for a short time.
            ownBottom.hide(1);
            ownBottom.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // The back key and taps outside the window cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Context ownerContext = getContext();
        FrameLayout rootLayout = new FrameLayout(ownerContext);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        View scrimView = new View(ownerContext);
        scrimView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        scrimView.setBackgroundColor(1711276032);
        rootLayout.addView(scrimView);
        LinearLayout dialogContent = new LinearLayout(ownerContext);
        dialogContent.setOrientation(1);
        dialogContent.setGravity(1);
        // Panel padding is 32 dp horizontally and 24 dp vertically.
        int hPadding = (int) (32.0f * scale);
        int vPadding = (int) (24.0f * scale);
        dialogContent.setPadding(hPadding, vPadding, hPadding, vPadding);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(1036831948);
        panelBg.setCornerRadius(8.0f * scale);
        int borderW = (int) (1.0f * scale);
        panelBg.setStroke(borderW, 872415231);
        dialogContent.setBackground(panelBg);
        // The panel is 335 dp wide with content height, centered over the scrim by gravity 17
        // (CENTER).
        FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams((int) (335.0f * scale), -2);
        centeredParams.gravity = 17;
        rootLayout.addView(dialogContent, centeredParams);
        LinearLayout titleRow = new LinearLayout(ownerContext);
        titleRow.setOrientation(0);
        titleRow.setGravity(16);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.bottomMargin = (int) (12.0f * scale);
        dialogContent.addView(titleRow, rowParams);
        TextView titleText = new TextView(ownerContext);
        titleText.setText(ownerContext.getString(2131887090));
        titleText.setTextSize(2, 15.0f);
        titleText.setTextColor(-1);
        titleText.setGravity(17);
        // Zero width with weight 1 gives the title the rest of the row, leaving the close glyph at
        // its natural width on the right.
        titleRow.addView(titleText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView closeBtn = new TextView(ownerContext);
        closeBtn.setText("×");
        closeBtn.setTextSize(2, 18.0f);
        closeBtn.setTextColor(-419430401);
        closeBtn.setPadding((int) (20.0f * scale), 0, 0, 0);
        // Code 0 marks the close action; the two options below use 1 and 2.
        closeBtn.setOnClickListener(new DialogButtonListener2(this, 0));
        titleRow.addView(closeBtn);
        View sep = new View(ownerContext);
        sep.setBackgroundColor(872415231);
        // The separator height reuses the 1 dp border width.
        dialogContent.addView(sep, new LinearLayout.LayoutParams(-1, borderW));
        LinearLayout optionsContainer = new LinearLayout(ownerContext);
        optionsContainer.setOrientation(1);
        optionsContainer.setGravity(1);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        // One 10 dp gap is used above the options block and above each option.
        int optMargin = (int) (10.0f * scale);
        containerParams.topMargin = optMargin;
        dialogContent.addView(optionsContainer, containerParams);
        TextView audioBtn = createOptionView(ownerContext, ownerContext.getString(2131887085));
        LinearLayout.LayoutParams audioParams = new LinearLayout.LayoutParams(-1, -2);
        audioParams.topMargin = optMargin;
        optionsContainer.addView(audioBtn, audioParams);
        audioBtn.setOnClickListener(new DialogButtonListener2(this, 1));
        TextView videoBtn = createOptionView(ownerContext, ownerContext.getString(2131887089));
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(-1, -2);
        videoParams.topMargin = optMargin;
        optionsContainer.addView(videoBtn, videoParams);
        videoBtn.setOnClickListener(new DialogButtonListener2(this, 2));
        setContentView(rootLayout);
    }

    /**
     * Builds one option button: centered 14 sp white text, 10 dp vertical padding, and its own
     * rounded, stroked background. Callers add the layout params and the click listener.
     */
    public final TextView createOptionView(Context context, String label) {
        TextView v = new TextView(context);
        v.setText(label);
        v.setTextSize(2, 14.0f);
        v.setTextColor(-1);
        v.setGravity(17);
        float s = scale;
        int p = (int) (10.0f * s);
        v.setPadding(0, p, 0, p);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(1036831948);
        bg.setCornerRadius(4.0f * s);
        bg.setStroke((int) (1.0f * s), -855638017);
        v.setBackground(bg);
        return v;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void show() {
        // After showing, width and height are set to -1 (MATCH_PARENT) with centered gravity, so
        // the scrim covers the whole screen.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = -1;
            lp.height = -1;
            lp.gravity = 17;
            getWindow().setAttributes(lp);
        }
    }
}
