package app.rocker;

import app.device.DrawableIds;
import app.ui.EventDispatcher;
import app.ui.NavigationView;
import app.util.AudioAppUtils;
import app.util.ConfigStore;

import ble.BleManager;

import ui.rockerbar.RockerBarModel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.InlineHelpers;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds exactly one rocker view, chosen by the "direction" key of its config. The view is rebuilt
 * on attach when the resolved direction changes.
 */
public final class RockerView3 extends FrameLayout {
    public String direction;
    public final JSONObject config;
    public final EventDispatcher dispatcher;

    public RockerView3(Context context, JSONObject source) {
        super(context);
        this.dispatcher = new EventDispatcher(this, 3);
        JSONObject copy = source;
        if (source != null) {
            // The string round trip gives the host its own JSONObject. If parsing fails, the
            // caller's object is kept as is.
            try {
                copy = new JSONObject(source.toString());
            } catch (Exception unused) {
            }
        }
        this.config = copy;
        // Registered for the host's whole life, so config listeners follow every attach and
        // detach.
        addOnAttachStateChangeListener(new AttachStateListener(0, this));
        String strOptString = copy != null ? copy.optString("direction", "").trim() : "";
        if (strOptString.isEmpty()) {
            strOptString = "vertical";
        }
        String strResolveDirection = resolveDirection(strOptString);
        this.direction = strResolveDirection;
        buildLayout(strResolveDirection);
    }

    /**
     * Only "vertical" and "horizontal" can be overridden. Either becomes "vertical" when BLE is
     * connected, the speed config has no combined speed command, and the stored device name
     * contains the marker. Any other value is returned unchanged.
     */
    public final String resolveDirection(String str) {
        if ("vertical".equals(str) || "horizontal".equals(str)) {
            BleManager bleManager = BleManager.getInstance(getContext());
            if (bleManager != null && bleManager.isConnected() && !RockerBarModel.hasCombinedSpeedCmd(RockerBarModel.speedConfig) && ConfigStore.getInstance().getString("device_name").contains("SS4WCAR")) {
                return "vertical";
            }
        }
        return str;
    }

