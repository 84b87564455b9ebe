/*
 * Floating panel of up to three image buttons that send hex commands over Bluetooth LE. The
 * constructor reads each button's command and optional device-name regex from a JSON config.
 * updateButtons rebuilds the children from the current device_name in ConfigStore, and hides the
 * panel when that name is blank or no button's pattern matches. Each button's TouchListener calls
 * sendCommand with the button's command on press and with pressOutCmd on release or cancel. The
 * panel listens to ConfigStore only while attached and measures itself at a fixed 180 by 130 dp.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.regex.Pattern;

import org.json.JSONObject;

import ble.BleManager;
import app.bridge.Action;
import app.device.DrawableIds;
import requests.PendingRequest;
import app.util.ConfigStore;

public final class ControlPanelView extends FrameLayout {
    public final EventDispatcher eventDispatcher;

    public final PendingRequest btn1;

    public final PendingRequest btn2;

    public final PendingRequest btn3;

    public final String pressOutCmd;

    public final int width;

    public final int height;

    public ControlPanelView(Context context, JSONObject conf) {
        super(context);
        this.eventDispatcher = new EventDispatcher(this, 0);
        // A null config leaves every command and pattern null, and trimToNull turns blank strings
        // into null as well. A button with no command can still appear, but it sends nothing.
        this.pressOutCmd = conf != null ? trimToNull(conf.optString("pressOutCmd", null)) : null;
        String cmd1 = conf != null ? trimToNull(conf.optString("btn1Cmd", null)) : null;
        String pattern1 = conf != null ? trimToNull(conf.optString("btn1Pattern", null)) : null;
        this.btn1 = new PendingRequest(cmd1, DrawableIds.control_btn_top, pattern1);
        String cmd2 = conf != null ? trimToNull(conf.optString("btn2Cmd", null)) : null;
        String pattern2 = conf != null ? trimToNull(conf.optString("btn2Pattern", null)) : null;
        this.btn2 = new PendingRequest(cmd2, DrawableIds.control_btn_stop, pattern2);
        String cmd3 = conf != null ? trimToNull(conf.optString("btn3Cmd", null)) : null;
        String pattern3 = conf != null ? trimToNull(conf.optString("btn3Pattern", null)) : null;
        this.btn3 = new PendingRequest(cmd3, DrawableIds.control_btn_play, pattern3);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so d is pixels per dp; at density 2.0 the panel
        // becomes 360 by 260 pixels.
        float d = TypedValue.applyDimension(1, 1.0f, this.getResources().getDisplayMetrics());
        this.width = (int) (180.0f * d);
        this.height = (int) (130.0f * d);
        this.setMinimumWidth(this.width);
        this.setMinimumHeight(this.height);
        // When called from the constructor, the view is not yet attached, so this returns at once
        // without adding buttons.
        this.updateButtons();
    }

    /**
     * Returns the trimmed text, or null for null or whitespace-only input, so callers test only
     * one case; for example "  a1 " gives "a1" and "   " gives null.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    // Adds the button only if its pattern (if any) matches the device name
    public final boolean addButton(PendingRequest cfg, String deviceName, int gravity) {
        if (cfg == null) {
            return false;
        }
        // find() accepts a match anywhere in the name, so the pattern "RC" shows the button for
        // "MyRC-2". An invalid regex throws, which leaves ok false and hides the button.
        String pattern = trimToNull((String) cfg.pattern);
        boolean ok = true;
        if (pattern != null && !pattern.isEmpty()) {
            ok = false;
            try {
                ok = Pattern.compile(pattern).matcher(deviceName).find();
            } catch (Exception ignored) {
            }
        }
        if (!ok) {
            return false;
        }
        ImageView iv = new ImageView(this.getContext());
        iv.setImageResource(cfg.iconRes);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setClickable(true);
        // Each button is a 74 dp square placed by gravity alone with zero margins: top-centre,
        // bottom-start or bottom-end.
        int sizePx = (int) TypedValue.applyDimension(1, 74.0f, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizePx, sizePx);
        lp.gravity = gravity;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        iv.setLayoutParams(lp);
        // The gravity goes into the constructor's kind slot, which that constructor does not
        // store; the listener always runs in mode 0.
        iv.setOnTouchListener(new TouchListener(this, gravity, cfg));
        this.addView(iv);
        return true;
    }

    public final void updateButtons() {
        if (!this.isAttachedToWindow()) {
            return;
        }
        String deviceName = null;
        try {
            deviceName = ConfigStore.getInstance().getString("device_name");
        } catch (Exception ignored) {
        }
        if (deviceName == null || deviceName.trim().isEmpty()) {
            // 8 is View.GONE; a blank or unreadable device name hides the panel and drops its
            // buttons.
            this.setVisibility(8);
            try {
                this.removeAllViews();
            } catch (RuntimeException ignored) {
            }
            return;
        }
        String name = deviceName.trim();
        try {
            // If clearing the old buttons fails, the method stops here rather than adding a second
            // set on top of them.
            this.removeAllViews();
        } catch (RuntimeException ignored) {
            return;
        }
        int visible = 0;
        if (this.addButton(this.btn1, name, Gravity.TOP | Gravity.CENTER_HORIZONTAL)) visible++;
        if (this.addButton(this.btn2, name, Gravity.BOTTOM | Gravity.START)) visible++;
        if (this.addButton(this.btn3, name, Gravity.BOTTOM | Gravity.END)) visible++;
        // No pattern matched the device, so the empty panel is hidden instead of taking up space.
        if (visible <= 0) {
            this.setVisibility(8);
            this.removeAllViews();
            return;
        }
        this.setVisibility(0);
    }

    /**
     * Blank commands are skipped. A missing BleManager, or any exception while sending, is
     * ignored, so a press never throws into the UI.
     */
    public final void sendCommand(String hex) {
        hex = trimToNull(hex);
        if (hex == null || hex.isEmpty()) {
            return;
        }
        try {
            BleManager bleManager = BleManager.getInstance(this.getContext());
            if (bleManager != null) {
                bleManager.sendHex(hex, false, false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            ConfigStore store = ConfigStore.getInstance();
            // Registers for both keys that change which buttons apply. onDetachedFromWindow
            // removes the same two, which keeps registrations balanced across repeated attach and
            // detach.
            store.addListener("device_name", this.eventDispatcher);
            store.addListener("is_connected", this.eventDispatcher);
        } catch (Exception ignored) {
        }
        // Posting defers the work to the view's message queue until after attach finishes;
        // EventDispatcher kind 0 posts the same Action when either key changes.
        this.post(new Action(8, this));
    }

    @Override
    public final void onDetachedFromWindow() {
        try {
            ConfigStore store = ConfigStore.getInstance();
            store.removeListener("device_name", this.eventDispatcher);
            store.removeListener("is_connected", this.eventDispatcher);
        } catch (Exception ignored) {
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int w = this.width > 0 ? this.width : (int) TypedValue.applyDimension(1, 180.0f, this.getResources().getDisplayMetrics());
        int h = this.height > 0 ? this.height : (int) TypedValue.applyDimension(1, 130.0f, this.getResources().getDisplayMetrics());
        // 1073741824 is MeasureSpec.EXACTLY, so the parent's specs are ignored and the panel
        // always takes this fixed size.
        widthSpec = View.MeasureSpec.makeMeasureSpec(w, 1073741824);
        heightSpec = View.MeasureSpec.makeMeasureSpec(h, 1073741824);
        super.onMeasure(widthSpec, heightSpec);
    }
}
