/*
 * Lets the user pick one of three language codes on a settings screen with a light status bar.
 * onCreate styles the window and inflates the layout. It then wires the back button and the zh, en
 * and ru rows to click listeners and marks the check icon of whichever code d_2.k returns.
 * setCheckIcon swaps one check image between its on and off drawables.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.mall.ActionClickListener3;


import app.util.AudioAppUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import app.deeplink.DeepLinkUtils;



import com.raldevan.app.R;
import androidx.core.view.WindowInsetsControllerCompat;

/** 语言设置页 */
public class LanguageSettingsActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    @Override
    public final void attachBaseContext(Context newBase) {
        // The incoming context goes through d_2.E first, so this activity's resources come from
        // whatever context that call returns.
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window darkStatusWindow = getWindow();
        // With no window, all system-bar styling is skipped and the screen still inflates its
        // layout.
        if (darkStatusWindow != null) {
            DeepLinkUtils.setLightStatusBar(darkStatusWindow, false);
            AudioAppUtils.configureSystemBars(darkStatusWindow);
            darkStatusWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar gets an opaque light colour, and the final
            // setAppearanceLightStatusBars(true) asks for dark icons so they stay readable on it.
            AudioAppUtils.applyStatusBarColor(darkStatusWindow, 0xFFFEF7F4);
            View decorView = darkStatusWindow.getDecorView();
            // 按系统版本选择对应的系统栏外观控制器
            WindowInsetsControllerCompat darkInsets = new WindowInsetsControllerCompat(darkStatusWindow, decorView);
            darkInsets.setAppearanceLightStatusBars(true);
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
            // All three rows share action 15 and differ only in the code string, so adding a
            // language means a new row with its own code here and a matching check icon below.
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

        // equalsIgnoreCase returns false for null, so when d_2.k returns null or an unlisted code
        // no icon is on; a stored "EN" still matches the en row.
        String current = d_2.k(this);
        setCheckIcon(R.id.aiv_language_zh_check, "zh".equalsIgnoreCase(current));
        setCheckIcon(R.id.aiv_language_en_check, "en".equalsIgnoreCase(current));
        setCheckIcon(R.id.aiv_language_ru_check, "ru".equalsIgnoreCase(current));
    }

    /**
     * Does nothing when the id is not found in the inflated layout.
     */
    public final void setCheckIcon(int viewId, boolean selected) {
        ImageView iv = findViewById(viewId);
        if (iv == null) {
            return;
        }
        iv.setImageResource(selected ? R.drawable.ic_lang_check_on : R.drawable.ic_lang_check_off);
    }
}
