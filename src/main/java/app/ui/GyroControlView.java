/*
 * A small square button that toggles tilt control: a tap picks a mode from two config flags and
 * calls start, which shows a full-screen overlay and registers for rotation-vector events, or
 * accelerometer events when that sensor is absent. Each reading becomes pitch and roll in radians
 * and passes through onOrientationChanged. That method first takes a level baseline, showing a
 * guide card while the device is tilted, then turns later readings into direction codes for
 * PlayerState, RockerView and the listener. In MODE2 two RockerView controls sit on the overlay
 * over the AudioAppUtils loader views. reset and onDetachedFromWindow undo what start set up.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.app.miniprogram.components.RnCornerButton;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.preview.ViewDragUtils;
import app.device.DrawableIds;
import app.mall.ActionClickListener3;
import app.network.MultiTypeDelegate;
import app.rocker.RockerView;
import app.util.AudioAppUtils;

/**
 * Implements SensorEventListener itself, so start registers this view with the SensorManager and
 * reset and onDetachedFromWindow unregister it.
 */
public final class GyroControlView extends FrameLayout implements SensorEventListener {

    public static final int DEFAULT_FLAG = 0;

    public final SensorManager sensorManager;          // 系统传感器管理器
    public Sensor rotationVectorSensor;                // 旋转向量
    public Sensor accelerometerSensor;                 // 加速度计
    /**
     * Decides which sensor start registers, and whether onSensorChanged processes accelerometer
     * events at all.
     */
    public boolean hasRotationSensor;                  // 是否支持旋转向量

    public final FrameLayout rootLayout;               // 根布局
    public final ImageView iconView;                   // 切换图标（正常 / 关闭）
    public GyroListener listener;                      // 外部回调

    /**
     * Null when the context is not an Activity or has no content view, so every user checks it
     * before touching it.
     */
    public FrameLayout overlayLayout;                  // 遮罩层
    /**
     * Stays INIT until setMode; only MODE2 changes the direction rules, the rockers and the angle
     * stream.
     */
    public GyroscopeMode mode = GyroscopeMode.INIT;    // 当前模式

    public FrameLayout guideLayout;                    // 初始化引导层

    /**
     * Together with navModeEnabled2 this picks what onIconClicked does: with both on it opens a
     * chooser, with only this one off it opens the MODE2 confirm dialog, and otherwise it starts
     * MODE1 directly.
     */
    public boolean navModeEnabled1 = false;             // 第一种导航模式开关
    public boolean navModeEnabled2 = false;             // 第二种导航模式开关

    public final Context context;                      // 上下文
    /**
     * Set by start and cleared by reset; it gates the MODE2 rules in onOrientationChanged, the
     * icon tint and what isEnabled returns.
     */
    public boolean active = false;                     // 当前是否激活
    // Rotation matrix buffer (reused)
    public final float[] rotationMatrix = new float[9];
    // Orientation angles buffer
    public final float[] orientationAngles = new float[3];

    /**
     * Moves to false only once per stretch of unlevel readings, and to true when a baseline is
     * stored.
     */
    public Boolean gyroscopeInit;                      // Boolean true:初始化完成，false:初始化未完成, null:初始化前
    public boolean needsCalibration = true;            // 等待水平校准，退出后置 true
    public float[] calibrationOffset = null;           // 校准基准 (pitch, roll)，单位弧度
    /**
     * Holds the System.nanoTime of the last angle update posted in MODE2; readings less than 11 ms
     * after it are dropped.
     */
    public long lastUpdateNanos = 0;                   // throttle timestamp
    // 置位后，下一次姿态数据直接作为校准基准
    public boolean awaitingCalibration = false;

    /**
     * Direction codes X: 1 center, 2 right, 3 left; Y: 1 center, 4 down, 5 up. They are cached so
     * that only changes are sent on.
     */
    public int directionX = 1;
    public int directionY = 1;

    public RockerView leftRocker;  // 对应 loader_default
    public RockerView rightRocker; // 对应 loader_fallback
    /**
     * start and reset set this back to false; while it is true, showGuide and the unlevel branch
     * skip the guide.
     */
    public boolean calibrated = false; // 为 true 时不再显示初始化引导

    // Dialogs:
    public Dialog mode2Dialog;

    /**
     * Created only when both mode flags are on; it is dismissed and replaced on each such tap so
     * two choosers never stack.
     */
    public OptionsDialog modeDialog; // 模式选择弹窗（模式1/模式2）
    /**
     * True when the uuid property equals a fixed value ignoring case; every icon this class sets
     * up is then rotated 90 degrees.
     */
    public boolean specialUuid;

