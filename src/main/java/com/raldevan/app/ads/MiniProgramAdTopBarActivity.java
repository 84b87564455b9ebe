/*
 * Top-bar screen tied to the ad gate: it registers itself in a static weak reference, installs a
 * back-press handler, logs an abort and finishes at once in onCreate.
 */
package com.raldevan.app.ads;

import app.ui.TaskRunnable;
import app.ui.handlers.BackPressHandler;


import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import androidx.activity.ComponentActivity;

public class MiniProgramAdTopBarActivity extends ComponentActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean closed;

    public static WeakReference<MiniProgramAdTopBarActivity> instance;

    public MiniProgramAdTopBarActivity() {
        new TaskRunnable(26, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);

        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(2, true));


        // The gate lookup result is not used; this screen always closes right away.
        MiniProgramAdGateActivity.getInstance();
        Log.w("MiniProgramAdTopBar", "onCreate abort: gate not active");
        finish();
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Clears the static slot only if it still refers to this activity, because
        // MiniProgramAdGateActivity may already have nulled it or a newer instance may own it.
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
