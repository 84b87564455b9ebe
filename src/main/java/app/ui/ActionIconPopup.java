/*
 * Turns a JSON array of icon entries into a horizontal row of bordered square buttons and wraps
 * that row in a PopupWindow. showIcons reads items and resolves each icon from a URL, a
 * DrawableIds field or a drawable name. It gives each button a click listener carrying the entry's
 * cmd and type, then stores the new window in popup without showing it. dismissPopup closes that
 * window if it is on screen; it runs on detachment and is also the Dismissible method.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.mall.ActionClickListener2;
import app.ui.handlers.ImageLoader;
import app.image.CornerTransform;
import popup.Dismissible;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ActionIconPopup — builds a popup window holding a row of icon buttons,
 * one per {@code {icon, cmd, type}} item of {@link #items}.
 *
 * <p>Each icon square is 28dp with 1dp border; the inner square is 24dp;
 * actual icon image is 20dp. 5dp gap between icons.
 */
public final class ActionIconPopup extends FrameLayout implements Dismissible {

    /**
     * Entries read by showIcons, each an object with optional icon, cmd and type strings, where a
     * missing key reads as empty. Set this before calling showIcons; while it is null the popup
     * holds an empty row.
     */
    public JSONArray items;
    /**
     * Holds the window from the latest showIcons call and is null until then; each call replaces
     * it with a new window.
     */
    public PopupWindow popup;

    public ActionIconPopup(Context context) {
        super(context);
    }

    @Override
    public void dismissPopup() {
        // Guards the case where showIcons has not run yet, and skips a window that is not on
        // screen.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** The popup goes with this view, so a rebuilt or closed page leaves none behind. */
    @Override
    protected void onDetachedFromWindow() {
        dismissPopup();
        super.onDetachedFromWindow();
    }

    public void showIcons() {
        // Pixels per dp from the display metrics. At 2.75 the button is 77px, the inner square
        // 66px, the image 55px and the gap (int)13.75 = 13px.
        float density = android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        Context ctx = getContext();
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.BOTTOM);
        row.setBackgroundColor(0x00);

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) continue;
                String icon = item.optString("icon", "");
                String cmd = item.optString("cmd", "");
                String type = item.optString("type", "");
                // This compares against the array index. If the final entry is not an object and
                // is skipped, the icon before it still keeps its right gap.
                boolean isLast = (i == items.length() - 1);

                int iconBtnSize = (int)(28 * density);
                int innerSize = (int)(24 * density);
                int iconSize = (int)(20 * density);

                FrameLayout iconBtn = new FrameLayout(getContext());
                LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(iconBtnSize, iconBtnSize);
                btnLp.rightMargin = isLast ? 0 : (int)(5 * density);
                iconBtn.setLayoutParams(btnLp);
                GradientDrawable btnBg = new GradientDrawable();
                btnBg.setShape(GradientDrawable.RECTANGLE);
                btnBg.setCornerRadius(2 * density);
                btnBg.setColor(0x00);
                // The max keeps the border at least 1px on screens under one pixel per dp, where
                // (int)(1 * density) would be 0.
                btnBg.setStroke(Math.max(1, (int)(1 * density)), 0x4DFFFFFF);
                iconBtn.setBackground(btnBg);

                FrameLayout iconInner = new FrameLayout(getContext());
                GradientDrawable innerBg = app.util.InlineHelpers.shapeDrawable(0x00);
                innerBg.setCornerRadius(1.5f * density);
                innerBg.setColor(0x26000000);
                iconInner.setBackground(innerBg);
                iconInner.setLayoutParams(new FrameLayout.LayoutParams(innerSize, innerSize, Gravity.CENTER));
                iconBtn.addView(iconInner);

                ImageView iconView = new ImageView(getContext());
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
                iconInner.addView(iconView);
                // Resolution order: empty text falls back to c_light, http, https, file and
                // content URIs are loaded as images, and any other text is treated as a drawable
                // name.
                String iconUrl = icon == null ? "" : icon.trim();
                if (iconUrl.isEmpty()) {
                    iconView.setImageResource(app.device.DrawableIds.c_light);
                } else if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://") || iconUrl.startsWith("file://") || iconUrl.startsWith("content://")) {
                    // ImageLoader with a 5 corner transform is used when it accepts the URL;
                    // otherwise Glide loads it with no transform.
                    if (ImageLoader.canLoad(iconUrl)) {
                        ImageLoader.load(getContext(), iconView, iconUrl, new CornerTransform(5), null);
                    } else {
                        Glide.with(getContext()).load(iconUrl).into(iconView);
                    }
                } else {
                    int resId = 0;
                    if (!iconUrl.isEmpty()) {
                        try {
                            // Any failure here, such as no such field or a non-int field, falls
                            // back to a resource lookup under the application's package.
                            java.lang.reflect.Field field = app.device.DrawableIds.class.getField(iconUrl);
                            resId = field.getInt(null);
                        } catch (Throwable ignored) {
                            String targetPackage = getContext().getPackageName();
                            resId = getResources().getIdentifier(iconUrl, "drawable", targetPackage);
                        }
                    }
                    // Zero means no id was found by either lookup, so the default c_light is
                    // shown.
                    if (resId != 0) {
                        iconView.setImageResource(resId);
                    } else {
                        iconView.setImageResource(app.device.DrawableIds.c_light);
                    }
                }

                // Each button gets its own listener holding this view and that entry's cmd and
                // type.
                iconBtn.setOnClickListener(new ActionClickListener2(this,
                        cmd, type, 3));
                row.addView(iconBtn);
            }
        }

        // The window wraps the row's size, is not focusable, ignores outside touches and has no
        // background drawable. It is only built here and not shown.
        popup = new PopupWindow(row,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(null);

        popup.setOnDismissListener(new DismissListener(this, 0));
    }

}