    /**
     * A null properties object leaves both flags and specialUuid false. The overlay is created
     * last, once the icon is built, and must be created here because start only shows it.
     */
    public GyroControlView(Context context, JSONObject properties) {
        super(context);
        this.context = context;
        if (null != properties) {
            // 解析功能开关配置参数
            navModeEnabled1 = properties.optBoolean("navigationModeEnabled1", false);
            navModeEnabled2 = properties.optBoolean("navigationModeEnabled2", false);
            String uuid = properties.optString("uuid", "");
            specialUuid = "66b09660a49a4e91a346e675b6dbcdbb".equalsIgnoreCase(uuid);
        }
        // 尺寸统一为 36dp
        float sizeF = dpToPx(36);
        // The size is truncated for the layout params, e.g. 36dp at density 2.75 is 99px, while
        // applyIconStyle gets the rounded value.
        int sizePx = (int) sizeF;
        setLayoutParams(new LayoutParams(sizePx, sizePx));

        // With no sensor service both sensors stay null and start registers nothing, so no
        // readings ever arrive.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null != sensorManager) {
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            hasRotationSensor = (null != rotationVectorSensor);
        }

        rootLayout = new FrameLayout(context);

        rootLayout.setBackgroundResource(DrawableIds.bg);
        rootLayout.setClickable(true);
        rootLayout.setFocusable(true);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // 创建图标 ImageView
        iconView = new ImageView(context);
        // A failure here is swallowed, leaving the icon without an image rather than failing
        // construction.
        try {
            iconView.setImageResource(DrawableIds.icon);
            if (specialUuid) iconView.setRotation(90f);
            else iconView.setRotation(0f);
        } catch (Exception e) {
        }
        // 统一样式：留出 2.5dp 间隙，浅灰描边
        applyIconStyle(iconView, Math.round(sizeF));
        rootLayout.addView(iconView);
        rootLayout.setOnClickListener(v -> {
            onIconClicked();
        });

        addView(rootLayout);
        // active is still false here, so the icon starts with the grey filter.
        updateIconTint();

