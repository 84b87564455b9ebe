/*
 * Builds a full-screen trajectory screen entirely in code: it hides system bars and lays out a
 * drawing canvas, a header with back button and title, and a bottom bar with a count box, a run
 * button and a format button. Every click goes to a TrajectoryClickListener carrying an integer
 * tag, and back presses go to a BackPressCallback. The activity keeps running state, a point list
 * with an index, and a pending task on a main-thread handler. stopTrajectory tears all of that
 * down and sends a stop command over BLE. buildCommand derives that command from
 * RockerBarModel.speedConfig.
 */
package com.raldevan.app.ui;



import app.ui.handlers.BackPressCallback;
import app.ui.handlers.TrajectoryClickListener;
import app.ui.handlers.RoundedGradientDrawable;
import app.ui.handlers.TrajectoryView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import app.account.DialogUtil;

import ble.BleManager;

import app.deeplink.DeepLinkUtils;

import ui.rockerbar.RockerBarModel;


import app.device.DrawableIds;
import androidx.core.view.WindowInsetsControllerCompat;

public class TrajectoryActivity extends BaseActivity {

    public TrajectoryView trackView;
    public TextView countText;
    public ImageView runButton;
    public ImageView formatButton;

    /**
     * running gates stopTrajectory, which does nothing while it is false. pointCount starts at 30
     * and is both shown in the count box and passed as the speed value when the stop command is
     * built.
     */
    public boolean running = false;
    public int pointCount = 30;

    /**
     * Raw list of points with a cursor; both are reset to null and 0 when a run stops.
     */
    public ArrayList trajectoryPoints;
    public int pointIndex = 0;
    /**
     * Task posted to the main handler during a run; stopTrajectory removes it so no step fires
     * after stopping.
     */
    public Runnable pendingTask;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.view.Window w = getWindow();
        if (w != null) {
            DeepLinkUtils.setLightStatusBar(w, false);
            View decor = w.getDecorView();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, decor);
            controller.hide(1);
            // Bars hidden here can come back temporarily when the user swipes from the edge.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // === 根布局 ===
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(0xFF0F1417);

        // === 轨迹画布 ===
        trackView = new TrajectoryView(this);
        FrameLayout.LayoutParams trackLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margins keep the canvas clear of the 64 dp header and the 110 dp control bar,
        // leaving a 10 dp gap above the bar.
        trackLp.topMargin = dp(64);   // header 高度
        trackLp.bottomMargin = dp(120); // 为底部控制栏留出空间
        root.addView(trackView, trackLp);

