/*
 * FrameLayout with two setups chosen by constructor. Mode 0 is a full-screen black splash with a
 * centred logo loaded from the config's logoUrl. Mode 1 wraps an activity and sizes itself in
 * onMeasure from one of its children. content holds the logo ImageView in mode 0 and the activity
 * in mode 1; both types implement KeyEvent.Callback.
 */
package app.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.image.CornerTransform;
import app.ui.handlers.ImageLoader;

import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import com.bumptech.glide.Glide;

public final class SplashLogoView extends FrameLayout {
    public final KeyEvent.Callback content;
    public final int mode;

    public SplashLogoView(MiniProgramActivity context, JSONObject configOrNull) {
        super(context);
        this.mode = 0;
        // -1 means match_parent for both width and height.
        this.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // -16777216 is 0xFF000000, opaque black.
        this.setBackgroundColor(-16777216);
        this.setAlpha(1.0F);
        this.content = new ImageView(context);
        // Unit 1 is dp, so the logo is 228 dp square and centred.
        int size = (int) TypedValue.applyDimension(1, 228.0F, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        ((View) this.content).setLayoutParams(lp);
        ((ImageView) this.content).setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView((View) this.content);
        // A null config or a missing logoUrl gives an empty URL, which leaves the logo area
        // transparent.
        String configuredLogoUrl = configOrNull != null ? configOrNull.optString("logoUrl", "") : "";
        String url = configuredLogoUrl != null ? configuredLogoUrl.trim() : "";
        if (url.isEmpty()) {
            ((View) this.content).setBackgroundColor(0);
        } else {
            try {
                String lower = url.toLowerCase();
                // http and https URLs go through ImageLoader with rounded corners. file and
                // content URIs go straight to Glide. Any other string is treated as a drawable
                // name. All exceptions are ignored, so the black splash still shows.
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    ImageLoader.loadInto(this.getContext(), (ImageView) this.content, url, new CornerTransform(5),
                            null);
                } else if (!lower.startsWith("file://") && !lower.startsWith("content://")) {
                    int id = 0;
                    if (!url.isEmpty()) {
                        try {
                            Field f = DrawableIds.class.getField(url);
                            id = f.getInt(null);
                        } catch (Throwable ignored) {
                            // The resource lookup runs only when the DrawableIds field lookup
                            // throws; if both give 0, the name is handed to Glide as a string.
                            String pkg = this.getContext().getPackageName();
                            id = this.getResources().getIdentifier(url, "drawable", pkg);
                        }
                    }
                    if (id != 0) Glide.with(this.getContext()).load(id).into((ImageView) this.content);
                    else Glide.with(this.getContext()).load(url).into((ImageView) this.content);
                } else {
                    Glide.with(this.getContext()).load(url).into((ImageView) this.content);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets mode 1 and stores the first activity as content; ctx is the view's context, and no
     * children are added here.
     */
    public SplashLogoView(BluetoothProgrammableActivity context, BluetoothProgrammableActivity ctx) {
        super(ctx);
        this.mode = 1;
        this.content = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            default -> super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            case 1 -> {
                // The anchor is the second child if there is one, otherwise the first. The
                // incoming specs are ignored: the anchor is measured 32 dp tall with free width.
                // That width is then forced on every child, and on this view, at 32 dp tall; for
                // example, an anchor 90 px wide at density 3 makes every child and the view 90 by
                // 96 px.
                View anchor = this.getChildCount() > 1 ? this.getChildAt(1)
                        : (this.getChildCount() > 0 ? this.getChildAt(0) : null);
                if (anchor == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    BluetoothProgrammableActivity a2 = (BluetoothProgrammableActivity) this.content;
                    int uh = a2.dp(32);
                    int us = MeasureSpec.makeMeasureSpec(uh, MeasureSpec.EXACTLY);
                    anchor.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), us);
                    int we = anchor.getMeasuredWidth();
                    int w = a2.dp(32);
                    int count = this.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        View v = this.getChildAt(i);
                        v.measure(MeasureSpec.makeMeasureSpec(we, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
                    }
                    this.setMeasuredDimension(we, w);
                }
            }
        }
    }
}
