/*
 * Opens a user's home page by hosting a UserHomeFragment keyed by an "openid" extra; createIntent
 * builds the matching intent. A missing or blank id shows a toast and finishes before any layout
 * is set. On first creation only, the fragment is added with openid and embedded=false. After
 * recreation, the fragment manager restores it, so no duplicate is added.
 */
package com.raldevan.app.ui;


import app.ui.handlers.UserHomeFragment;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import app.deeplink.DeepLinkUtils;


import androidx.core.view.WindowInsetsControllerCompat;

public final class UserHomeActivity extends BaseActivity {

    public static Intent createIntent(Context context, String openid) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("openid", openid);
        return intent;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is trimmed, so an id of only whitespace counts as empty and is rejected below.
        String openid = getIntent() != null && getIntent().getStringExtra("openid") != null
                ? getIntent().getStringExtra("openid").trim()
                : "";
        if (TextUtils.isEmpty(openid)) {
            ToastHelper.showToast(this, getString(R.string.user_home_invalid_link), 0);
            finish();
            return;
        }

        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), 0);
        Window window = getWindow();
        View decor = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        controller.setAppearanceLightStatusBars(true);
        setContentView(R.layout.user_home_activity);
        // Skipped on recreation because the fragment manager already restores the earlier fragment
        // into the container.
        if (savedInstanceState == null) {
            Fragment fragment = new UserHomeFragment();
            Bundle args = new Bundle();
            args.putString("openid", openid);
            args.putBoolean("embedded", false);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.user_home_container, fragment, null)
                    .commit();
        }
    }

}
