/*
 * Hosts the app's bottom-navigation tabs as tagged fragments in one container, switching them by
 * hiding every tab and showing or lazily adding the chosen one. onCreate registers a
 * language-change receiver and sends users still needing privacy consent to
 * PrivacyConsentActivity, stopping there. Otherwise it starts push and background work, styles the
 * system bars and puts the device tab in place before handleIntent reads tab and shared-video
 * extras. The selected tab survives recreation through the saved state bundle, and onNewIntent
 * routes later launches through the same handleIntent. Lifecycle callbacks post WebViewTask modes
 * to MallFeedManager's main handler, and updateNavLayout hides the bottom bar for full-screen
 * tabs.
 */
package com.raldevan.app.ui;

import app.mall.WorksCache;
import app.mall.MallFeedManager;
import app.mall.MallApi;
import app.mall.BackgroundTask2;
import app.mall.BackgroundExecutor;
import app.mall.DeferredTask2;
import app.mall.MaintenanceTask;
import app.mall.WebViewTask;

import app.image.CornerTransform;

import app.ui.BackgroundTask;
import app.ui.TaskRunnable3;

import app.exec.AppHelper;
import app.exec.PushRegistrar;

import app.ui.handlers.CompatApis;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.ActionBroadcastReceiver;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.MainWarmupTask;
import app.ui.handlers.MainStartupTask;
import app.ui.handlers.FeedFragment;
import app.ui.handlers.VideoFeedFragment;
import app.ui.handlers.AudioEntryFragment;

import app.util.AudioAppUtils;

import app.account.SessionStore;
import app.account.DialogUtil;

import app.deeplink.DeepLinkUtils;

import app.bridge.ActionWrapper;

import colors.ColorResolver;

import startup.AppStartupTask;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;


import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldevan.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;