    public final void buildLayout(String str) {
        FrameLayout defaultRockerView;
        // The child gets a copy whose "direction" is the resolved value rather than the raw one.
        // If copying fails, the child receives the shared config without that override.
        JSONObject config = this.config;
        JSONObject layoutConfig;
        if (config == null) {
            layoutConfig = null;
        } else {
            try {
                layoutConfig = new JSONObject(config.toString());
                layoutConfig.put("direction", str);
            } catch (Exception unused) {
                layoutConfig = config;
            }
        }
        Objects.toString(layoutConfig);
        int layoutKind;
        // "vertical" and any unknown string both end in the default RockerView.
        switch (str) {
            case "vertical":
                layoutKind = 6;
                break;
            case "gyroscope_mode":
                layoutKind = 5;
                break;
            case "putter":
                layoutKind = 4;
                break;
            case "universal":
                layoutKind = 1;
                break;
            case "button_group":
                layoutKind = 2;
                break;
            case "horizontal":
                layoutKind = 0;
                break;
            case "single_button":
                layoutKind = 3;
                break;
            default:
                layoutKind = -1;
                break;
        }
        switch (layoutKind) {
            case 0:
                defaultRockerView = new RockerView2(getContext(), layoutConfig);
                break;
            case 1:
                // Joystick: an outer ring with a draggable knob on top of it
                JoystickView joystickView = new JoystickView(getContext());
                defaultRockerView = joystickView;
                // 1 is the centred state. moveKnob dispatches only when the direction differs from
                // this value.
                joystickView.lastDirection = 1;
                if (layoutConfig != null) {
                    joystickView.disabled = layoutConfig.optBoolean("disabled", false);
                    layoutConfig.optString("name", null);
                }
                defaultRockerView.setClipToPadding(false);
                defaultRockerView.setClipChildren(false);
                defaultRockerView.setClipToOutline(false);
                defaultRockerView.setOutlineProvider(null);
                // Pixels per dp: at density 2.0 the ring is 280 px and the knob 100 px.
                float density = TypedValue.applyDimension(1, 1.0f, defaultRockerView.getResources().getDisplayMetrics());
                int ringSize = (int) (140.0f * density);
                int knobSize = (int) (density * 50.0f);
                joystickView.outerRing = new NavigationView(defaultRockerView.getContext());
                GradientDrawable ringDrawable = new GradientDrawable();
                ringDrawable.setColor(520093696);
                ringDrawable.setShape(1);
                joystickView.outerRing.setBackground(ringDrawable);
                joystickView.outerRing.setClipChildren(false);
                joystickView.outerRing.setClipToPadding(false);
                joystickView.outerRing.setClipToOutline(false);
                joystickView.outerRing.setOutlineProvider(null);
                FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(ringSize, ringSize, 17);
                defaultRockerView.addView(joystickView.outerRing, ringParams);
                ImageView ringImage = new ImageView(defaultRockerView.getContext());
                ringImage.setImageResource(DrawableIds.rocker_arrow_bg);
                ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
                ringImage.setScaleType(scaleType);
                FrameLayout.LayoutParams ringImageParams = new FrameLayout.LayoutParams(-1, -1, 17);
                joystickView.outerRing.addView(ringImage, ringImageParams);
                joystickView.knob = new FrameLayout(defaultRockerView.getContext());
                GradientDrawable knobDrawable = new GradientDrawable();
                knobDrawable.setColor(1728053247);
                knobDrawable.setShape(1);
                joystickView.knob.setBackground(knobDrawable);
                joystickView.knob.setClickable(false);
                joystickView.knob.setClipChildren(false);
                joystickView.knob.setClipToOutline(false);
                FrameLayout.LayoutParams knobParams = new FrameLayout.LayoutParams(knobSize, knobSize, 17);
                joystickView.knob.setLayoutParams(knobParams);
                defaultRockerView.addView(joystickView.knob);
                joystickView.knobArrow = new ImageView(defaultRockerView.getContext());
                joystickView.knobArrow.setImageResource(DrawableIds.rocker_arrow);
                joystickView.knobArrow.setScaleType(scaleType);
                FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(-1, -1, 17);
                joystickView.knob.addView(joystickView.knobArrow, arrowParams);
                // moveKnob clamps knob travel to this radius.
                joystickView.maxRadius = TypedValue.applyDimension(1, 48.0f, defaultRockerView.getResources().getDisplayMetrics());
                break;
            case 2:
                defaultRockerView = new ControlPad(getContext(), layoutConfig);
                TextView textView = new TextView(defaultRockerView.getContext());
                InlineHelpers.setStyledText(textView, "btn_group", -1, 2, 10.0f);
                textView.setGravity(17);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                layoutParams.gravity = 17;
                defaultRockerView.addView(textView, layoutParams);
                break;
            case 3:
                defaultRockerView = new HornView(getContext(), layoutConfig);
                break;
            case 4:
                defaultRockerView = new RockerView4(getContext(), layoutConfig);
                break;
            case 5:
                defaultRockerView = new DefaultRockerView(getContext(), layoutConfig);
                break;
            default:
                defaultRockerView = new RockerView(getContext(), layoutConfig);
                break;
        }
        // Clipping is off so a child scaled beyond the host's bounds is drawn in full.
        setClipToPadding(false);
        setClipChildren(false);
        setClipToOutline(false);
        setOutlineProvider(null);
        // Keeps a single child; the attach listener treats zero children as not yet built.
        removeAllViews();
        if ("putter".equals(str)) {
            addView(defaultRockerView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            // Non-putter views are laid out in a 152dp square and then scaled to look 166dp.
            int iApplyDimension = (int) TypedValue.applyDimension(1, 152.0f, getResources().getDisplayMetrics());
            int iApplyDimension2 = (int) TypedValue.applyDimension(1, 166.0f, getResources().getDisplayMetrics());
            if ("universal".equals(str)) {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                float knobRadius = TypedValue.applyDimension(1, 48.0f, displayMetrics);
                float fApplyDimension = TypedValue.applyDimension(1, 25.0f, displayMetrics);
                // The universal joystick needs room for the knob radius, 1.2 times 25dp, and a 6dp
                // margin on each side. At density 1 that is ceil(48 + 30 + 6) = 84, so the box
                // becomes 168 px instead of 152.
                int halfSize = (int) Math.ceil(knobRadius + (fApplyDimension * 1.2f) + TypedValue.applyDimension(1, 6.0f, displayMetrics));
                iApplyDimension = Math.max(iApplyDimension, halfSize * 2);
            }
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(iApplyDimension, iApplyDimension);
            layoutParams2.gravity = 17;
            addView(defaultRockerView, layoutParams2);
            // Maps the laid-out box to 166dp, e.g. 166/152 ≈ 1.09. The pivot is the centre, so the
            // view grows equally on all sides without changing its layout size.
            float f = iApplyDimension2 / (float) iApplyDimension;
            float f2 = iApplyDimension / 2.0f;
            defaultRockerView.setPivotX(f2);
            defaultRockerView.setPivotY(f2);
            defaultRockerView.setScaleX(f);
            defaultRockerView.setScaleY(f);
        }
        // Reads the raw config, not the per-direction copy. "_footerPhysicalSlot" wins over
        // "name". Each rebuild can overwrite the static loader with this host.
        if (config != null) {
            String strOptString = config.optString("_footerPhysicalSlot", "");
            if ("left".equals(strOptString) && (defaultRockerView instanceof RockerView || defaultRockerView instanceof RockerView2)) {
                AudioAppUtils.defaultLoader = this;
                return;
            }
            if ("right".equals(strOptString) && (defaultRockerView instanceof RockerView || defaultRockerView instanceof RockerView2)) {
                AudioAppUtils.fallbackLoader = this;
                return;
            }
            String strOptString2 = config.optString("name", "");
            // "RockerLeft" accepts only a RockerView, while "RockerRight" also accepts a
            // RockerView2.
            if ("RockerLeft".equals(strOptString2) && (defaultRockerView instanceof RockerView)) {
                AudioAppUtils.defaultLoader = this;
            } else if ("RockerRight".equals(strOptString2) && (defaultRockerView instanceof RockerView2 || defaultRockerView instanceof RockerView)) {
                AudioAppUtils.fallbackLoader = this;
            }
        }
    }

    /**
     * Returns "" when there is no config.
     */
    public String getFooterPhysicalSlot() {
        JSONObject jSONObject = this.config;
        return jSONObject == null ? "" : jSONObject.optString("_footerPhysicalSlot", "");
    }

    public String getRockerName() {
        JSONObject jSONObject = this.config;
        return jSONObject == null ? "" : jSONObject.optString("name", "");
    }
}
