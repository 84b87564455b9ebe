package com.raldevan.app.ui;

import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import compat.InsetsControllerImpl;

import app.account.SessionStore;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.FeedbackSuccessClickListener;
import app.util.AudioAppUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.raldevan.app.R;

import base.BaseActivity;

/**
 * Screen with back, submit-again and history buttons.
 */
public class FeedbackSuccessActivity extends BaseActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, Color.WHITE);
        // Dark status bar icons on the white background
        SessionStore viewHelper = new SessionStore(window.getDecorView());
        InsetsControllerImpl insetsController;
        if (Build.VERSION.SDK_INT >= 30) {
            Api30InsetsController api30Controller = new Api30InsetsController(window.getInsetsController(), viewHelper);
            insetsController = api30Controller;
            api30Controller.window = window;
        } else if (Build.VERSION.SDK_INT >= 26) {
            insetsController = new Api26InsetsController(window, viewHelper);
        } else {
            insetsController = new LegacyInsetsController(window, viewHelper);
        }
        insetsController.setLightStatusBars(true);
        setContentView(2131492913);
        ImageButton backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(new FeedbackSuccessClickListener(this, 0));
        MaterialButton submitButton = findViewById(R.id.submitAgainBtn);
        submitButton.setOnClickListener(new FeedbackSuccessClickListener(this, 1));
        TextView historyEntry = findViewById(R.id.historyEntry);
        historyEntry.setOnClickListener(new FeedbackSuccessClickListener(this, 2));
        // System back goes through the dispatcher callback instead of the default finish. The
        // callback is bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(12, this));
    }
}
