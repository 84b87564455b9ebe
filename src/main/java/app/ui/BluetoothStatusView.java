/*
 * A small clickable status chip that shows Bluetooth link state and drives reconnect attempts
 * through the shared BleManager. The constructor picks the initial look from the JSON flags and
 * the live manager, then onAttachedToWindow installs connectListener as the manager's
 * stateListener and feeds the current state into onStateChanged. onStateChanged is the hub: it
 * updates the icon, reports to CarSoundPlayer via notifyConnection, and on losing a link calls
 * scheduleRetry, which starts a scan plus a 5 second timeoutTask. The requesting and showingDialog
 * flags and the timeoutTask and resumeTask handles are shared state; reset, resetDialog and
 * cancelResume clear them, and onDetachedFromWindow removes both the pending tasks and the manager
 * listener.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.device.DrawableIds;
import app.runner.StringUtils;
import app.util.CarSoundPlayer;
import app.util.ConfigStore;

import com.raldevan.app.ui.MiniProgramActivity;

import java.util.ArrayList;

public final class BluetoothStatusView extends FrameLayout {
    /**
     * Target address copied from manager.targetAddress; when non-blank, scheduleRetry scans for
     * it, otherwise it only posts the timeout task.
     */
    public String deviceId;
    public boolean demoPlayMode;
    public boolean hasConnection;
    /**
     * Read and cleared when a link drops: if set, the drop is taken as expected and no retry is
     * scheduled.
     */
    public boolean reconnecting;
    /**
     * Guard so scheduleRetry does not start a second attempt while one is pending; only reset and
     * resetDialog set it back to false.
     */
    public boolean requesting;
    public boolean showingDialog;
    public final GradientDrawable backgroundDrawable;
    public final android.os.Handler handler;
    public final ImageView iconView;
    public android.app.Dialog dialog;
    /**
     * Pending 5 second task posted by scheduleRetry; replaced rather than stacked, and removed by
     * reset, resetDialog and the detach path.
     */
    public app.ui.PromptTask timeoutTask;
    /**
     * Task posted on attach to fire at the activity's connectDeadlineMs; cancelResume and detach
     * remove it.
     */
    public app.ui.PromptTask resumeTask;
    /**
     * Handed to the manager as its stateListener in registerListener and cleared again on detach.
     */
    public final app.network.ActivityHolder connectListener;

    public BluetoothStatusView(final android.content.Context context, final org.json.JSONObject serverConnect) {
        super(context);
        this.demoPlayMode = false;
        this.requesting = false;
        this.showingDialog = false;
        this.connectListener = new app.network.ActivityHolder(11, this);

        // The chip is 32 by 28 dp with a 2 dp top margin; applyDimension scales by screen density,
        // so at density 3 the chip is 96 by 84 px.
        int widthPx = (int)TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, 32f, this.getContext().getResources().getDisplayMetrics());
        int heightPx = (int)TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, 28f, this.getContext().getResources().getDisplayMetrics());
        int marginTopPx = (int)TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, 2f, this.getContext().getResources().getDisplayMetrics());
        android.widget.FrameLayout.LayoutParams layoutParams =
            new android.widget.FrameLayout.LayoutParams(widthPx, heightPx);
        layoutParams.topMargin = marginTopPx;
        this.setLayoutParams(layoutParams);

        // Bound to the main looper so posted tasks run on the UI thread even if a state callback
        // arrives elsewhere.
        this.handler = new android.os.Handler(android.os.Looper.getMainLooper());

        // Accepts a Boolean, any nonzero Number, or the strings "true" (any case, trimmed) or "1";
        // everything else, including a missing key or null JSON, means false. So 2 gives true but
        // "2" gives false.
        boolean demoPlayMode = false;
        if (serverConnect != null) {
            Object value = serverConnect.opt("demoPlayMode");
            if (value instanceof Boolean) {
                demoPlayMode = (Boolean)value;
            } else if (value instanceof Number) {
                demoPlayMode = ((Number)value).intValue() != 0;
            } else if (value instanceof String) {
                String trimmed = ((String)value).trim();
                if (!trimmed.isEmpty() && ("true".equalsIgnoreCase(trimmed) || "1".equals(trimmed))) {
                    demoPlayMode = true;
                } else {
                    demoPlayMode = false;
                }
            } else {
                demoPlayMode = false;
            }
        }
        this.demoPlayMode = demoPlayMode;

        // Parsed with the same rules as demoPlayMode, then possibly overridden below by live
        // state.
        boolean connected = false;
        if (serverConnect != null) {
            Object val = serverConnect.opt("isConnected");
            if (val instanceof Boolean) {
                connected = (boolean)((Boolean)val);
            } else if (val instanceof Number) {
                connected = ((((Number)val)).intValue() != 0);
            } else if (val instanceof String) {
                String str = ((String)val).trim();
                if (!str.isEmpty() && ("true".equalsIgnoreCase(str) || "1".equals(str))) {
                    connected = true;
                } else {
                    connected = false;
                }
            } else {
                connected = false;
            }
        }

        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            // Inside MiniProgramActivity only shouldConnectDevice can force connected; the
            // manager's own isConnected is consulted only for other contexts. Neither check can
            // turn a true JSON value back to false.
            if (this.getContext() instanceof MiniProgramActivity) {
                if (((MiniProgramActivity)this.getContext()).shouldConnectDevice()) {
                    connected = true;
                }
            } else if (manager != null && manager.isConnected()) {
                connected = true;
            }
        } catch (Exception ignored) {
        }

        int backgroundColor = connected ? 0x29FFFFFF : 0x4CFF0000;
        float backgroundRadiusPx = TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, 2f, this.getContext().getResources().getDisplayMetrics());
        this.backgroundDrawable = new GradientDrawable();
        this.backgroundDrawable.setColor(backgroundColor);
        this.backgroundDrawable.setCornerRadius(backgroundRadiusPx);
        this.setBackground(this.backgroundDrawable);

        android.widget.ImageView iconView = new ImageView(this.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int iconPaddingPx = (int)TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, 6f, this.getContext().getResources().getDisplayMetrics());
        iconView.setPadding(iconPaddingPx, iconPaddingPx, iconPaddingPx, iconPaddingPx);
        // WRAP_CONTENT in both directions, centered inside the chip.
        iconView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
            -2, -2, android.view.Gravity.CENTER));
        this.iconView = iconView;
        this.addView(iconView);

        // Applies the final look; this runs after backgroundDrawable and iconView are assigned, so
        // both null checks in the show methods pass.
        if (connected) {
            this.showConnected();
        } else {
            this.showDisconnected();
        }

        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            // hasConnection reflects only the manager, not the JSON or activity override, so the
            // displayed state and this flag can differ at start.
            this.hasConnection = manager != null && manager.isConnected();
            if (manager != null) {
                this.deviceId = manager.targetAddress;
            }
        } catch (Exception ignored) {
            this.hasConnection = false;
        }

        this.setClickable(true);
        this.setOnClickListener(new app.mall.ActionClickListener(2, this));
    }

    /**
     * Fills deviceStateWrapper with one chip per device, two per row; an empty list leaves the
     * wrapper untouched, including its visibility and old children.
     */
    public static void showDeviceList(
        BluetoothStatusView self,
        android.app.Activity activity,
        LinearLayout deviceStateWrapper,
        ArrayList<ble.DeviceInfo> devices,
        android.widget.TextView statusText,
        android.widget.ImageView iconView,
        android.app.AlertDialog dialog) {
        if (!devices.isEmpty()) {
            deviceStateWrapper.setVisibility(android.view.View.VISIBLE);
            deviceStateWrapper.removeAllViews();

            // Sizes are dp times density truncated to int; at density 2.5 an item is 90 px high
            // and the gap between columns 25 px.
            float density = activity.getResources().getDisplayMetrics().density;
            int itemHeightPx = (int)(36f * density);
            int itemGapPx = (int)(10f * density);
            int rowVerticalGapPx = (int)(12f * density);
            int verticalPaddingPx = (int)(6f * density);

            // Two device chips per row; an odd last row is filled with an invisible placeholder.
            int index = 0;
            int rowIndex = 0;
            // Each outer pass builds one row and always adds exactly two cells. Three devices give
            // two rows: the first holds devices 0 and 1, the second device 2 and a placeholder.
            while (index < devices.size()) {
                android.widget.LinearLayout rowLayout = new android.widget.LinearLayout(activity);
                rowLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                android.widget.LinearLayout.LayoutParams rowParams =
                    new android.widget.LinearLayout.LayoutParams(-1, -2);
                // Only rows after the first get the 12 dp top gap, so the block starts flush with
                // the wrapper.
                if (rowIndex > 0) {
                    rowParams.topMargin = rowVerticalGapPx;
                }
                rowLayout.setLayoutParams(rowParams);
                rowLayout.setPadding(verticalPaddingPx, 0, verticalPaddingPx, 0);

                int column = 0;
                while (column < 2) {
                    if (index < devices.size()) {
                        int currentIndex = index + 1;
                        ble.DeviceInfo device = devices.get(index);
                        // The chip shows the masked name, while the unmasked device.name is what
                        // the click handler receives.
                        final String displayName = maskName(device.name);
                        String deviceName = device.name;
                        android.widget.FrameLayout deviceItem = new android.widget.FrameLayout(activity);
                        android.widget.LinearLayout.LayoutParams itemParams =
                            new android.widget.LinearLayout.LayoutParams(0, itemHeightPx);
                        itemParams.weight = 1f;
                        if (column == 0) {
                            itemParams.rightMargin = itemGapPx;
                        }
                        deviceItem.setLayoutParams(itemParams);
                        deviceItem.setBackgroundResource(DrawableIds.bg_connect_state_device_chip);

                        android.widget.TextView itemText = new android.widget.TextView(activity);
                        itemText.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
                        itemText.setGravity(android.view.Gravity.CENTER);
                        itemText.setText(displayName);
                        itemText.setTextColor(android.graphics.Color.WHITE);
                        itemText.setTextSize(14f);

                        android.widget.ImageView itemIcon = new android.widget.ImageView(activity);
                        int iconSizePx = (int)(20f * density);
                        android.widget.FrameLayout.LayoutParams iconParams =
                            new android.widget.FrameLayout.LayoutParams(
                                iconSizePx, iconSizePx, android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.END);
                        iconParams.rightMargin = (int)(8f * density);
                        itemIcon.setLayoutParams(iconParams);
                        itemIcon.setImageResource(DrawableIds.loading_img);
                        // Starts hidden; it is handed to the click handler, which is the only code
                        // that can show it.
                        itemIcon.setVisibility(android.view.View.GONE);

                        deviceItem.addView(itemText);
                        deviceItem.addView(itemIcon);
                        final String deviceMacAddress = deviceName;
                        deviceItem.setOnClickListener(new AnimatedRetryClick(
                            self, activity, itemIcon, statusText, displayName, iconView, deviceMacAddress, dialog, device));
                        rowLayout.addView(deviceItem);
                        // Advances the shared index only after a real device is placed, so
                        // placeholder cells never consume a device.
                        index = currentIndex;
                    } else {
                        // Keeps the second column's width reserved so a lone last chip stays half
                        // width instead of stretching across the row.
                        android.view.View placeholder = new android.view.View(activity);
                        android.widget.LinearLayout.LayoutParams placeholderParams =
                            new android.widget.LinearLayout.LayoutParams(0, itemHeightPx);
                        placeholderParams.weight = 1f;
                        if (column == 0) {
                            placeholderParams.rightMargin = itemGapPx;
                        }
                        placeholder.setLayoutParams(placeholderParams);
                        placeholder.setVisibility(android.view.View.INVISIBLE);
                        rowLayout.addView(placeholder);
                    }
                    column++;
                }

                deviceStateWrapper.addView(rowLayout);
                rowIndex++;
            }
        }
    }

    /**
     * Returns the trimmed name unchanged up to 6 characters, else the first three, "***", and the
     * last three: "ABCDEFGHIJ" becomes "ABC***HIJ" and " ABCDEF " becomes "ABCDEF". Null returns
     * an empty string.
     */
    public static String maskName(final String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.length() <= 6) {
            return trimmed;
        }
        return StringUtils.concat(
            trimmed.substring(0, 3),
            "***",
            trimmed.substring(trimmed.length() - 3));
    }

    /**
     * Null checks allow calls before construction has finished assigning the drawable and icon;
     * errors setting the image are swallowed so a state update never throws.
     */
    public final void showConnected() {
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setColor(0x19FFFFFF);
        }
        if (this.iconView != null) {
            try {
                this.iconView.setImageResource(DrawableIds.bluetooth);
                // The white SRC_IN filter recolors the connected icon; showDisconnected clears it
                // so the closed icon keeps its own colors.
                this.iconView.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
                this.iconView.setAlpha(1f);
            } catch (Exception ignored) {
            }
        }
    }

    public final void showDisconnected() {
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setColor(0x4CFF0000);
        }
        if (this.iconView != null) {
            try {
                this.iconView.setImageResource(DrawableIds.bluetooth_close);
                this.iconView.clearColorFilter();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Installs the listener and then pushes the manager's current state at once, so the chip
     * matches reality without waiting for the next change.
     */
    public final void registerListener() {
        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            if (manager != null) {
                manager.stateListener = this.connectListener;
                this.onStateChanged(manager.connectionState);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ends any attempt in progress: clears both flags, cancels the timeout task, stops the
     * manager's scan and timeout, and dismisses the dialog. It does not touch resumeTask.
     */
    public final void reset() {
        this.showingDialog = false;
        this.requesting = false;
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            if (manager != null) {
                manager.stopScan();
                manager.cancelTimeout();
            }
        } catch (Exception ignored) {
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        this.dialog = null;
    }

    public final void cancelResume() {
        if (this.resumeTask != null) {
            this.handler.removeCallbacks(this.resumeTask);
            this.resumeTask = null;
        }
        // Zeroing the deadline also keeps onAttachedToWindow and the state-1 branch of
        // onStateChanged from scheduling another resume.
        if (this.getContext() instanceof MiniProgramActivity) {
            ((MiniProgramActivity)this.getContext()).connectDeadlineMs = 0L;
        }
    }

    /**
     * Same as reset except it leaves the manager's scan and timeout running.
     */
    public final void resetDialog() {
        this.requesting = false;
        this.showingDialog = false;
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        this.dialog = null;
    }

    public final void onStateChanged(int connectionState) {
        // While the activity reports an active audio task, every state change is ignored,
        // including the icon update.
        if (!(this.getContext() instanceof MiniProgramActivity)
            || !((MiniProgramActivity)this.getContext()).hasActiveAudioTask()) {
            // In the connecting window any state other than 3, 4 or 5 is shown as connected and
            // the dialog is closed.
            if (this.getContext() instanceof MiniProgramActivity
                && ((MiniProgramActivity)this.getContext()).isConnectingWindow()
                && connectionState != 3 && connectionState != 4 && connectionState != 5) {
                this.resetDialog();
                this.showConnected();
                return;
            }
            // With the dialog open, states 2 to 5 make the manager stop reconnecting, scanning and
            // the timeout and disconnect; every state here, even a connected one, ends with the
            // disconnected look.
            if (this.showingDialog && this.dialog != null && this.dialog.isShowing()) {
                if (connectionState == 2
                    || connectionState == 3
                    || connectionState == 4
                    || connectionState == 5) {
                    try {
                        ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
                        if (manager != null) {
                            manager.stopAutoReconnect();
                            manager.cancelTimeout();
                            manager.stopScan();
                            manager.disconnect();
                        }
                    } catch (Exception ignored) {
                    }
                }
                this.showDisconnected();
                this.notifyConnection(false);
                return;
            }
            // State 6 shows disconnected but reports wasReconnecting as true and skips the retry
            // logic below.
            if (connectionState == 6) {
                this.showDisconnected();
                this.notifyConnection(true);
            } else {
                // States 3, 4 and 5 count as connected.
                boolean isConnected = connectionState == 3
                    || connectionState == 4
                    || connectionState == 5;
                if (isConnected) {
                    // Connected: cancels any deadline resume, records the link, clears
                    // reconnecting and ends the current attempt via reset before refreshing
                    // deviceId.
                    this.cancelResume();
                    this.showConnected();
                    this.hasConnection = true;
                    this.reconnecting = false;
                    this.reset();
                    try {
                        ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
                        if (manager != null) {
                            this.deviceId = manager.targetAddress;
                        }
                    } catch (Exception ignored) {
                    }
                    this.notifyConnection(false);
                } else {
                    boolean shouldConnectDevice = false;
                    try {
                        ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
                        if (manager != null
                            && this.getContext() instanceof MiniProgramActivity
                            && !isConnected) {
                            // If the activity says a device should be connected, the chip shows
                            // connected even though the state is not 3, 4 or 5.
                            shouldConnectDevice = ((MiniProgramActivity)this.getContext()).shouldConnectDevice();
                            if (shouldConnectDevice) {
                                this.showConnected();
                                this.notifyConnection(false);
                                return;
                            }
                        }
                        // State 1 with a pending activity deadline is handed to connectNow, which
                        // cancels the resume and schedules a retry.
                        if (connectionState == 1
                            && this.getContext() instanceof MiniProgramActivity
                            && ((MiniProgramActivity)this.getContext()).connectDeadlineMs > 0L) {
                            this.connectNow();
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                    // Captured before the flags change so the sound player hears whether this drop
                    // was an expected reconnect.
                    boolean wasReconnecting = this.reconnecting;
                    this.showDisconnected();
                    this.notifyConnection(wasReconnecting);
                    // A retry is scheduled only on the transition from connected to not connected;
                    // repeated disconnected states with hasConnection already false do nothing
                    // more.
                    if (this.hasConnection) {
                        this.hasConnection = false;
                        if (this.reconnecting) {
                            this.reconnecting = false;
                        } else {
                            this.scheduleRetry();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only MiniProgramActivity contexts are notified. The player receives the manager's live
     * isConnected value, not the state that triggered the call.
     */
    public final void notifyConnection(final boolean wasReconnecting) {
        android.content.Context context = this.getContext();
        if (!(context instanceof MiniProgramActivity)) {
            return;
        }
        try {
            ble.BleManager manager = ble.BleManager.getInstance(context);
            if (manager != null) {
                CarSoundPlayer player = CarSoundPlayer.fromContext(context);
                if (player != null) {
                    player.onAppStateChanged(
                        (MiniProgramActivity)context,
                        manager.isConnected(),
                        wasReconnecting);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Forces the disconnected path now: disconnects only if the manager is not ready, then
     * schedules a retry unless a link was up and reconnecting was set.
     */
    public final void connectNow() {
        this.cancelResume();
        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            if (manager != null && !manager.isReady()) {
                manager.disconnect();
            }
        } catch (Exception ignored) {
        }
        this.showDisconnected();
        this.notifyConnection(false);
        if (this.hasConnection) {
            this.hasConnection = false;
            if (this.reconnecting) {
                this.reconnecting = false;
            } else {
                this.scheduleRetry();
            }
        } else {
            this.scheduleRetry();
        }
    }

    /**
     * Guards run in order: in demo mode a disabled ConfigStore stops here, though an exception
     * from it lets the retry go on; then an active audio task, an attempt already requesting, or a
     * showing dialog each end the call.
     */
    public final void scheduleRetry() {
        if (this.demoPlayMode) {
            try {
                if (!ConfigStore.getInstance().isEnabled()) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        if (this.getContext() instanceof MiniProgramActivity
            && ((MiniProgramActivity)this.getContext()).hasActiveAudioTask()) {
            return;
        }
        if (this.requesting) {
            return;
        }
        if (this.showingDialog && this.dialog != null && this.dialog.isShowing()) {
            return;
        }
        // Set before the manager lookup so overlapping calls from state changes return early at
        // the requesting check.
        this.requesting = true;
        boolean isActivityContext = this.getContext() instanceof android.app.Activity;
        ble.BleManager manager;

        try {
            manager = ble.BleManager.getInstance(this.getContext());
            if (manager == null) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        // With a known device the old scan is stopped first so startScan does not overlap it, and
        // autoReconnect is turned on for this attempt.
        if (this.deviceId != null && !this.deviceId.trim().isEmpty()) {
            try {
                manager.stopScan();
            } catch (Exception ignored) {
            }

            manager.autoReconnect = true;
            manager.cancelTimeout();
            manager.startScan(new app.debug.DeviceScanCallback(this,manager,false,11));

            // Any earlier timeout is removed before posting so at most one timeoutTask is pending.
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
            }
            this.timeoutTask = new PromptTask(this, 0);
            this.handler.postDelayed(this.timeoutTask, 5000L);
        } else {
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
            }
            this.timeoutTask = new PromptTask(this, 0);
            this.handler.postDelayed(this.timeoutTask, 5000L);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes a deadline set on the activity: with the deadline at uptime 10000 ms and uptime
        // now 7500 ms the task runs in 2500 ms, and a deadline already passed runs on the next
        // loop pass.
        if (this.getContext() instanceof MiniProgramActivity) {
            long connectDeadlineMs = ((MiniProgramActivity)this.getContext()).connectDeadlineMs;
            if (connectDeadlineMs > 0L) {
                if (this.resumeTask != null) {
                    this.handler.removeCallbacks(this.resumeTask);
                    this.resumeTask = null;
                }
                // The deadline must be in SystemClock.uptimeMillis terms for this subtraction to
                // be correct.
                long delayMs = Math.max(0L, connectDeadlineMs - SystemClock.uptimeMillis());
                this.resumeTask = new PromptTask(this, 1);
                this.handler.postDelayed(this.resumeTask, delayMs);
            }
        }

        // Registered last so the immediate onStateChanged call already sees a scheduled
        // resumeTask.
        this.registerListener();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removed before reset, which does not touch resumeTask, so no posted task runs against a
        // detached view.
        if (this.resumeTask != null) {
            this.handler.removeCallbacks(this.resumeTask);
            this.resumeTask = null;
        }
        this.reset();
        try {
            ble.BleManager manager = ble.BleManager.getInstance(this.getContext());
            if (manager != null) {
                // Clears the listener whatever it currently is, so a view detaching after another
                // has registered also removes that one's listener.
                manager.stateListener = null;
            }
        } catch (Exception ignored) {
        }
    }
    public static final int STATE_NONE = 0;
}
