package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.mall.ActionClickListener3;

import insets.LegacyInsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;

import app.util.AudioAppUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d_2;

import base.BaseActivity;

import app.deeplink.DeepLinkUtils;

import app.account.SessionStore;

import core.ApiClient;

import com.raldevan.app.R;

/** 语言设置页 */
public class LanguageSettingsActivity extends BaseActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window darkStatusWindow = getWindow();
        // The window setup is skipped if there is no window; the layout is still set below.
        if (darkStatusWindow != null) {
            DeepLinkUtils.setLightStatusBar(darkStatusWindow, false);
            AudioAppUtils.configureSystemBars(darkStatusWindow);
            darkStatusWindow.addFlags(Window.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            AudioAppUtils.applyStatusBarColor(darkStatusWindow, 0xFFFEF7F4);
            View decorView = darkStatusWindow.getDecorView();
            SessionStore decorStore = new SessionStore(decorView);
            // 按系统版本选择对应的系统栏外观控制器
            int sdkInt = Build.VERSION.SDK_INT;
            ApiClient darkInsets;
            // getInsetsController exists only from API 30. The window field is assigned after
            // construction.
            if (sdkInt >= 30) {
                Api30InsetsController api30Insets = new Api30InsetsController(darkStatusWindow.getInsetsController(), decorStore);
                darkInsets = api30Insets;
                api30Insets.window = darkStatusWindow;
            } else {
                darkInsets = sdkInt >= 26
                        ? new Api26InsetsController(darkStatusWindow, decorStore)
                        : new LegacyInsetsController(darkStatusWindow, decorStore);
            }
            // This runs after the pale 0xFFFEF7F4 status bar color is applied above.
            darkInsets.setLightStatusBar(true);
        }
        setContentView(R.layout.layout_language_settings_activity);

        TextView tvTitle = findViewById(R.id.atv_title);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.language_title));
        }
        View ivBack = findViewById(R.id.aiv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(new ActionClickListener(17, this));
        }

        View itemZh = findViewById(R.id.tv_language_zh);
        if (itemZh != null) {
            // All three items share action 15; only the language code passed differs.
            itemZh.setOnClickListener(new ActionClickListener3(this, 15, "zh"));
        }

        View itemEn = findViewById(R.id.tv_language_en);
        if (itemEn != null) {
            itemEn.setOnClickListener(new ActionClickListener3(this, 15, "en"));
        }

        View itemRu = findViewById(R.id.tv_language_ru);
        if (itemRu != null) {
            itemRu.setOnClickListener(new ActionClickListener3(this, 15, "ru"));
        }

        // The literal is the receiver of equalsIgnoreCase, so a null current code leaves every
        // icon unchecked without throwing.
        String current = d_2.k(this);
        setCheckIcon(R.id.aiv_language_zh_check, "zh".equalsIgnoreCase(current));
        setCheckIcon(R.id.aiv_language_en_check, "en".equalsIgnoreCase(current));
        setCheckIcon(R.id.aiv_language_ru_check, "ru".equalsIgnoreCase(current));
    }

    public final void setCheckIcon(int viewId, boolean selected) {
        ImageView iv = findViewById(viewId);
        // A check icon missing from the layout is skipped.
        if (iv == null) {
            return;
        }
        iv.setImageResource(selected ? R.drawable.ic_lang_check_on : R.drawable.ic_lang_check_off);
    }
}
