package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.account.DialogUtil;
import app.base.BaseActivity;
import app.mall.SessionTokenCache;
import app.runner.ActivityCallback;
import app.ui.handlers.AuthorRewardTask;
import app.ui.handlers.EnterpriseProductLinkParams;
import app.ui.handlers.ProductLinkTask;
import app.ui.handlers.ProductLinksClickListener;

import com.raldevan.app.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The enterprise member's product links: one card per link (built by ProductLinksRenderer) with
 * edit, online/offline, author reward and delete actions, and an add button that opens
 * EnterpriseProductLinkEditActivity. The list reloads when an edit screen reports RESULT_OK.
 */
public class EnterpriseProductLinksActivity extends BaseActivity {
    public static final int colorAccent = Color.parseColor("#FE7105");
    public static final int colorTextDark = Color.parseColor("#1A1A1A");
    public static final int colorTextGray = Color.parseColor("#8A8A8A");
    public static final int isColorAccentRegistered = 0;
    public static final int requestCode = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ActivityResultLauncher editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    loadLinks();
                }
            });
    public ScrollView scrollView;
    public LinearLayout linksContainer;
    public TextView emptyView;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F7F5F2"));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        TextView back = createTabView(getString(R.string.ms_back), null, false);
        back.setOnClickListener(new ProductLinksClickListener(this, 0));
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(R.string.ms_product_links_title);
        title.setTextSize(17f);
        title.setTextColor(colorTextDark);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView add = createTabView(getString(R.string.ms_product_links_add), null, true);
        add.setOnClickListener(new ProductLinksClickListener(this, 1));
        bar.addView(add);
        root.addView(bar);

        emptyView = new TextView(this);
        emptyView.setText(R.string.ms_product_links_empty);
        emptyView.setTextColor(colorTextGray);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, dp(48), 0, dp(48));
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);

        scrollView = new ScrollView(this);
        linksContainer = new LinearLayout(this);
        linksContainer.setOrientation(LinearLayout.VERTICAL);
        linksContainer.setPadding(dp(12), dp(4), dp(12), dp(12));
        scrollView.addView(linksContainer);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        loadLinks();
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /** Loads the links off the UI thread; ProductLinksRenderer kind 2 shows them. */
    public final void loadLinks() {
        executor.execute(new ActivityCallback(this, 23, SessionTokenCache.getSessionToken(this)));
    }

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** A small rounded action label; a click runs the action. */
    public final TextView createTabView(String text, Runnable action, boolean primary) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setTextSize(13f);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(12), dp(6), dp(12), dp(6));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        bg.setColor(primary ? colorAccent : Color.parseColor("#F0EEEB"));
        tab.setBackground(bg);
        tab.setTextColor(primary ? Color.WHITE : colorTextDark);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(8));
        tab.setLayoutParams(lp);
        if (action != null) {
            tab.setOnClickListener(v -> action.run());
        }
        return tab;
    }

    /**
     * Asks for the author reward in grain, prefilled with value. For params.action 0 the link goes
     * online with that reward; for any other action only the reward changes.
     */
    public final void showConfirmDialog(String title, String message, long value, String button, EnterpriseProductLinkParams params) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.ms_reward_hint);
        input.setText(String.valueOf(Math.max(0L, value)));
        input.setSelection(input.getText().length());
        LinearLayout box = new LinearLayout(this);
        box.setPadding(dp(20), dp(8), dp(20), 0);
        box.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DialogUtil.createBuilder(this).setTitle(title).setMessage(message).setView(box)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(button, (dialog, which) -> {
                    long grain;
                    try {
                        grain = Math.max(0L, Long.parseLong(input.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        grain = 0L;
                    }
                    String token = SessionTokenCache.getSessionToken(this);
                    if (params.action == 0) {
                        executor.execute(new ProductLinkTask(this, token, params.productId, 1, Long.valueOf(grain), 0));
                    } else {
                        executor.execute(new AuthorRewardTask(this, token, params.productId, grain));
                    }
                }).show();
    }
}
