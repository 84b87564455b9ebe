/*
 * Shows one feedback entry identified by the feedback_id extra. onCreate closes the screen when
 * the id is not positive or when no session token is stored. Otherwise it hands the type, status,
 * time and reply list views to a TaskRunnable on loadExecutor. The reply button starts disabled
 * and dimmed, and onDestroy closes any loading dialog and stops the executor.
 */
package com.raldevan.app.ui;

import app.mall.TaskRunnable;


import app.ui.handlers.FeedbackDetailClickListener;

import app.util.AudioAppUtils;
import app.util.ToastHelper;


import app.account.SessionStore;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.d_2;

import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.appcompat.app.AlertDialog;

public class FeedbackDetailActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    public final ExecutorService loadExecutor = Executors.newCachedThreadPool();

    public TextView replyButton;

    public long feedbackId;

    public boolean dataLoaded;

    public boolean loading;

    public AlertDialog loadingDialog;

    @Override
    public final void attachBaseContext(Context baseContext) {
        super.attachBaseContext(d_2.E(baseContext));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, -1);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(R.layout.activity_feedback_detail);
        feedbackId = getIntent().getLongExtra("feedback_id", 0L);
        // A missing extra reads as 0, so it also ends the screen here, before any view is wired.
        if (feedbackId <= 0L) {
            finish();
            return;
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new FeedbackDetailClickListener(this, 0));
        replyButton = (TextView) findViewById(R.id.btn_reply);
        replyButton.setEnabled(false);
        replyButton.setAlpha(0.4F);
        replyButton.setOnClickListener(new FeedbackDetailClickListener(this, 1));
        TextView type = (TextView) findViewById(R.id.text_type);
        TextView status = (TextView) findViewById(R.id.text_status);
        View time = findViewById(R.id.text_create_time);
        LinearLayout replyList = (LinearLayout) findViewById(R.id.layout_reply_list);
        String token = SessionStore.getInstance(this).getToken();
        // A null or empty token shows the login-required toast and closes the screen without
        // starting a load.
        if (token == null || token.isEmpty()) {
            Handler mainHandler = ToastHelper.handler;
            ToastHelper.showToast(this, this.getString(R.string.common_need_login), 0);
            finish();
        } else {
            TaskRunnable loadTask = new TaskRunnable(this, type, status, time, replyList, 5);
            // The load runs on the cached pool, off the UI thread.
            this.loadExecutor.execute(loadTask);
        }
    }

    /**
     * Can be called more than once: the field is nulled after the first call, and errors from
     * dismissing are ignored.
     */
    public final void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            try {
                if (this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            this.loadingDialog = null;
        }
    }

    @Override
    public final void onDestroy() {
        dismissLoadingDialog();
        // shutdownNow interrupts any load that is still running.
        loadExecutor.shutdownNow();
        super.onDestroy();
    }

}