        // === 顶部 header ===
        FrameLayout header = new FrameLayout(this);
        FrameLayout.LayoutParams headerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(64));
        headerLp.gravity = Gravity.TOP;
        header.setLayoutParams(headerLp);
        root.addView(header);

        // 返回按钮
        ImageView backBtn = new ImageView(this);
        backBtn.setImageResource(DrawableIds.back);
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(dp(36), dp(36));
        backLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        backLp.leftMargin = dp(10);
        backBtn.setLayoutParams(backLp);
        // Every control shares one listener class; the integer, 0 here and 1, 2, 3 for count, run
        // and format, distinguishes which control fired.
        backBtn.setOnClickListener(new TrajectoryClickListener(this, 0));
        header.addView(backBtn);

        // 标题
        TextView title = new TextView(this);
        title.setText(R.string.trajectory);
        title.setTextColor(0xFF2FE6C8);
        title.setTextSize(18);
        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        title.setLayoutParams(titleLp);
        header.addView(title);

        // === 底部控制栏 ===
        LinearLayout controlBar = new LinearLayout(this);
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams ctrlLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(110));
        ctrlLp.gravity = Gravity.BOTTOM;
        controlBar.setLayoutParams(ctrlLp);
        root.addView(controlBar);

        // 坐标数量
        countText = new TextView(this);
        countText.setTextColor(0xFF2FE6C8);
        countText.setTextSize(15);
        countText.setGravity(Gravity.CENTER);
        int borderPx = dp(2);
        int radPx = dp(12);
        GradientDrawable gd = new RoundedGradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0x22000000);
        gd.setCornerRadius(radPx);
        gd.setStroke(borderPx, 0xFF2FE6C8);
        countText.setBackground(gd);
        // The label is filled from pointCount only at build time, showing 30 at first.
        countText.setText(getString(R.string.coord_count, pointCount));

        // 运行按钮
        ImageView runBtn = this.runButton = createIconButton(DrawableIds.run_trajectory);
        // 格式化
        formatButton = createIconButton(DrawableIds.format);

        LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(dp(132), dp(50));
        countLp.rightMargin = dp(18);
        controlBar.addView(countText, countLp);

        LinearLayout.LayoutParams runLp = new LinearLayout.LayoutParams(dp(52), dp(52));
        runLp.rightMargin = dp(18);
        controlBar.addView(runBtn, runLp);

        LinearLayout.LayoutParams printLp = new LinearLayout.LayoutParams(dp(52), dp(52));
        controlBar.addView(formatButton, printLp);

        // Listeners
        countText.setOnClickListener(new TrajectoryClickListener(this, 1));
        runBtn.setOnClickListener(new TrajectoryClickListener(this, 2));
        formatButton.setOnClickListener(new TrajectoryClickListener(this, 3));

        setContentView(root);

        // 返回键回调
        OnBackPressedDispatcher bd = getOnBackPressedDispatcher();
        // The callback is registered with this activity as lifecycle owner, so the dispatcher
        // drops it when the activity is destroyed.
        OnBackPressedCallback c = new BackPressCallback(26, this);
        bd.addCallback(this, c);
    }

    /**
     * Truncates rather than rounds: at density 2.75, dp(2) is 5.5 and becomes 5, and dp(64) gives
     * 176.
     */
    public final int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public final ImageView createIconButton(int drawableRes) {
        ImageView btn = new ImageView(this);
        btn.setImageResource(drawableRes);
        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pad = dp(12);
        btn.setPadding(pad, pad, pad, pad);
        int w = dp(2);
        GradientDrawable gd = new RoundedGradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0x22000000);
        // A 999 px radius is far beyond half of a 52 dp button at common densities, so the
        // background becomes fully round.
        gd.setCornerRadius(999);
        gd.setStroke(w, 0xFF2FE6C8);
        btn.setBackground(gd);
        return btn;
    }

    /**
     * The flag only decides whether a notice dialog is shown at the end. running is cleared and
     * the pending task removed before the points are dropped, so no queued step reads the nulled
     * list.
     */
    public final void stopTrajectory(boolean sendHex) {
        if (!running) return;
        running = false;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        trajectoryPoints = null;
        pointIndex = 0;

        // 发送停止指令 00
        JSONObject cfg = RockerBarModel.speedConfig;
        if (cfg != null) {
            // The stop command uses the direction key "00" with pointCount as speed. It is sent
            // only when a config exists, the result is non-blank, and the BLE manager reports a
            // connection.
            String hex = buildCommand(pointCount, "00", cfg);
            if (hex != null && !hex.trim().isEmpty()) {
                BleManager mgr = BleManager.getInstance(this);
                if (mgr != null && mgr.isConnected()) {
                    mgr.sendHex(hex.trim(), false, false);
                }
            }
        }

        if (trackView != null) {
            // Unlocks the canvas for editing again and halts its playback animation.
            trackView.locked = false;
            trackView.stopPlayback();
        }
        if (sendHex) {
            DialogUtil.showDialog(this, "提示", "已停止轨迹执行", null, "确定", null, null);
        }
    }

    /**
     * Follows cfg.combinedCommand.cmds[direction] and returns "" if any level is missing, blank,
     * or throws. When stepless speed is enabled or supported and the base has at least 8
     * characters, characters 6 and 7 are replaced by the scaled speed as two lowercase hex digits.
     * Example: if applySpeedScale returns 30, the base "a1b2c3ddeeff" becomes "a1b2c31eeeff".
     * Otherwise the trimmed base is returned unchanged.
     */
    public static String buildCommand(int speedPercent, String direction, JSONObject cfg) {
        try {
            JSONObject sc = cfg.optJSONObject("combinedCommand");
            if (sc == null) return "";
            JSONObject cmds = sc.optJSONObject("cmds");
            if (cmds == null) return "";
            String baseHex = cmds.optString(direction, "");
            if (baseHex == null) baseHex = "";
            baseHex = baseHex.trim();
            if (baseHex.isEmpty()) return "";
            if (RockerBarModel.isSteplessSpeedEnabled(cfg) || RockerBarModel.supportsStepless(cfg)) {
                if (baseHex.length() >= 8) {
                    int scaled = RockerBarModel.applySpeedScale(
                            Math.max(0, Math.min(Math.round(speedPercent), 100)));
                    scaled = Math.max(0, Math.min(100, scaled));
                    String h1 = String.format(Locale.US, "%02x", scaled & 0xFF);
                    return baseHex.substring(0, 6) + h1 + baseHex.substring(8);
                }
            }
            return baseHex;
        } catch (Exception ignored) {
            return "";
        }
    }
}
