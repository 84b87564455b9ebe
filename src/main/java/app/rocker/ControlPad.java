/*
 * Builds an overlay pad of up to three slide-up buttons (top, left, right) that send Bluetooth
 * command frames, and decides which of them to show from the connected device's name. The
 * constructor reads command strings from the JSON options and builds each button through
 * createButton, which hands the button's thumb to a ThumbTouchListener. That listener calls
 * dispatchButton each time a thumb moves into or out of the pressed position. dispatchButton
 * records the active button in RockerBarModel's static touch counters and prefers a combined
 * command looked up from those counters. Failing that, it uses this pad's configured command for
 * the key, and it ends every call by scheduling a delayed stop. refreshVisibility runs on
 * construction and on every window attach, and the config listener registered on attach is removed
 * again on detach.
 */
package app.rocker;

import app.device.DrawableIds;
import app.network.ActivityHolder;
import app.runner.StringUtils;
import app.ui.EventDispatcher;
import app.ui.UiConfig;
import app.util.ConfigStore;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

public final class ControlPad extends RockerBaseView {
    
    // 拉杆移动距离
    private static final float THUMB_MOVE_DISTANCE_DP = 24f;
    // 放大比例
    private static final float SCALE = 1.0921053f;
    
    /**
     * Each holder wraps the FrameLayout container built by createButton, which setButtonVisible
     * casts back to show or hide the whole button.
     */
    public final ActivityHolder topButton;
    public final ActivityHolder leftButton;
    public final ActivityHolder rightButton;
    
    /**
     * Translation bounds shared by all three thumbs; ThumbTouchListener clamps every drag between
     * them.
     */
    public final float minOffset;
    public final float maxOffset;
    /**
     * Resting translation of the thumbs, set to maxOffset by the constructor; a drag counts as a
     * press only while the thumb sits above it, that is, at a smaller offset.
     */
    public float thumbOffset = 0f;
    /**
     * When true, ThumbTouchListener returns false for every touch, so the event is not consumed.
     */
    public boolean disabled = false;
    public final Vibrator vibrator;
    
    // 可配置命令（options.pressOutCmd/btn3Cmd/btn4Cmd/btn5Cmd 及其别名）
    public String pressOutCmd;   // 松开时命令
    /**
     * All four commands are null when unset or blank, which dispatchButton treats as no command
     * for that key.
     */
    public String btn3Cmd;       // 第三键（上键）
    public String btn4Cmd;       // 第四键（左键）
    public String btn5Cmd;       // 第五键（右键）
    
    // 设备名称与连接状态监听器
    public final EventDispatcher connectionListener = new EventDispatcher(this, 2);
    
    // 型号配置
    // 5键型号：HP5WCAR, XF5WCAR
    public static final String[] MODEL_5_KEY = {"HP5WCAR", "XF5WCAR"};
    // 6键型号：HP6WCAR, XF6WCAR
    public static final String[] MODEL_6_KEY = {"HP6WCAR", "XF6WCAR"};
    // 7键型号：HP7WCAR, XF7WCAR
    public static final String[] MODEL_7_KEY = {"HP7WCAR", "XF7WCAR"};
    // 命名规则：以SYS开头的名称由第7位字符识别几键
    // 蓝牙连接后，设备名称存于 ConfigStore[device_name]
    
    // 辅助函数：检查设备名称是否包含任一型号名称
    public static boolean isModelMatch(String deviceName, String[] modelList) {
        // This is a plain substring test, so a name such as "XF6WCAR-01" matches the six-key list;
        // deviceName must not be null, and null or empty entries are skipped because an empty
        // model would match every name.
        for (String model : modelList) {
            if (model != null && !model.isEmpty() && deviceName.contains(model)) {
                return true;
            }
        }
        return false;
    }
    
