/*
 * Shows a 40dp square icon button only while a BLE device is connected and, when a name pattern is
 * configured, only if the connected device's name matches it. The enabled, visible and pattern
 * settings are read once from the view JSON in the constructor. updateVisibility re-checks them at
 * construction, on attach and through the listener registered on the device_name and is_connected
 * config keys. Every hide goes through hideView, which also resets the active icon, stops
 * vibration and clears the BLE manager's touch handler.
 */
package app.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import log.MallShootLog;
import app.bridge.ActionWrapper;
import app.mall.ActionClickListener;
import app.device.DrawableIds;
import app.util.ConfigStore;
import ble.BleManager;

public final class FloatingDeviceButton extends FrameLayout {
  public final ImageView iconView;
  public final boolean enabledByConfig;
  public final boolean visibleByConfig;
  public final String enablePattern;
  public boolean active = false;
  public final Vibrator vibrator;
  public FloatingDeviceButton(@NonNull Context context, @Nullable JSONObject viewJson) {
    super(context);
    this.enablePattern = readString(viewJson, "enablePattern", "enable_pattern");
    // The button is enabled unless disabled is true or enabled is false; a null JSON also leaves
    // it enabled.
    this.enabledByConfig = readBoolean(viewJson, false, "disabled") == false && readBoolean(viewJson, true, "enabled");
    this.visibleByConfig = readBoolean(viewJson, true, "visible");
    int sizePx = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
    setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx));
    iconView = new ImageView(getContext());
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    iconView.setLayoutParams(layoutParams);
    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(iconView);
    vibrator = com.bumptech.glide.c_2.defaultVibrator(getContext());
    setClickable(true);
    setOnClickListener(new ActionClickListener(7, this));
    updateVisibility();
    updateIcon();
  }

  /**
   * Returns the value of the first key that obj contains, so later keys act only as fallbacks; a
   * null object or no matching key gives the fallback.
   */
  private static boolean readBoolean(@Nullable JSONObject obj, boolean fallback, String... keys) {
    if (obj == null) return fallback;
    for (String k : keys) {
      try {
        if (obj.has(k)) return obj.optBoolean(k, fallback);
      } catch (Throwable ignored) {
      }
    }
    return fallback;
  }

  /**
   * Returns the first key's value that is non-blank after trimming, so enablePattern wins over
   * enable_pattern; returns null when no key has text.
   */
  private static String readString(@Nullable JSONObject obj, String... keys) {
    if (obj == null) return null;
    for (String k : keys) {
      try {
        String v = obj.optString(k, "");
        v = v == null ? "" : v.trim();
        if (!v.isEmpty()) return v;
      } catch (Throwable ignored) {
      }
    }
    return null;
  }

  public final void updateVisibility() {
    if (!enabledByConfig || !visibleByConfig) {
      hideView();
      return;
    }
    // Config alone is not enough: with no BLE manager or no active connection the button stays
    // hidden.
    BleManager manager = BleManager.getInstance(getContext());
    if (manager == null || !manager.isConnected()) {
      hideView();
      return;
    }
    String pattern = enablePattern;
    if (pattern == null || pattern.trim().isEmpty()) {
      // No pattern configured: show the button.
      setVisibility(View.VISIBLE);
      setClickable(true);
      setEnabled(true);
      return;
    }
    // The device name comes from the BLE manager first and falls back to the stored device_name
    // config; if both are blank the button hides.
    String deviceName = null;
    try {
      deviceName = manager.getDeviceName();
    } catch (Exception ignored) {
    }
    if (deviceName == null || deviceName.trim().isEmpty()) {
      try {
        deviceName = ConfigStore.getInstance().getString("device_name");
        if (deviceName != null) deviceName = deviceName.trim();
        if (deviceName != null && deviceName.isEmpty()) deviceName = null;
      } catch (Exception ignored) {
      }
    }
    if (deviceName == null || deviceName.trim().isEmpty()) {
      hideView();
      return;
    }
    try {
      // find matches anywhere in the name, so a pattern RC matches a device named XRC-01; anchor
      // it with ^ and $ to match the whole name.
      Pattern p = Pattern.compile(pattern);
      Matcher matcher = p.matcher(deviceName.trim());
      if (!matcher.find()) {
        hideView();
        return;
      }
      setVisibility(View.VISIBLE);
      setClickable(true);
      setEnabled(true);
    } catch (Exception ignored) {
      // Regex 编译失败：按“配置启用 + 已连接”处理
      setVisibility(View.VISIBLE);
      setClickable(true);
      setEnabled(true);
    }
  }

  public final void hideView() {
    // The icon is switched back only when the button was active, which avoids setting the same
    // image again.
    if (active) {
      active = false;
      updateIcon();
    }
    try {
      if (vibrator != null) vibrator.cancel();
    } catch (Exception ignored) {
    }
    try {
      BleManager manager = BleManager.getInstance(getContext());
      // Clears the BLE manager's touchHandler every time the button hides.
      if (manager != null) manager.touchHandler = null;
    } catch (Exception ignored) {
    }
    setVisibility(View.GONE);
    setClickable(false);
    setEnabled(false);
  }

  public final void updateIcon() {
    if (iconView == null) {
      return;
    }
    iconView.setImageResource(active ? DrawableIds.road_feeling_on : DrawableIds.road_feeling_off);
  }

  /**
   * Field initializers run after the FrameLayout constructor returns and before the rest of this
   * constructor's body, so deviceListener already exists by the time the view is attached.
   */
  public final MallShootLog state = new MallShootLog(1);
  public final EventDispatcher deviceListener = new EventDispatcher(this, 1);
  public final ActionWrapper touchHandler = new ActionWrapper(3, this);

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      ConfigStore store = ConfigStore.getInstance();
      // Both config keys notify the same listener, and onDetachedFromWindow removes both
      // registrations so the store does not keep a detached view.
      store.addListener("device_name", deviceListener);
      ConfigStore.getInstance().addListener("is_connected", deviceListener);
    } catch (Exception ignored) {
    }
    // Re-checks at once, because the connection or device name may have changed while the view was
    // detached.
    updateVisibility();
  }

  @Override
  public final void onDetachedFromWindow() {
    try {
      ConfigStore store = ConfigStore.getInstance();
      store.removeListener("device_name", deviceListener);
      ConfigStore.getInstance().removeListener("is_connected", deviceListener);
    } catch (Exception ignored) {
    }
    // Detaching repeats hideView's cleanup of the touch handler and the vibrator but leaves
    // visibility unchanged.
    try {
      BleManager manager = BleManager.getInstance(getContext());
      if (manager != null) manager.touchHandler = null;
    } catch (Exception ignored) {
    }
    try {
      if (vibrator != null) vibrator.cancel();
    } catch (Exception ignored) {
    }
    super.onDetachedFromWindow();
  }
}
