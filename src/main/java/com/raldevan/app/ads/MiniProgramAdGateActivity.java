/*
 * Gate screen for the mini-program ad flow. On creation it registers itself in a static weak
 * reference, reads device identifiers from the launching intent and hands them to a background
 * ActivityTask thread. On destruction it also closes any live MiniProgramAdTopBarActivity, found
 * through that class's own static weak reference, and then clears both references.
 */
package com.raldevan.app.ads;

import app.ui.handlers.BackPressHandler;

import app.util.BleScanUtils;

import tasks.ActivityTask;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;


import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;

public class MiniProgramAdGateActivity extends AppCompatActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean active;

    /**
     * Weak, so the static slot never keeps a destroyed activity alive; getInstance returns null
     * once the activity is collected or unregistered.
     */
    public static WeakReference<MiniProgramAdGateActivity> instance;

    public static MiniProgramAdGateActivity getInstance() {
        return instance != null ? instance.get() : null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(2131952196);
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);

        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(1, true));

        String macFromExtra = getIntent() != null ? getIntent().getStringExtra("uuid") : null;
        String bleMac = getIntent() != null ? getIntent().getStringExtra("ble_mac") : null;
        // A missing or blank ble_mac extra falls back to a MAC derived from the suffix of the
        // device_name extra.
        if ((bleMac == null || bleMac.trim().isEmpty()) && getIntent() != null) {
            bleMac = BleScanUtils.macFromSuffix(getIntent().getStringExtra("device_name"));
        }

        new Thread(new ActivityTask(this, macFromExtra, bleMac, 4),
                "mp-ad-enabled").start();
    }

    @Override
    public final void onDestroy() {
        MiniProgramAdTopBarActivity topBar = MiniProgramAdTopBarActivity.instance != null
                ? MiniProgramAdTopBarActivity.instance.get() : null;
        if (topBar != null && !topBar.isFinishing() && !topBar.closed) {
            topBar.closed = true;
            topBar.handler.removeCallbacksAndMessages(null);
            if (!topBar.isFinishing()) {
                topBar.finish();
            }
        }
        MiniProgramAdTopBarActivity.instance = null;
        // Clears the slot only if it still points here, so a newer gate instance registered since
        // is not unregistered.
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