    public ControlPad(Context context, JSONObject options) {
        super(context, options);
        
        // 从options中获取禁用和命令
        if (options != null) {
            // An alias is consulted only when the preceding key is absent, because optString
            // returns a present key's value even if blank; trimToNull then turns that blank value
            // into null.
            disabled = options.optBoolean("disabled", false);
            pressOutCmd = trimToNull(options.optString("pressOutCmd", null));
            btn3Cmd = trimToNull(options.optString("btn3Cmd", options.optString("topCmd", options.optString("cmd3", options.optString("btnTopCmd", null)))));
            btn4Cmd = trimToNull(options.optString("btn4Cmd", options.optString("leftCmd", options.optString("cmd4", options.optString("btnLeftCmd", null)))));
            btn5Cmd = trimToNull(options.optString("btn5Cmd", options.optString("rightCmd", options.optString("cmd5", options.optString("btnRightCmd", null)))));
        }
        vibrator = com.bumptech.glide.c_2.defaultVibrator(context);
        
        // 设置裁切 - 允许子 View 超出边界
        setClipToPadding(false);
        // Clipping is off so that thumbs translated past their containers, and their 1.3x press
        // scaling, are drawn in full.
        setClipChildren(false);
        // 透明背景
        setBackgroundColor(0x00000000);
        int layoutLevel = UiConfig.level;
        
        // 拉杆移动距离（放大后），初始位于最大偏移
        minOffset = -dipToPx(THUMB_MOVE_DISTANCE_DP) * SCALE + dipToPx(12) * SCALE;
        maxOffset = dipToPx(THUMB_MOVE_DISTANCE_DP) * SCALE - dipToPx(12) * SCALE + dipToPx(8) * SCALE;
        // With SCALE about 1.092, minOffset is (-24 + 12) x 1.092 ≈ -13.1dp and maxOffset is (24 -
        // 12 + 8) x 1.092 ≈ 21.8dp. Resting at maxOffset, a thumb therefore has about 34.9dp of
        // travel, all of it upward.
        thumbOffset = maxOffset; // 初始松开
        
        // 整体视图尺寸（宽180dp，高150dp，放大后）
        final int overallW = Math.round(dipToPx(180) * SCALE);
        final int overallH = Math.round(dipToPx(150) * SCALE);
        // The pad is fixed at about 196.6 x 163.8dp (180 and 150 scaled), and the buttons are
        // placed inside it by gravity alone.
        setLayoutParams(new FrameLayout.LayoutParams(overallW, overallH));

        // 公共参数（按放大后的尺寸单独计算）
        final int btnW = Math.round(dipToPx(38) * SCALE);
        final int btnH = Math.round(dipToPx(90) * SCALE);
        final float radius = dipToPx(18) * SCALE;
        final int triangleW = Math.round(dipToPx(19) * SCALE);
        final int triangleH = Math.round(dipToPx(11) * SCALE);
        final int tMargin = Math.round(dipToPx(9) * SCALE);
        final int thumbW = Math.round(dipToPx(74) * SCALE);
        final int thumbH = Math.round(dipToPx(58) * SCALE);
        Math.min(thumbW, thumbH);

        // 上键（顶部居中）
        topButton = createButton("top-btn",
                Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                0,
                btnW, btnH, radius, triangleW, triangleH, tMargin, thumbW, thumbH, DrawableIds.btntop1);

        // 左键
        leftButton = createButton("left-btn",
                Gravity.START | Gravity.BOTTOM,
                Math.round(dipToPx(6) * SCALE),
                btnW, btnH, radius, triangleW, triangleH, tMargin, thumbW, thumbH, DrawableIds.btnstop1);

        // 右键
        rightButton = createButton("right-btn",
                Gravity.END | Gravity.BOTTOM,
                Math.round(dipToPx(6) * SCALE),
                btnW, btnH, radius, triangleW, triangleH, tMargin, thumbW, thumbH, DrawableIds.btnplay1);
        
        // 默认隐藏所有按钮，等待蓝牙连接后根据设备名称决定
        refreshVisibility();
    }