        // 创建全屏覆盖层
        this.overlayLayout = addOverlay();

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the task runs from the message queue after the attach pass has finished.
        post(new OwnerActionTask(this, 0));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted again after each layout pass, so the task runs once the new positions are in
        // place.
        post(new OwnerActionTask(this, 1));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Open dialogs are dismissed in any case; the rest of the cleanup runs only for an active
        // session. overlayLayout is nulled before removal, so
        // later start, showRockers and refreshOverlay calls find no overlay and do nothing.
        if (null != modeDialog && modeDialog.isShowing()) {
            try {
                modeDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        if (null != mode2Dialog && mode2Dialog.isShowing()) {
            try {
                mode2Dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        // The remaining cleanup only applies when a session is running; an idle view has nothing
        // registered or shown.
        if (active) {
            if (null != sensorManager) sensorManager.unregisterListener(this);
            removeGuide();
            if (null != mode2Dialog && mode2Dialog.isShowing()) {
                try {
                    mode2Dialog.dismiss();
                } catch (Exception ignore) {
                }
            }
            // Runs before the overlay is dropped so the rockers are detached and the loader views
            // are made visible again first.
            hideRockers(); // 先隐藏摇杆并恢复原控件显示
            FrameLayout tmpOverlay = overlayLayout;
            overlayLayout = null;
            ViewDragUtils.removeFromParent(tmpOverlay);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs for taps on rootLayout; the mode is chosen before start so that start sees it.
     */
    public final void onIconClicked() {
        // 若模式1与模式2同时开启 -> 统一双按钮选择框
        if (navModeEnabled1 && navModeEnabled2) {
            if (modeDialog != null) {
                try {
                    modeDialog.dismiss();
                } catch (Exception ignore) {
                }
            }
            // 创建模式选择对话框并安全显示
            modeDialog = new OptionsDialog(context, new MultiTypeDelegate(11, this));
            showDialogSafely("modeSelect", modeDialog);
            return;
        }
        // 若仅模式1开启 -> 直接以模式1开启（不弹窗）
        if (navModeEnabled1 && !navModeEnabled2) {
            setModeAndStart(GyroscopeMode.MODE1);
            return;
        }
        // 若仅模式2开启 -> 显示模式2对话框（确认后启动模式2）
        if (!navModeEnabled1 && navModeEnabled2) {
            // MODE2 is not started here; the runnable is handed to the confirm button of the
            // dialog.
            showMode2Dialog(() -> setModeAndStart(GyroscopeMode.MODE2));
            return;
        }
        // 模式1、模式2均关闭 -> 默认启动模式1（不弹窗）
        setModeAndStart(GyroscopeMode.MODE1);
    }

    /**
     * 设置模式并启动
     */
    public final void setModeAndStart(GyroscopeMode m) {
        setMode(m);
        start() ;
    }

    /**
     * Clears all calibration and direction state, so a new session needs a fresh level baseline no
     * matter what the last one ended with.
     */
    public final void start() {
        active = true;
        calibrated = false; // 每次开启遥控时，重置引导标记
        awaitingCalibration = false; // 重置校准期标志
        gyroscopeInit = null;
        needsCalibration = true; // 开启时再进行初始化校准
        calibrationOffset = null;
        directionX = 1;
        // Centering both codes means the first tilt past 10 degrees counts as a change and is
        // dispatched.
        directionY = 1;

        // 切换为关闭 icon，并应用相同 rotation
        if (null != iconView) {
            iconView.setImageResource(DrawableIds.icon_close);
            if (specialUuid) iconView.setRotation(90f);
            else iconView.setRotation(0f);
            updateIconTint();
        }
        if (null != overlayLayout) overlayLayout.setVisibility(View.VISIBLE); // 显示遮罩层（置于 content 顶层并全屏）
        // 模式2 时展示摇杆
        if (mode == GyroscopeMode.MODE2) {
            // Rockers appear only if the mode was MODE2 before start was called.
            showRockers();
        }

        // 注意：不在此处显示 guide，等待姿态数据判断后再显示
        PlayerState state = PlayerState.getInstance();
        // reset writes the opposite values: false and INIT.
        state.endOfStream = true;
        state.stream = mode;

        if (null != listener) {
            listener.onButtonVisibility(true, mode);
        }

        // The rotation vector is preferred; the accelerometer is the fallback, and with neither
        // sensor the session shows the overlay but gets no readings.
        if (null != sensorManager) {
            if (hasRotationSensor) {
                if (null != rotationVectorSensor) {
                    sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    if (null != accelerometerSensor) sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else if (null != accelerometerSensor) {
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Returns null before the first reading of a session, false while waiting for a level pose,
     * and true once calibrated.
     */
    public Boolean getIsGyroscopeInit() {
        return gyroscopeInit;
    }

    /**
     * 退出遥控后隐藏两个摇杆，并恢复原摇杆控件的可见性
     */
    public final void hideRockers() {
        // 发送复位键值 1
        if (null != context) RockerView.sendKeyCode(context, 1);
        if (null != leftRocker) {
            ViewDragUtils.removeFromParent(leftRocker);
            leftRocker = null;
        }
        if (null != rightRocker) {
            ViewDragUtils.removeFromParent(rightRocker);
            rightRocker = null;
        }
        View tmpLoaderDefault = AudioAppUtils.defaultLoader;
        View tmpLoaderFallback = AudioAppUtils.fallbackLoader;
        if (null != tmpLoaderDefault) tmpLoaderDefault.setVisibility(View.VISIBLE);
        if (null != tmpLoaderFallback) tmpLoaderFallback.setVisibility(View.VISIBLE);
    }

    /* ---------------- 模式2 弹窗 ---------------- */

    public final void showMode2Dialog(Runnable onOk) {
        if (context == null) return;
        if (mode2Dialog != null && mode2Dialog.isShowing()) {
            mode2Dialog.dismiss();
        }
        mode2Dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mode2Dialog.setCancelable(true);
        mode2Dialog.setCanceledOnTouchOutside(false);
        // Every view looked up below may be missing from the layout, so each is null-checked
        // before use.
        mode2Dialog.setContentView(2131492991);

        View maskView = mode2Dialog.findViewById(2131296516);
        View closeView = mode2Dialog.findViewById(2131296514);
        TextView tvTitle = mode2Dialog.findViewById(2131296521);
        TextView tvMessage = mode2Dialog.findViewById(2131296517);
        View loadingContainer = mode2Dialog.findViewById(2131296511);
        RnCornerButton btnCancel = mode2Dialog.findViewById(2131296513);
        RnCornerButton btnConfirm = mode2Dialog.findViewById(2131296518);

        // 填充标题文案
        if (tvTitle != null) {
            tvTitle.setText(context.getString(2131887087));
        }
        // Only the title and the confirm button remain visible; the message, cancel button and
        // loading container are hidden.
        if (tvMessage != null) { // 不显示提示文案
            tvMessage.setVisibility(GONE);
        }
        if (btnCancel != null) { // 仅显示确认按钮，隐藏取消按钮
            btnCancel.setVisibility(GONE);
        }
        if (loadingContainer != null) { // 隐藏该容器
            loadingContainer.setVisibility(GONE);
        }
        if (btnConfirm != null) {
            btnConfirm.applyPressedStyle();
            btnConfirm.setText(context.getString(2131887088));
        }

        OwnerClickListener closeListener = new OwnerClickListener(this, 0);
        // The mask and the close view get separate listeners, and the confirm button's listener is
        // given onOk.
        if (null != maskView) maskView.setOnClickListener(new ClickRouter(1));
        if (null != closeView) closeView.setOnClickListener(closeListener);
        if (null != btnConfirm) btnConfirm.setOnClickListener(new ActionClickListener3(this, 3, onOk));
        // The dialog is shown through showDialogSafely, which retries when the Activity window is
        // not ready yet.
        showDialogSafely("mode2Entry", mode2Dialog);
    }

    /**
     * Takes pitch and roll in radians. While needsCalibration is set, each reading only decides
     * whether it becomes the baseline. Later readings are taken relative to that baseline, mapped
     * to screen left-right and up-down, and turned into direction codes.
     */
    public final void onOrientationChanged(float pitch, float roll) {
        // 调试：格式化实时姿态
        final String dbg = String.format("beta=%.3f, gamma=%.3f", pitch, roll);
        if (needsCalibration) {
            // 如果正处于校准等待期间，完成校准
            if (awaitingCalibration) {
                awaitingCalibration = false;
                // 额外校验：开启后处于模式2 时，要求左右倾角 ≤ ±10°
                boolean ok = true;
                if (active && mode == GyroscopeMode.MODE2 && mode == GyroscopeMode.MODE2) {
                    // Picks the screen left-right axis for the current rotation; e.g. in portrait
                    // (ROTATION_0) it is -roll, so a roll of 0.2 rad (about 11.5 degrees) rejects
                    // the reading.
                    int rot = getDisplayRotationCompat();
                    float leftRight = (rot == Surface.ROTATION_90) ? pitch
                            : (rot == Surface.ROTATION_180) ? roll
                            : (rot == Surface.ROTATION_270) ? -pitch : -roll;
                    double absLeftRight = Math.abs(Math.toDegrees(leftRight));
                    ok = (absLeftRight <= 10.0);
                }
                // A rejected reading has already cleared awaitingCalibration, so the next reading
                // goes through the near-level check below.
                if (!ok) {
                    return; // 不接受本次校准
                }
                // The raw angles become the zero point that later readings subtract.
                calibrationOffset = new float[]{pitch, roll};
                gyroscopeInit = true;
                needsCalibration = false;
                removeGuide();
                if (null != listener) listener.onTransferStatusChange(true);
                return;
            }
            // 近水平时（俯仰 < 10°，横滚 < 50°）自动完成校准
            boolean nearZero = Math.abs(pitch) < 0.17453292f && Math.abs(roll) < 0.87266463f;
            // In MODE2 the left-right axis is narrowed to 10 degrees. In portrait that axis is
            // roll, so a roll of 30 degrees is rejected; at ROTATION_90 it is pitch, which already
            // passed the 10 degree check.
            if (nearZero && mode == GyroscopeMode.MODE2) {
                int rot = getDisplayRotationCompat();
                float lr = (rot == Surface.ROTATION_90) ? pitch
                        : (rot == Surface.ROTATION_180) ? roll
                        : (rot == Surface.ROTATION_270) ? -pitch : -roll;
                nearZero = Math.abs(Math.toDegrees(lr)) <= 10.0; // 模式2 额外收紧到 ±10°
            }
            if (nearZero) {
                calibrationOffset = new float[]{pitch, roll};
                gyroscopeInit = true;
                needsCalibration = false;
                removeGuide();
                if (null != listener) listener.onTransferStatusChange(true);
            } else {
                // 只在值发生变化时再更新 gyroscopeInit 与回调，降低频繁 JS 桥调用
                if (!Boolean.FALSE.equals(gyroscopeInit)) {
                    gyroscopeInit = false;
                    if (!calibrated) {
                        // Posted so the guide is built from the message queue after this sensor
                        // callback returns.
                        post(this::showGuide);
                    }
                    if (null != listener) listener.onTransferStatusChange(false);
                }
            }
            // Calibration readings never produce direction codes.
            return;
        } else {
            // Guards against needsCalibration being false while no baseline was ever stored.
            if (null == calibrationOffset) return; // not calibrated yet
            // 应用校准偏置 (Apply calibration offset)
            pitch -= calibrationOffset[0];
            roll -= calibrationOffset[1];
        }

        // 根据当前显示方向将参数转换为“左右/上下”语义
        // 竖屏(0°/180°): pitch -> 左右；roll -> 上下
        // 横屏(90°/270°): roll -> 左右；pitch -> 上下
        int rot = getDisplayRotationCompat();
        float leftRightRaw, upDownRaw;
        if (rot == Surface.ROTATION_90) {
            leftRightRaw = roll;
            upDownRaw = pitch;
        } else if (rot == Surface.ROTATION_270) {
            leftRightRaw = -roll;
            upDownRaw = -pitch;
        } else if (rot == Surface.ROTATION_180) {
            leftRightRaw = -pitch;
            upDownRaw = roll;
        } else {                                      // 竖屏（默认）
            leftRightRaw = pitch;
            upDownRaw = -roll;
        }

        // The comparisons are strict, so a tilt of exactly 10 degrees stays center.
        final float threshold = 0.17453292f; // 10°（弧度）

        // 左右
        int newDirectionX = 1; // 1: center, 2: right, 3: left
        // e.g. leftRightRaw 0.2 rad (about 11.5 degrees) gives right (2); -0.2 gives left (3).
        if (leftRightRaw > threshold) newDirectionX = 2;      // 向右
        else if (leftRightRaw < -threshold) newDirectionX = 3; // 向左

        // 上下 上 5 下 4
        int newDirectionY = 1; // 1: center, 4: down, 5: up
        if (upDownRaw > threshold) {
            newDirectionY = 5;
        } else if (upDownRaw < -threshold) {
            newDirectionY = 4;
        }

        // 模式2 上下仅保留“下/上”（4/5），死区 ±10°
        if (active && mode == GyroscopeMode.MODE2) {
            if (Math.toDegrees(Math.abs(upDownRaw)) <= 10.0) newDirectionY = 1;
            else if (upDownRaw > 0) newDirectionY = 5;
            else newDirectionY = 4;
        }

        // 模式2 不下发左右方向
        if (active && mode == GyroscopeMode.MODE2) {
            newDirectionX = 1;
        }
        // 仅在方向变化时下发
        if (newDirectionX != directionX || newDirectionY != directionY) {
            directionX = newDirectionX;
            directionY = newDirectionY;
            PlayerState.getInstance().dispatchActions(active, mode, directionX, directionY);
            if (active && mode == GyroscopeMode.MODE2) {
                // Only the vertical code goes to RockerView, matching the vertical-only rule for
                // MODE2.
                if (null != context) RockerView.sendKeyCode(context, directionY);
            }
            if (null != listener) {
                listener.onDirectionChange(directionX, directionY);
            }
        }


        // The angle stream runs only in an active MODE2 session with a baseline. It is sent after
        // any direction change from the same reading.
        if (null != listener && active && mode == GyroscopeMode.MODE2) {
            // 姿态未初始化时不发送角度
            if (!Boolean.TRUE.equals(gyroscopeInit)) return;
            if (null == calibrationOffset) return;
            // Throttle: allow ~90Hz
            long now = System.nanoTime();
            // At most one update per 11 ms, about 90 per second; with events every 5 ms, the ones
            // at 0, 15 and 30 ms pass.
            if (now - lastUpdateNanos < 11_000_000) return;
            lastUpdateNanos = now;
            // The values sent are the baseline-relative radians, copied into final locals for the
            // posted lambda.
            final float deltaPitch = pitch;
            final float deltaRoll = roll;
            // The listener runs later from the message queue, and any exception it throws is
            // swallowed.
            post(() -> {
                try {
                    listener.onYawPitchUpdate(deltaPitch, deltaRoll);
                } catch (Exception e) {
                }
            });
        }
    }

    @Override
    public final boolean isEnabled() {
        return active;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Optional: react to accuracy changes
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // orientationAngles[0]: azimuth, [1]: pitch, [2]: roll (radians)
            float pitch = orientationAngles[1];
            float roll = orientationAngles[2];
            // Pitch is negated before use; the accelerometer path passes its own pitch without
            // negation.
            onOrientationChanged(-pitch, roll);
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            // Fallback: compute pitch & roll (no yaw) from accelerometer if rotation vector missing
            if (!hasRotationSensor) {
                float ax = event.values[0];
                float ay = event.values[1];
                float az = event.values[2];
                // Gravity gives tilt only, with no yaw. e.g. flat, ax=0, ay=0, az=9.81 gives 0 and
                // 0; ax=-4.9, ay=0, az=8.5 gives pitch atan2(4.9, 8.5), about 0.52 rad (30
                // degrees).
                float pitch = (float) Math.atan2(-ax, Math.sqrt(ay * ay + az * az));
                float roll = (float) Math.atan2(ay, Math.sqrt(ax * ax + az * az));
                onOrientationChanged(pitch, roll);
            }
        }
    }

    /**
     * The listener may be null; every call site checks it first.
     */
    public void setOnGyroscopeChangeListener(GyroListener listener) {
        this.listener = listener;
    }

    /* ---------------- 工具 ---------------- */

    public final float dpToPx(float dp) {
        // e.g. at density 3, 36dp becomes 108px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * With a non-Activity context or no display it returns ROTATION_0, so the axis mapping then
     * assumes portrait.
     */
    private int getDisplayRotationCompat() {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // API 30 and later read the Activity's own display; older levels use the window
            // manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.view.Display d = act.getDisplay();
                if (null != d) return d.getRotation();
            } else {
                android.view.Display d = act.getWindowManager().getDefaultDisplay();
                if (null != d) return d.getRotation();
            }
        }
        // Fallback: Portrait
        return Surface.ROTATION_0;
    }

    // 统一应用图标样式：直角透明底 + 浅色描边 + 两边各 2.5dp 间隙
    public final void applyIconStyle(ImageView iv, int containerPx) {
        // 容器内留白 2.5dp（每边）
        int pad = Math.round(dpToPx(2.5f));
        // Math.max keeps the icon at least 1px for containers smaller than twice the gap.
        int inner = Math.max(1, containerPx - pad * 2);
        // 设置图标的布局参数（居中）
        iv.setLayoutParams(new LayoutParams(inner, inner, Gravity.CENTER));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 直角描边，无填充
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
        gd.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        gd.setColor(0x00000000);  // 无填充颜色
        gd.setCornerRadius(0); // 设置圆角为0，产生直角
        gd.setStroke(Math.max(1, Math.round(dpToPx(0.5f))), 0x99E8E8E8);
        iv.setBackground(gd);

        // 内边距 4dp
        int pad2 = Math.max(1, Math.round(dpToPx(4)));
        iv.setPadding(pad2, pad2, pad2, pad2);
    }

    /* ---------------- 全屏 overlay ---------------- */

    public final FrameLayout addOverlay() {
        // Returns null when the context is not an Activity, or when it has no window or content
        // view; start and the other users then skip the overlay.
        if (!(context instanceof Activity)) return null;
        Window w = ((Activity) context).getWindow();
        if (null == w) return null;
        ViewGroup content = w.getDecorView().findViewById(android.R.id.content);
        if (null == content) return null;
        FrameLayout ov = new FrameLayout(context);
        ov.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ov.setBackgroundColor(0x66000000); // 半透明黑遮罩，便于层级感知
        ov.setClickable(true);             // 拦截事件，避免触达下层
        ov.setFocusable(true);
        ov.setVisibility(View.GONE);
        // Added as the last child of the content view so it draws above the content already there.
        content.addView(ov);
        return ov;
    }

    /* ---------------- 更新覆盖层内容 ---------------- */
    public final void refreshOverlay() {
        if (null == overlayLayout) return;
        // 清理之前的内容，移除RockerView以外的所有内容
        for (int i = overlayLayout.getChildCount() - 1; i >= 0; i--) {
            View child = overlayLayout.getChildAt(i);
            if (!(child instanceof RockerView)) {
                overlayLayout.removeViewAt(i);
            }
        }

        // 获取图标在屏幕上的精确位置
        int[] iconLocation = new int[2];
        getLocationOnScreen(iconLocation);

        // 获取overlay在屏幕上的位置
        int[] overlayLocation = new int[2];
        overlayLayout.getLocationOnScreen(overlayLocation);

        // Before the first layout the width is 0, so the 36dp default is used.
        int sizePx = getWidth() > 0 ? getWidth() : (int) dpToPx(36f);

        // rootLayout
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundResource(DrawableIds.bg);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(sizePx, sizePx);
        // Screen coordinates are turned into overlay coordinates; e.g. icon at (900,60) and
        // overlay at (0,48) give margins 900 and 12.
        rootLp.leftMargin = iconLocation[0] - overlayLocation[0];
        rootLp.topMargin = iconLocation[1] - overlayLocation[1];
        root.setLayoutParams(rootLp);

        // iconView
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(DrawableIds.icon_close);
        if (specialUuid) iconView.setRotation(90f);
        else iconView.setRotation(0f);

        // 使用与主图标完全相同的样式
        applyIconStyle(iconView, sizePx);

        root.addView(iconView);

        // 点击事件：关闭控制
        root.setOnClickListener(v -> reset());

        overlayLayout.addView(root);

        // 同步更新摇杆位置（如果存在）
        updateRockersPosition();

        // 如果仍在等待初始化，显示指引
        if (Boolean.FALSE.equals(gyroscopeInit)) {
            showGuide();
        }
    }

    /* ---------------- 更新摇杆位置 ---------------- */
    private void updateRockersPosition() {
        // Needs the overlay and both rockers. A missing loader view leaves that rocker's layout
        // params unchanged.
        if (null == overlayLayout || null == leftRocker || null == rightRocker) return;

        // Same 166dp size as showRockers, so moving a rocker does not resize it.
        int sizePx = (int) dpToPx(166f);

        // 获取overlay在屏幕上的位置
        int[] overlayLocation = new int[2];
        overlayLayout.getLocationOnScreen(overlayLocation);

        // 更新左摇杆位置
        View originalLeft = AudioAppUtils.defaultLoader;
        if (null != originalLeft) {
            int[] leftLocation = new int[2];
            originalLeft.getLocationOnScreen(leftLocation);

            FrameLayout.LayoutParams leftLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            leftLp.leftMargin = leftLocation[0] - overlayLocation[0];
            leftLp.topMargin = leftLocation[1] - overlayLocation[1];
            leftRocker.setLayoutParams(leftLp);
        }

        // 更新右摇杆位置
        View originalRight = AudioAppUtils.fallbackLoader;
        if (null != originalRight) {
            int[] rightLocation = new int[2];
            originalRight.getLocationOnScreen(rightLocation);

            FrameLayout.LayoutParams rightLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            rightLp.leftMargin = rightLocation[0] - overlayLocation[0];
            rightLp.topMargin = rightLocation[1] - overlayLocation[1];
            rightRocker.setLayoutParams(rightLp);
        }
    }

    public GyroscopeMode getMode() {
        return mode;
    }

    /**
     * Writes PlayerState only during a session, so a change mid-session is published at once;
     * before start, start publishes the mode itself.
     */
    public void setMode(GyroscopeMode m) {
        mode = m;
        if (active) {
            PlayerState state = PlayerState.getInstance();
            state.endOfStream = true;
            state.stream = m;
        }
    }

    /**
     * 显示初始化引导；在初始化未完成时提供显著提示。
     */
    public final void showGuide() {
        // 仅在初始化未完成且引导未被关闭时显示
        if (!Boolean.FALSE.equals(gyroscopeInit) || calibrated) return;
        if (!(context instanceof Activity)) return;
        Activity act = (Activity) context;
        Window w = act.getWindow();
        ViewGroup content = w.getDecorView().findViewById(android.R.id.content);
        // 若已经存在引导层，不重复添加
        if (null != guideLayout && guideLayout.getParent() != null) return;

        // density feeds CornerFrameDrawable; px is the same dp scale taken from dpToPx(1).
        float density = getResources().getDisplayMetrics().density;
        float px = dpToPx(1f);
        float px16 = 16f * px;

        guideLayout = new FrameLayout(context);
        // A 335 by 290dp card centered on the content view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (335 * px), (int) (290 * px));
        lp.gravity = Gravity.CENTER;
        guideLayout.setLayoutParams(lp);
        GradientDrawable bg = app.util.InlineHelpers.filledDrawable(0x3DFFFFFF);
        bg.setCornerRadius(dpToPx(8));
        guideLayout.setBackground(bg);

        LinearLayout vg = new LinearLayout(context);
        vg.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams vgLp = new FrameLayout.LayoutParams(-1, -1);
        guideLayout.addView(vg, vgLp);

        // 标题区
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding((int) px16, (int) (8 * px), (int) px16, 0);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(context.getString(2131887084));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(0xFFFFFFFF);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.START);
        LinearLayout.LayoutParams headerTitleLp = new LinearLayout.LayoutParams(-1, -2);
        headerTitleLp.bottomMargin = (int) (6 * px);
        header.addView(tvTitle, headerTitleLp);
        TextView tvMessage = new TextView(context);
        tvMessage.setText(context.getString(2131887082));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMessage.setTextColor(0xFFFFFFFF);
        tvMessage.setGravity(Gravity.START);
        LinearLayout.LayoutParams headerMsgLp = new LinearLayout.LayoutParams(-1, -2);
        headerMsgLp.bottomMargin = (int) (10 * px);
        header.addView(tvMessage, headerMsgLp);
        vg.addView(header, new LinearLayout.LayoutParams(-1, -2));

        // 分割线
        View divider = new View(context);
        divider.setBackgroundColor(0xFFFFFFFF);
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(-1, (int) (1 * px));
        vg.addView(divider, dividerLp);

        // 内容区
        LinearLayout content2 = new LinearLayout(context);
        content2.setOrientation(LinearLayout.VERTICAL);
        content2.setGravity(Gravity.CENTER_HORIZONTAL);
        content2.setPadding((int) px16, (int) (22 * px), (int) px16, (int) (8 * px));
        // Height 0 with weight 1 lets this area fill the space left below the header and divider.
        vg.addView(content2, new LinearLayout.LayoutParams(-1, 0, 1f));

        // 设备摆放示意图
        ImageView ivHint = new ImageView(context);
        ivHint.setImageResource(DrawableIds.gyroscope_hint);
        ivHint.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivHint.setAdjustViewBounds(true);
        LinearLayout.LayoutParams hintIvLp = new LinearLayout.LayoutParams((int) (212 * px), (int) (106 * px));
        hintIvLp.topMargin = (int) (6 * px);
        hintIvLp.bottomMargin = (int) (12 * px);
        content2.addView(ivHint, hintIvLp);

        // 按钮水平居中
        TextView btn = new TextView(context);
        btn.setText(context.getString(2131887083));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn.setTextColor(0xFFFFFFFF);
        btn.setGravity(Gravity.CENTER);
        btn.setIncludeFontPadding(false);
        btn.setMinWidth((int) (170 * px));
        btn.setMinHeight((int) (36 * px));
        btn.setBackground(new CornerFrameDrawable(density));
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams((int) (170 * px), (int) (36 * px));
        btnLp.topMargin = (int) (8 * px);
        btnLp.gravity = Gravity.CENTER_HORIZONTAL;
        btn.setLayoutParams(btnLp);

        btn.setOnClickListener(new OwnerClickListener(this, 3));
        content2.addView(btn);

        // Added after the overlay, so the card draws above it.
        content.addView(guideLayout);
    }


    /**
     * 隐藏/移除初始化引导
     */
    public final void removeGuide() {
        // guideLayout is cleared only when it was attached; showGuide builds a new card in any
        // case.
        if (null != guideLayout && guideLayout.getParent() != null) {
            ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
            guideLayout = null;
        }
    }

    /**
     * Returns early when the rockers already sit in the current overlay; otherwise it rebuilds
     * both and aligns them with the loader views.
     */
    public final void showRockers() {
        if (null == overlayLayout || null == context) return;

        if (null != leftRocker) {
            // 摇杆已存在且已添加到当前overlay时直接返回
            if (null != overlayLayout.getParent() && leftRocker.getParent() == overlayLayout) return;
            // 否则移除后重新创建并定位
            ViewDragUtils.removeFromParent(leftRocker);
            ViewDragUtils.removeFromParent(rightRocker);
            leftRocker = null;
            rightRocker = null;
        }

        View originalLeft = AudioAppUtils.defaultLoader;
        View originalRight = AudioAppUtils.fallbackLoader;
        // INVISIBLE keeps the loader views in the layout, so their on-screen positions still serve
        // to place the rockers and updateRockersPosition can reuse them.
        if (null != originalLeft) originalLeft.setVisibility(View.INVISIBLE);
        if (null != originalRight) originalRight.setVisibility(View.INVISIBLE);

        try {
            JSONObject left = new JSONObject();
            left.put("name", "RockerLeft");
            leftRocker = new RockerView(context, left);

            JSONObject right = new JSONObject();
            right.put("name", "RockerRight");
            rightRocker = new RockerView(context, right);
        } catch (JSONException e) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        // e.g. at density 3 each rocker is 498px square.
        int sizePx = (int) (166 * density);

        // 获取overlay在屏幕上的位置，用于精确定位
        int[] overlayLocation = new int[2];
        overlayLayout.getLocationOnScreen(overlayLocation);

        if (null != originalLeft) {
            int[] lc = new int[2];
            originalLeft.getLocationOnScreen(lc);
            FrameLayout.LayoutParams leftLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            // 直接使用相对于overlay的位置
            leftLp.leftMargin = lc[0] - overlayLocation[0];
            leftLp.topMargin = lc[1] - overlayLocation[1];
            leftRocker.setLayoutParams(leftLp);
        } else {
            // With no loader view, the left rocker goes to the bottom-left corner, 10dp in and
            // 70dp up.
            FrameLayout.LayoutParams leftLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            leftLp.gravity = Gravity.START | Gravity.BOTTOM;
            // 本身已是overlay子View，无需手工加 overlayLocation
            leftLp.bottomMargin = (int) (70 * density); // 左摇杆 y 坐标向上移动 70dp
            leftLp.leftMargin = (int) (10 * density);
            leftRocker.setLayoutParams(leftLp);
        }
        overlayLayout.addView(leftRocker);

        if (null != originalRight) {
            int[] rc = new int[2];
            originalRight.getLocationOnScreen(rc);
            FrameLayout.LayoutParams rightLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            // 直接使用相对于overlay的位置
            rightLp.leftMargin = rc[0] - overlayLocation[0];
            rightLp.topMargin = rc[1] - overlayLocation[1];
            rightRocker.setLayoutParams(rightLp);
        } else {
            FrameLayout.LayoutParams rightLp = new FrameLayout.LayoutParams(sizePx, sizePx);
            rightLp.gravity = Gravity.END | Gravity.BOTTOM;
            rightLp.bottomMargin = (int) (70 * density); // 右摇杆 y 坐标向上移动 70dp
            rightLp.rightMargin = (int) (10 * density);
            rightRocker.setLayoutParams(rightLp);
        }
        overlayLayout.addView(rightRocker);

        // 初始方向下发
        RockerView.sendKeyCode(context, Integer.valueOf(directionY));
    }


    /* ---------------- 安全显示 Dialog (双重保护) ---------------- */
    public final void showDialogSafely(String tag, Dialog dlg) {
        if (null == dlg) return;
        if (!isActivityAlive()) {
            // Activity 尚未 ready，延迟再试
            post(() -> showDialogSafely(tag, dlg));
            return;
        }
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            post(() -> {
                try {
                    dlg.show();
                } catch (Exception ex2) {
                }
            });
        }
    }

    /**
     * A dialog needs a window token, so the decor view must be attached and the Activity neither
     * finishing nor destroyed.
     */
    public final boolean isActivityAlive() {
        if (!(context instanceof Activity)) return false;
        Activity act = (Activity) context;
        if (act.isFinishing()) return false;
        if (act.isDestroyed()) return false;
        Window w = act.getWindow();
        return null != w && w.getDecorView().getWindowToken() != null;
    }


    /**
     * Called after every change of active that start and reset make.
     */
    public final void updateIconTint() {
        if (null == iconView) return;
        if (active) {
            iconView.clearColorFilter();
            return;
        }
        // 禁用态：轻微降亮 + 灰度
        iconView.setColorFilter(0xFF8A8A8A, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Undoes start: it stops the sensors, hides the overlay, removes the rockers, guide and MODE2
     * dialog, clears the calibration state and publishes INIT.
     */
    public final void reset() {
        active = false;
        if (null != iconView) {
            iconView.setImageResource(DrawableIds.icon);
            if (specialUuid) iconView.setRotation(90f);
            else iconView.setRotation(0f);
            updateIconTint();
        }
        if (null != sensorManager) sensorManager.unregisterListener(this);
        if (null != overlayLayout) overlayLayout.setVisibility(View.GONE); // 隐藏遮罩层
        hideRockers(); // 恢复原控件显示并移除摇杆

        // 释放时清理引导层
        removeGuide();
        // 释放时关闭模式2弹窗
        if (null != mode2Dialog && mode2Dialog.isShowing()) {
            mode2Dialog.dismiss();
        }
        gyroscopeInit = null; // 复位初始化状态
        needsCalibration = true; // 下次进入需要重新校准
        calibrationOffset = null; // 清空上次校准偏移，防止继承旧角度闭合
        awaitingCalibration = false; // 退出状态，取消校准等待标志
        calibrated = false; // 复位引导标记

        directionX = directionY = 1; // 复位方向
        PlayerState state = PlayerState.getInstance();
        state.endOfStream = false;
        state.stream = GyroscopeMode.INIT;
        // Unlike the change-only sends in onOrientationChanged, this one is unconditional, so the
        // receivers get a final inactive, centered state.
        PlayerState.getInstance().dispatchActions(false, GyroscopeMode.INIT, directionX, directionY);
        if (null != listener) {
            listener.onButtonVisibility(false, GyroscopeMode.INIT);
        }
    }
}
