/*
 * Shows a full-screen transparent dialog with a dropdown panel laid over an anchor TextView. The
 * constructor builds an overlay of a dimmed, clickable backdrop and a panel holding a header row
 * and a list with one row per string. Each row's click goes to `ActionClickListener` with that
 * row's position. `show` must run for the panel to land on the anchor: it stretches the window to
 * the full screen, then moves the panel to the anchor's on-screen location.
 */
package app.background;


import app.ui.handlers.ActionClickListener;
import app.device.DrawableIds;
import app.deeplink.DeepLinkUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.view.WindowInsetsControllerCompat;

public final class DropdownDialog extends Dialog {
    public final PlayerHolder callback;
    public final TextView anchorView;
    public final float density;
    public final LinearLayout panel;

    public DropdownDialog(Context context, String[] items, TextView anchor, PlayerHolder callback) {
        super(context, android.R.style.Theme_NoTitleBar);
        this.anchorView = anchor;
        this.callback = callback;
        // `density` is pixels per dp, and each size below multiplies it.
        density = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is set up only when one exists: its background becomes transparent and system
        // bars are hidden, and a swipe brings them back for a moment.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            DeepLinkUtils.setLightStatusBar(getWindow(), false);
            View decor = getWindow().getDecorView();
            WindowInsetsControllerCompat bridge = new WindowInsetsControllerCompat(getWindow(), decor);
            bridge.hide(1);
            bridge.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // The dialog can be dismissed with back or with a touch outside it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Context context2 = getContext();
        FrameLayout overlay = new FrameLayout(context2);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        View background = new View(context2);
        background.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        background.setBackgroundColor(-432852173);
        // The backdrop fills the overlay behind the panel, and its click listener receives this
        // dialog.
        background.setOnClickListener(new BlockType(0, this));
        overlay.addView(background);
        LinearLayout dropdown = new LinearLayout(context2);
        dropdown.setOrientation(1);
        int listShadow = (int) (6.0f * density);
        // The panel takes the anchor's measured width, or 200dp when there is no anchor or it has
        // not been laid out yet. `show` replaces this with the anchor's width.
        int panelWidth = (anchor == null || anchor.getWidth() <= 0) ? (int) (200.0f * density) : anchor.getWidth();
        dropdown.setPadding(0, 0, 0, listShadow);
        panel = dropdown;
        android.widget.FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(panelWidth, -2);
        // Top-start gravity makes the margins set in `show` offsets from the overlay's top-left
        // corner.
        panelParams.gravity = 8388659;
        panel.setLayoutParams(panelParams);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(0);
        panel.setBackground(panelBg);
        LinearLayout header = new LinearLayout(context2);
        header.setOrientation(0);
        header.setGravity(16);
        int hdrPadding = (int) (10.0f * density);
        header.setPadding(hdrPadding, hdrPadding, hdrPadding, hdrPadding);
        header.setBackgroundColor(1306056920);
        panel.addView(header, new LinearLayout.LayoutParams(-1, (int) (36.0f * density)));
        TextView headerText = new TextView(context2);
        headerText.setText(2131887827);
        headerText.setTextSize(2, 12.0f);
        headerText.setTextColor(-1);
        header.addView(headerText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView arrowIcon = new ImageView(context2);
        arrowIcon.setImageResource(DrawableIds.arrow_down);
        arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        header.addView(arrowIcon, new LinearLayout.LayoutParams((int) (density * 16.0f), (int) (12.0f * density)));
        LinearLayout itemsLayout = new LinearLayout(context2);
        itemsLayout.setOrientation(1);
        LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(-1, -2);
        itemsParams.topMargin = (int) (density * 4.0f);
        panel.addView(itemsLayout, itemsParams);
        int maxListPx = (int) (density * 200.0f);
        // With an empty array no list is built, and the panel shows only its header.
        if (items.length > 0) {
            ScrollView scrollView = new ScrollView(context2);
            scrollView.setVerticalScrollBarEnabled(true);
            int itemHeight = (int) (32.0f * density);
            // The list height is capped at 200dp. At density 2, 4 rows give min(256, 400) = 256px,
            // and 10 rows give min(640, 400) = 400px, with the rest scrolling.
            int totalHeight = Math.min(items.length * itemHeight, maxListPx);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, totalHeight));
            LinearLayout innerLayout = new LinearLayout(context2);
            innerLayout.setOrientation(1);
            for (int index = 0; index < items.length; index++) {
                TextView item = new TextView(context2);
                item.setText(items[index]);
                item.setTextSize(2, 12.0f);
                item.setTextColor(-1);
                int padding = (int) (density * 8.0f);
                item.setPadding(hdrPadding, padding, hdrPadding, padding);
                item.setBackgroundColor(450418904);
                item.setGravity(16);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, itemHeight);
                rowParams.bottomMargin = (int) (density * 1.0f);
                innerLayout.addView(item, rowParams);
                // The listener receives this dialog and the row's position in `items`.
                item.setOnClickListener(new ActionClickListener(this, index, 4));
            }
            scrollView.addView(innerLayout);
            itemsLayout.addView(scrollView);
        }
        overlay.addView(panel);
        setContentView(overlay);
    }

    @Override
    public final void show() {
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // After showing, the window fills the screen from the origin, so overlay coordinates
            // line up with the screen coordinates used below.
            params.width = -1;
            params.height = -1;
            params.gravity = 8388659;
            params.x = 0;
            params.y = 0;
            getWindow().setAttributes(params);
        }
        if (this.anchorView != null && this.panel != null) {
            // The panel's left edge goes 22dp left of the anchor, clamped at 0, and its top
            // matches the anchor's top. At density 2, anchor x=100 gives leftMargin 56, and x=30
            // gives 0.
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) this.panel.getLayoutParams();
            int marginSidebar = (int) (density * 22.0f);
            panelParams.leftMargin = Math.max(0, location[0] - marginSidebar);
            panelParams.topMargin = location[1];
            panelParams.width = this.anchorView.getWidth();
            panelParams.height = -2;
            panelParams.gravity = 8388659;
            this.panel.setLayoutParams(panelParams);
        }
    }
}