public class MainActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    /**
     * Read by handleIntent, where a missing value reads as 0 and counts as absent for both extras.
     */
    private static final String EXTRA_INITIAL_NAV_ID = "main_extra_initial_nav_id";
    private static final String EXTRA_SHARED_HOME_VIDEO_ID = "main_extra_shared_home_video_id";
    /**
     * Key under which onSaveInstanceState stores the selected bottom-nav item for onCreate to
     * reapply.
     */
    private static final String STATE_SELECTED_NAV = "main_selected_nav";
    /**
     * Fragment tags that showFragment uses to find existing tab fragments, so each tab is created
     * once and afterwards only hidden or shown.
     */
    private static final String TAG_DEVICE_FRAGMENT = "tab_device";
    private static final String TAG_AUDIO_FRAGMENT = "tab_audio";
    private static final String TAG_MALL_FRAGMENT = "tab_mall";
    private static final String TAG_PROFILE_FRAGMENT = "tab_profile";

    /**
     * Always opens the profile tab. The extra is read by handleIntent in onCreate, or in
     * onNewIntent when CLEAR_TOP with SINGLE_TOP reuses a running instance.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // 非 Activity 的 Context 启动 Activity 需要新任务标记
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_INITIAL_NAV_ID, R.id.nav_profile);
        context.startActivity(intent);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /** 接收语言切换广播 */
    public final ActionBroadcastReceiver languageReceiver = new ActionBroadcastReceiver(1, this);

    /**
     * Filled from d_2.k at the start of onCreate, before the consent check.
     */
    public String currentLanguage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentLanguage = d_2.k(this);
        // The receiver is registered before the consent redirect, so it is registered even on the
        // early-exit path, and onDestroy unregisters it in both cases.
        IntentFilter langFilter = new IntentFilter("com.raldevan.app.ACTION_LANGUAGE_CHANGED");
        // Android 13 added exported and not-exported flags for runtime receivers, so that path
        // goes through CompatApis.registerMainReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatApis.registerMainReceiver(this, languageReceiver, langFilter);
        } else {
            registerReceiver(languageReceiver, langFilter);
        }

        // Returning right after finish stops the rest of onCreate, so no layout, fragments or
        // background work are set up before consent.
        if (DialogUtil.needsPrivacyConsent(this)) {
            startActivity(new Intent(this, PrivacyConsentActivity.class));
            finish();
            return;
        }

        // Failures in startup and push setup are caught and dropped so they cannot keep the main
        // screen from opening. The push background task is queued only when the session holds user
        // JSON.
        try {
            getApplication();
            AppStartupTask.run();
        } catch (Throwable ignored) {}
        try {
            AppHelper.initJPush(getApplication());
            AppHelper.requestNotificationPermission(this);
            if (SessionStore.getInstance(this).hasUserJson()) {
                PushRegistrar.executor.execute(new BackgroundTask2(getApplicationContext(), 5));
            }
        } catch (Throwable ignored) {}

        Window window = getWindow();
        DeepLinkUtils.setLightStatusBar(window, false);
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyNavigationBarColor(window, ColorResolver.resolve(this, R.color.ui_nav_navigation_bar));
        // The transparent status-bar colour is applied only below API 35.
        if (Build.VERSION.SDK_INT < 35) {
            AudioAppUtils.applyStatusBarColor(window, 0x00000000);
        }
        View decorView = window.getDecorView();
        // 按系统版本选择对应的系统栏外观控制器
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        setContentView(R.layout.layout_main_activity);

        View navLimitRoot = findViewById(R.id.fl_navigation_bar_limit_root);
        if (navLimitRoot != null) {
            navLimitRoot.setClipToOutline(true);
        }
        BottomNavigationView bottomNav = findViewById(R.id.bn_main_bottom_nav);
        // requestApplyInsets makes the listener run even if insets were dispatched before it was
        // attached.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, new CornerTransform(15));
        ViewCompat.requestApplyInsets(bottomNav);

        bottomNav.setOnItemSelectedListener(new ActionWrapper(14, this));

        // On a fresh start the device tab is added and committed synchronously, so it exists by
        // tag before handleIntent may call showFragment. After recreation the FragmentManager
        // restores the tab fragments itself, so only the saved selection, defaulting to the device
        // tab, is reapplied and handed to a posted TaskRunnable3.
        if (savedInstanceState == null) {
            // 立即同步提交首个 tab
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(R.id.fcv_main_host_container, new MiniProgramHomeFragment(), TAG_DEVICE_FRAGMENT);
            tx.commitNow();
        } else {
            int selectedNav = savedInstanceState.getInt(STATE_SELECTED_NAV, R.id.nav_device);
            bottomNav.setSelectedItemId(selectedNav);
            bottomNav.post(new TaskRunnable3(selectedNav, 11, this));
        }
        handleIntent(getIntent());
        findViewById(R.id.vs_main_feature_flag_container).post(new MainStartupTask(this, 3));
        // Starts a new named thread for MaintenanceTask(1) on every onCreate.
        new Thread(new MaintenanceTask(1), "mall-feature-flags").start();
        if (SessionStore.getInstance(this).hasUserJson()) {
            WorksCache.executor.execute(new BackgroundTask2(getApplicationContext(), 1));
            Context appContext = getApplicationContext();
            // 只启动一次
            if (SessionStore.getInstance(appContext).hasUserJson() && BackgroundExecutor.running.compareAndSet(false, true)) {
                BackgroundExecutor.executor.execute(new BackgroundTask2(appContext, 0));
            }
        }
        bottomNav.post(new MainWarmupTask(this, bottomNav, 1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Mode 1 is posted on each start and mode 3 on each stop through the manager's main
        // handler, so the work runs on that handler's thread in order with its other posts.
        MallFeedManager manager = MallFeedManager.INSTANCE;
        manager.mainHandler.post(new WebViewTask(manager, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        View rootView = findViewById(R.id.vs_main_feature_flag_container);
        // Posted on every resume, so each return to this screen schedules both tasks again, at 600
        // ms and 1600 ms.
        rootView.postDelayed(new MainStartupTask(this, 1), 600);
        rootView.postDelayed(new MainStartupTask(this, 2), 1600);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BottomNavigationView bottomNav = findViewById(R.id.bn_main_bottom_nav);
        if (bottomNav != null) {
            // Saved only when the nav view exists; otherwise onCreate falls back to the device
            // tab.
            outState.putInt(STATE_SELECTED_NAV, bottomNav.getSelectedItemId());
        }
    }

    @Override
    public final void onStop() {
        MallFeedManager manager = MallFeedManager.INSTANCE;
        manager.mainHandler.post(new WebViewTask(manager, 3));
        super.onStop();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this launch rather than the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
        // Tab and video extras are handled before the deep-link handler sees the intent.
        DeepLinkUtils.handleDeepLinkIntent(this, intent);
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) return;
        // Example: nav 0 with video id 42 becomes the mall tab, which is shown; both extras are
        // stripped and openSharedVideo(42) is called. With neither extra the method returns
        // without touching the UI.
        int targetNav = intent.getIntExtra(EXTRA_INITIAL_NAV_ID, 0);
        long sharedHomeVideoId = intent.getLongExtra(EXTRA_SHARED_HOME_VIDEO_ID, 0);

        if (targetNav == 0 && sharedHomeVideoId <= 0) return;

        // 只带视频 id 时默认进入商城
        if (targetNav == 0) targetNav = R.id.nav_mall;

        BottomNavigationView bottomNav = findViewById(R.id.bn_main_bottom_nav);
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(targetNav);
        }
        showFragment(targetNav);
        // Extras are removed after use, so handling the same Intent object again does not switch
        // tabs or reopen the video.
        intent.removeExtra(EXTRA_INITIAL_NAV_ID);
        if (sharedHomeVideoId > 0) {
            intent.removeExtra(EXTRA_SHARED_HOME_VIDEO_ID);
            openSharedVideo(sharedHomeVideoId);
        }
    }

    public final void openSharedVideo(long homeVideoId) {
        // Zero or negative ids, and a finishing or destroyed activity, are ignored.
        if (homeVideoId <= 0 || isFinishing() || isDestroyed()) return;

        // The id is stored in the static FeedFragment.pendingVideoId before the mall tab is shown.
        // A DeferredTask2 carrying the same id follows 80 ms later, or runs at once when the host
        // view is missing.
        FeedFragment.pendingVideoId = homeVideoId;
        selectNavItem(R.id.nav_mall);

        View sharedVideoRetryDelayHost = findViewById(R.id.vs_main_feature_flag_container);
        Runnable sharedVideoTask = new DeferredTask2(this, homeVideoId, 5);
        if (sharedVideoRetryDelayHost != null) {
            sharedVideoRetryDelayHost.postDelayed(sharedVideoTask, 80);
        } else {
            sharedVideoTask.run();
        }
    }

    public final void selectNavItem(int itemId) {
        if (isFinishing() || isDestroyed()) return;

        BottomNavigationView bottomNav = findViewById(R.id.bn_main_bottom_nav);
        // Forces the bottom bar visible for every tab but audio. showFragment then calls
        // updateNavLayout, which makes the final choice and may hide the bar again for the mall
        // tab.
        if (bottomNav != null && itemId != R.id.nav_audio) {
            bottomNav.setVisibility(View.VISIBLE);
            View divider = findViewById(R.id.fl_navigation_bar_limit_root);
            if (divider != null) divider.setVisibility(View.VISIBLE);
        }
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(itemId);
        }
        showFragment(itemId);

        View rootView = findViewById(R.id.vs_main_feature_flag_container);
        if (rootView != null) {
            // Posted rather than run, so the BackgroundTask executes after this call returns, on a
            // later pass of the view's message queue.
            rootView.post(new BackgroundTask(this, itemId, rootView, 4));
        }
    }

    /**
     * All four tab fragments are hidden, never removed, so a tab keeps its state while another is
     * shown, and the target is created and tagged only on first use. An id matching no tab leaves
     * every fragment hidden.
     */
    public final void showFragment(int itemId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        Fragment deviceFrag = fm.findFragmentByTag(TAG_DEVICE_FRAGMENT);
        Fragment audioFrag = fm.findFragmentByTag(TAG_AUDIO_FRAGMENT);
        Fragment mallFrag = fm.findFragmentByTag(TAG_MALL_FRAGMENT);
        Fragment profileFrag = fm.findFragmentByTag(TAG_PROFILE_FRAGMENT);

        if (deviceFrag != null) tx.hide(deviceFrag);
        if (audioFrag != null) tx.hide(audioFrag);
        if (mallFrag != null) tx.hide(mallFrag);
        if (profileFrag != null) tx.hide(profileFrag);

        if (itemId == R.id.nav_device) {
            if (deviceFrag == null) {
                deviceFrag = new MiniProgramHomeFragment();
                tx.add(R.id.fcv_main_host_container, deviceFrag, TAG_DEVICE_FRAGMENT);
            }
            tx.show(deviceFrag);
        } else if (itemId == R.id.nav_audio) {
            if (audioFrag == null) {
                audioFrag = new AudioEntryFragment();
                tx.add(R.id.fcv_main_host_container, audioFrag, TAG_AUDIO_FRAGMENT);
            }
            tx.show(audioFrag);
        } else if (itemId == R.id.nav_mall) {
            if (mallFrag == null) {
                mallFrag = new FeedFragment();
                tx.add(R.id.fcv_main_host_container, mallFrag, TAG_MALL_FRAGMENT);
            }
            tx.show(mallFrag);
        } else if (itemId == R.id.nav_profile) {
            if (profileFrag == null) {
                profileFrag = new MallProfileFragment();
                tx.add(R.id.fcv_main_host_container, profileFrag, TAG_PROFILE_FRAGMENT);
            }
            tx.show(profileFrag);
        }

        // commitNow applies the transaction before updateNavLayout runs, so the mall fragment
        // lookup there sees the current state.
        tx.commitNow();
        updateNavLayout(itemId);
    }

    /** 切换 tab 时调整内容区布局：
     *  - 音频 tab，以及未启用原生视频 tab 时的商城：隐藏底部导航，内容铺满到屏幕底
     *  - 其他 tab：显示底部导航，内容区位于导航区上方
     *  - 我的 tab 使用单独的背景色
     *  - 最后通知商城页里的视频 Fragment 更新播放状态 */
    public final void updateNavLayout(int itemId) {
        BottomNavigationView bottomNav = findViewById(R.id.bn_main_bottom_nav);
        FragmentContainerView container = findViewById(R.id.fcv_main_host_container);
        if (bottomNav == null || container == null) return;

        // Example: the mall tab is full-screen when MallApi.isNativeVideoTab returns false for the
        // cached config. When it returns true, the mall keeps the bottom bar like the device and
        // profile tabs.
        boolean isFullscreen = itemId == R.id.nav_audio
                || (itemId == R.id.nav_mall && !MallApi.isNativeVideoTab(MallApi.cachedConfig));

        android.view.View divider = findViewById(R.id.fl_navigation_bar_limit_root);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) container.getLayoutParams();

        // -1 表示不设约束，0 表示约束到父布局
        if (isFullscreen) {
            bottomNav.setVisibility(View.GONE);
            if (divider != null) divider.setVisibility(View.GONE);
            lp.bottomToTop = -1;
            lp.bottomToBottom = 0;
        } else {
            bottomNav.setVisibility(View.VISIBLE);
            if (divider != null) divider.setVisibility(View.VISIBLE);
            // The container bottom is tied to the divider when it exists, else directly to the nav
            // bar. Each branch sets one of bottomToTop and bottomToBottom and unsets the other, so
            // the two constraints never compete.
            lp.bottomToTop = (divider != null) ? R.id.fl_navigation_bar_limit_root : R.id.bn_main_bottom_nav;
            lp.bottomToBottom = -1;
        }
        // Setting the params again is what makes the parent lay out the container with the changed
        // constraints.
        container.setLayoutParams(lp);

        android.view.View hostRoot = findViewById(R.id.vs_main_feature_flag_container);
        if (hostRoot != null) {
            if (itemId == R.id.nav_profile) {
                hostRoot.setBackgroundResource(R.color.ui_black);
            } else {
                hostRoot.setBackgroundResource(R.color.ui_screen_background);
            }
            hostRoot.requestLayout();
        }

        // The lookup is by tag, not by the selected item, so the video fragment is told to update
        // its player state on every tab switch, including switches away from the mall.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(TAG_MALL_FRAGMENT);
        if (currentFragment instanceof FeedFragment) {
            VideoFeedFragment videoFragment = ((FeedFragment) currentFragment)
                    .findFeedFragment();
            if (videoFragment != null) {
                videoFragment.updatePlayerState();
            }
        }
    }

    @Override
    public final void onDestroy() {
        try {
            unregisterReceiver(languageReceiver);
        } catch (Exception e) {
            // receiver 未注册时忽略
        }
        // Mode 0 is posted only when the activity is really finishing, not when it is destroyed to
        // be recreated, for example on a configuration change.
        if (this.isFinishing()) {
            MallFeedManager manager = MallFeedManager.INSTANCE;
            manager.mainHandler.post(new WebViewTask(manager, 0));
        }
        super.onDestroy();
    }
}