    /**
     * Converts dp to pixels with the current display density; for example, 24dp is 72px at density
     * 3.
     */
    private float dipToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 根据按键ID与按下状态发送对应指令
     */
    public static void dispatchButton(ControlPad pad, String btnId, boolean isPressed) {
        // 指示哪个键被按下 (1-4)，松开为1
        int activeButton;
        // A release of any button, and a press with an unknown id, both map to 1, so every release
        // takes the released path below no matter which button was let go.
        if (isPressed) {
            if ("top-btn".equals(btnId)) {
                activeButton = 2;
            } else if ("left-btn".equals(btnId)) {
                activeButton = 3;
            } else if ("right-btn".equals(btnId)) {
                activeButton = 4;
            } else {
                activeButton = 1; // 未知按键，默认为常规
            }
        } else {
            activeButton = 1;
        }
        StringUtils.buttonCommand(activeButton);
        
        // Exactly one counter is nonzero per pressed button (top: primary 3, left: secondary 4,
        // right: tertiary 5), and a release clears all three; the combined lookup below reads
        // these values, so they must be set first.
        switch (activeButton) {
            case 2:
                RockerBarModel.touchCountPrimary = 3;
                RockerBarModel.touchCountSecondary = 0;
                RockerBarModel.touchCountTertiary = 0;
                break;
            case 3:
                RockerBarModel.touchCountSecondary = 4;
                RockerBarModel.touchCountPrimary = 0;
                RockerBarModel.touchCountTertiary = 0;
                break;
            case 4:
                RockerBarModel.touchCountTertiary = 5;
                RockerBarModel.touchCountPrimary = 0;
                RockerBarModel.touchCountSecondary = 0;
                break;
            default:
                RockerBarModel.touchCountPrimary = 0;
                RockerBarModel.touchCountSecondary = 0;
                RockerBarModel.touchCountTertiary = 0;
                break;
        }
        
        // 优先使用合并命令查表，否则回退到按键命令
        int combinedState = RockerBarModel.combinedState();
        JSONObject cmdCfg = RockerBarModel.speedConfig;
        String combined = RockerBarModel.pickCombinedCommandForPutter(combinedState,
                RockerBarModel.touchCountPrimary,
                RockerBarModel.touchCountSecondary,
                RockerBarModel.touchCountTertiary,
                cmdCfg);
        if (combined != null && !combined.trim().isEmpty()) {
            RockerBarModel.putterKey(combinedState,
                    RockerBarModel.touchCountPrimary,
                    RockerBarModel.touchCountSecondary,
                    RockerBarModel.touchCountTertiary);
            pad.sendCommand(combined.trim());
        } else {
            // Fallback path: send the configured command for the active key, or, when it is null,
            // report the key to StringUtils and RockerBarModel without sending a frame from here.
            String cmd;
            if (activeButton == 1 && (cmd = pad.pressOutCmd) != null) {
                // 松开
                pad.sendCommand(cmd);
            }
            else if (activeButton == 2  && (cmd = pad.btn3Cmd) != null) {
                // 上键按下
                pad.sendCommand(cmd);
            }
            else if (activeButton == 3  && (cmd = pad.btn4Cmd) != null) {
                // 左键按下
                pad.sendCommand(cmd);
            }
            else if (activeButton == 4  && (cmd = pad.btn5Cmd) != null) {
                // 右键按下
                pad.sendCommand(cmd);
            }
            else {
                StringUtils.buttonCommand(activeButton);
                RockerBarModel.putterKey(combinedState,
                        RockerBarModel.touchCountPrimary,
                        RockerBarModel.touchCountSecondary,
                        RockerBarModel.touchCountTertiary);
            }
        }

        // 延时停止无指令
        RockerBarModel.scheduleDelayedStop(pad.getContext());
    }

    
    /**
     * 创建一个风琴按钮
     */
    public final ActivityHolder createButton(String id, int gravity, int horizontalOffset, 
                                            int btnW, int btnH, float radius, 
                                            int triangleW, int triangleH, int triangleTopOffset, 
                                            int thumbW, int thumbH, int thumbImage) {
        // 风琴容器
        FrameLayout fgContainer = new FrameLayout(getContext());

        // 半透明填充背景
        GradientDrawable fgBg = new GradientDrawable();
        // Alpha 0x2E gives a faint white fill of about 18% opacity, with the corners rounded by
        // radius.
        fgBg.setColor(0x2EFFFFFF);
        fgBg.setCornerRadius(radius); // 圆角半径
        fgContainer.setBackground(fgBg);

        fgContainer.setClipToPadding(false);
        fgContainer.setClipChildren(false);

        // 添加到 ControlPad 上
        FrameLayout.LayoutParams fgLp = new FrameLayout.LayoutParams(btnW, btnH, gravity);

        // horizontalOffset is applied as a vertical margin. Gravity.BOTTOM does not contain all
        // the bits of Gravity.TOP, so bottom-anchored buttons reach the second branch and get a
        // bottom margin, while the top button's offset of 0 leaves it flush.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            fgLp.topMargin = horizontalOffset;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            fgLp.bottomMargin = horizontalOffset;
        }
        addView(fgContainer, fgLp);

        // 内部三角形
        ImageView fgTriangle = new ImageView(getContext());
        fgTriangle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fgTriangle.setImageResource(DrawableIds.c_top_arrow);
        FrameLayout.LayoutParams fgTriLp = new FrameLayout.LayoutParams(triangleW, triangleH, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        fgTriLp.topMargin = triangleTopOffset;
        fgContainer.addView(fgTriangle, fgTriLp);

        // 风琴组件的按压拉杆
        ImageView fgButton = new ImageView(getContext());
        fgButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fgButton.setImageResource(thumbImage);

        fgButton.setHapticFeedbackEnabled(true);
        // The thumb is centred in its container and then shifted by translationY; only the thumb,
        // not the container, receives touches.
        fgContainer.addView(fgButton, new FrameLayout.LayoutParams(thumbW, thumbH, Gravity.CENTER));

        // onTouch
        fgButton.setTranslationY(this.thumbOffset);
        fgButton.setOnTouchListener(new ThumbTouchListener(this, id, fgButton));
        return new ActivityHolder(13, fgContainer);
    }
    
