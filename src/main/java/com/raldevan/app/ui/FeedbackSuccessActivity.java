/*
 * Shows the confirmation screen after feedback is submitted, offering back, submit-again and
 * history actions, plus a custom back-press handler.
 */
package com.raldevan.app.ui;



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

import app.base.BaseActivity;
import androidx.core.view.WindowInsetsControllerCompat;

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
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(2131492913);
        ImageButton backButton = findViewById(R.id.backBtn);
        // One click-listener class serves all three controls, each built with its own index.
        backButton.setOnClickListener(new FeedbackSuccessClickListener(this, 0));
        MaterialButton submitButton = findViewById(R.id.submitAgainBtn);
        submitButton.setOnClickListener(new FeedbackSuccessClickListener(this, 1));
        TextView historyEntry = findViewById(R.id.historyEntry);
        historyEntry.setOnClickListener(new FeedbackSuccessClickListener(this, 2));
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(12, this));
    }
}
