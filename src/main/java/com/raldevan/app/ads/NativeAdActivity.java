/*
 * Full-screen splash ad screen built entirely in code: a black root holds a top bar with a
 * countdown label and a skip button, a centered spinner and a white ad container. With no ad
 * configured, onCreate goes straight to showPlaceholder, which swaps the loading view for a
 * waiting message and posts a follow-up task on the main-thread handler. proceedToMiniProgram
 * forwards the incoming extras to MiniProgramActivity and finishes with a slide transition after
 * cancelling everything queued on that handler. The proceeded and placeholderShown flags let each
 * step run at most once.
 */
package com.raldevan.app.ads;

import app.ui.handlers.BackPressCallback;
import app.ui.handlers.ActivityTransitions;

import app.background.ClickDispatcher;

import app.emoji.TaskRunnable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevan.app.ui.MiniProgramActivity;


import java.lang.ref.WeakReference;

import app.core.TaskRunner;
import androidx.appcompat.app.AppCompatActivity;

public class NativeAdActivity extends AppCompatActivity {

    private static final String TAG = "NativeAdActivity";
    public FrameLayout rootLayout;
    public FrameLayout adContainer;
    public LinearLayout topBar;
    public TextView countdownText;
    public Button skipButton;
    public ProgressBar progressBar;

    /**
     * Set once the activity has started leaving for the mini program; showPlaceholder and
     * proceedToMiniProgram both return early while it is true.
     */
    public boolean proceeded = false;
    public boolean placeholderSet = false;
    public boolean placeholderShown;
    /**
     * Wall-clock time from System.currentTimeMillis at which the placeholder appeared; stays 0
     * until then.
     */
    public long placeholderStartMillis = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    
    public static WeakReference<NativeAdActivity> instance;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(29, this));
        
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        setContentView(rootLayout);
        
        topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0xAA000000);
        // Padding is 30dp left and right and 20dp top and bottom, scaled by density and truncated;
        // at density 2.0 that is 60 and 40 px.
        topBar.setPadding(
            (int) (30 * getResources().getDisplayMetrics().density),
            (int) (20 * getResources().getDisplayMetrics().density),
            (int) (30 * getResources().getDisplayMetrics().density),
            (int) (20 * getResources().getDisplayMetrics().density)
        );
        
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        topParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(topBar, topParams);
        
        countdownText = new TextView(this);
        countdownText.setText("还剩 " + 9 + " 秒");
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 lets the countdown label take all the row width the skip button
        // leaves.
        LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1
        );
        topBar.addView(countdownText, countdownParams);
        
        skipButton = new Button(this);
        skipButton.setText("跳过 " + 9 + "s");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setBackgroundColor(Color.parseColor("#666666"));
        // Starts disabled, so taps do not reach the ClickDispatcher listener until the button is
        // enabled.
        skipButton.setEnabled(false);
        skipButton.setOnClickListener(new ClickDispatcher(6, this));
        topBar.addView(skipButton);
        
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressParams.gravity = Gravity.CENTER;
        rootLayout.addView(progressBar, progressParams);
        
        adContainer = new FrameLayout(this);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Starts the container 80dp below the top of the root, leaving that strip to the top bar;
        // at density 3.0 that is 240 px.
        containerParams.topMargin = (int) (80 * getResources().getDisplayMetrics().density);
        adContainer.setBackgroundColor(Color.WHITE);
        rootLayout.addView(adContainer, containerParams);
        
        TextView loadingText = new TextView(this);
        loadingText.setText("正在加载广告...");
        loadingText.setTextColor(Color.parseColor("#333333"));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        loadingText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        );
        adContainer.addView(loadingText, loadingParams);
        
        Log.w(TAG, "Splash ad codeId not configured");
        showPlaceholder();
    }
    
    public final void showPlaceholder() {
        // Makes the method idempotent and keeps it from running after proceeding or while the
        // activity is finishing.
        if (placeholderShown || proceeded || isFinishing()) {
            return;
        }
        placeholderShown = true;
        // countdownTask is a field initialiser, so it already exists when onCreate calls this
        // method; removing it stops any queued run of it during the placeholder.
        handler.removeCallbacks(countdownTask);
        progressBar.setVisibility(View.GONE);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        Log.w(TAG, "No H5 URL, showing placeholder");
        countdownText.setText("广告加载中，请稍候...");
        placeholderSet = true;
        placeholderStartMillis = System.currentTimeMillis();
        // Posted rather than run inline, so the TaskRunnable executes on the main looper after
        // onCreate returns.
        handler.post(new TaskRunnable(9, 4, this));

    }
    
    public final TaskRunner countdownTask = new TaskRunner(3, this);
    
    public final void proceedToMiniProgram() {
        if (proceeded || isFinishing()) {
            return;
        }
        proceeded = true;
        
        // Drops every callback still queued, including countdownTask and the placeholder's posted
        // task, so none can act on this activity after it leaves.
        handler.removeCallbacksAndMessages(null);
        
        Log.i(TAG, "Proceeding to mini program");
        
        Intent intent = new Intent(NativeAdActivity.this, MiniProgramActivity.class);
        Intent inIntent = getIntent();
        // All extras from the launching intent are copied, so MiniProgramActivity receives the
        // same parameters this screen was started with.
        if (inIntent != null && inIntent.getExtras() != null) {
            intent.putExtras(inIntent.getExtras());
        }
        startActivity(intent);
        finish();
        // From API 34 the transition goes through ActivityTransitions; older versions call
        // overridePendingTransition right after finish so the open animations apply to this exit.
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.applySlideTransition(this);
        } else {
            overridePendingTransition(com.raldevan.app.R.anim.transition_open_enter, com.raldevan.app.R.anim.transition_open_exit);
        }
    }
    
    @Override
    public final void onDestroy() {
        // Clears the static slot only when it still refers to this instance, so a newer
        // NativeAdActivity's registration survives.
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