    /**
     * 辅助方法：将空字符串和null转换为null，其他值修剪后返回
     */
    public static String trimToNull(String value) {
        // For example, "  A0 " becomes "A0", while "   " and null both give null.
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
    
    /**
     * 发送命令
     */
    public final void sendCommand(String cmd) {
        // Null or blank input is dropped before BleManager is looked up. Any exception from the
        // lookup or the send is swallowed, so a failed send never reaches the touch handler that
        // triggered it.
        String c = trimToNull(cmd);
        if (c == null || c.isEmpty()) return;
        try {
            BleManager bleManager = BleManager.getInstance(getContext());
            if (bleManager != null) {
                bleManager.sendHexFrame(c);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Every call first hides all three buttons, so without a Bluetooth connection or with a blank
     * device_name the pad stays empty.
     */
    public final void refreshVisibility() {
        boolean show5Key = false;
        boolean show6Key = false;
        boolean show7Key = false;

        setButtonVisible(this.topButton, show5Key);
        setButtonVisible(this.leftButton, show6Key);
        setButtonVisible(this.rightButton, show7Key);

        BleManager ble = BleManager.getInstance(getContext());
        if (ble != null && ble.isConnected()) {
            String deviceName = ConfigStore.getInstance().getString("device_name");
            if (!deviceName.trim().isEmpty()) {
                deviceName = deviceName.trim();
                boolean is5Key = false, is6Key = false, is7Key = false;

                try {
                    // A name starting with SYS carries the key count in its seventh character. A
                    // name like "SYSABC6" has '6' at index 6 and selects the six-key layout; any
                    // other character leaves all three flags false.
                    if (deviceName.startsWith("SYS") && deviceName.length() > 6) {
                        char modelChar = deviceName.charAt(6);
                        if (modelChar == '5') is5Key = true;
                        else if (modelChar == '6') is6Key = true;
                        else if (modelChar == '7') is7Key = true;
                    }
                } catch (Exception e) {}

                // The rules are tried in 5, 6, 7 order and the first match wins: five-key shows
                // only the top button, six-key shows left and right, and seven-key shows all
                // three; a name matching none keeps every button hidden.
                if (isModelMatch(deviceName, MODEL_5_KEY) || is5Key) {
                    setButtonVisible(this.topButton, true);
                } else if (isModelMatch(deviceName, MODEL_6_KEY) || is6Key) {
                    setButtonVisible(this.leftButton, true);
                    setButtonVisible(this.rightButton, true);
                } else if (isModelMatch(deviceName, MODEL_7_KEY) || is7Key) {
                    setButtonVisible(this.topButton, true);
                    setButtonVisible(this.leftButton, true);
                    setButtonVisible(this.rightButton, true);
                }

                try {
                    // A program name containing either marker turns the left and right buttons on,
                    // in addition to whatever the model rule chose.
                    String programName = this.api_data != null ? this.api_data.optString("programName", "") : "";
                    if (programName != null && !programName.isEmpty()) {
                        if (programName.contains("新恐龙") || programName.contains("New Dinosaur")) {
                            setButtonVisible(this.leftButton, true);
                            setButtonVisible(this.rightButton, true);
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * holder.target must be the FrameLayout built by createButton. GONE also removes the button
     * from layout, so hidden buttons take no space.
     */
    public static void setButtonVisible(final ActivityHolder holder, final boolean visible) {
        if (holder != null) {
            ((FrameLayout) holder.target).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnControlStateChangeListener(ui.rockerbar.RockerStateListener listener) {}
    
    /**
     * 覆盖onAttachedToWindow，注册监听并重新评估可见性
     */
    @Override
    public final void onAttachedToWindow() {
        // The listener is registered under both keys so the pad hears about a change of device
        // name or connection status. The refreshVisibility call right after catches any change
        // made while the view was detached.
        super.onAttachedToWindow();
        try {
            ConfigStore store = ConfigStore.getInstance();
            store.addListener("device_name", connectionListener);
            ConfigStore.getInstance().addListener("is_connected", connectionListener);
        } catch (Exception e) {}
        refreshVisibility();
    }
    
    /**
     * 覆盖onDetachedFromWindow，注销监听器
     */
    @Override
    public final void onDetachedFromWindow() {
        // Removes the same listener from the same two keys that onAttachedToWindow registered; a
        // mismatch would leave the store referencing this detached view.
        super.onDetachedFromWindow();
        try {
            ConfigStore store = ConfigStore.getInstance();
            store.removeListener("device_name", connectionListener);
            ConfigStore.getInstance().removeListener("is_connected", connectionListener);
        } catch (Exception e) {}
    }
}
