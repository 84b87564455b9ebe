/*
 * Hosts a WebView page whose URL is built from launch extras: a session token first, then a
 * ticket, then a guest flag. Each load is tracked by a group of flags and an attempt counter.
 * loadPage resets those flags, increments loadAttempt, shows the error panel with a status title
 * and schedules numbered AudioWebRunnable steps on mainHandler. onPageError and showError turn a
 * failed load into a blanked, hidden WebView with an error view, while startLoadingRetry reveals
 * the WebView and drops the pending timers. The WebViewCallbacks methods route permission prompts,
 * file choosing, login and OTA screens through launchers registered in onCreate, and the lifecycle
 * methods keep sInForeground current and tear the WebView down on destroy.
 */
package com.raldevan.app.ui;

import app.mall.MallWalletHelper;
import app.mall.SwitchWebViewClient;


import app.ui.WebContainer;

import app.ui.handlers.ActivityTransitions;
import app.ui.handlers.AudioWebCallback;
import app.ui.handlers.OtaResultCallback;
import app.ui.handlers.AudioWebClickListener;
import app.ui.handlers.AudioWebRunnable;
import app.ui.handlers.AudioWebTask;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.WebChromeHandler;

import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.util.WebFileChooser;

import app.device.DrawableIds;

import app.account.AppUtils;
import app.account.SessionStore;
import app.account.WebViewCallbacks;

import app.ble.OtaParams;

import app.webbridge.JsBridge;

import app.runner.ActivityCallback;

import app.api.ApiClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class AudioWebActivity extends AppCompatActivity implements WebViewCallbacks {
    /**
     * Static and volatile so code outside this instance can read it from any thread: set true in
     * onStart and false in onStop.
     */
    public static volatile boolean sInForeground = false;

    /**
     * An empty phone leaves out the token_phone extra, so onCreate reads it as null and adds no
     * phone query parameter to the page URL.
     */
    public static Intent createIntent(FragmentActivity ctx, String sessionToken, String phone) {
        Intent i = new Intent(ctx, AudioWebActivity.class);
        i.putExtra("session_token", sessionToken);
        if (!phone.isEmpty()) i.putExtra("token_phone", phone);
        return i;
    }
    public WebView                webView;
    public View                   loadingView;
    public TextView               retryTopButton;
    public TextView               errorMessageView;
    public View                   errorPanel;
    public TextView               errorTitleView;
    public TextView               errorSubtitleView;
    public View                   errorIcon;
    public View                   backButton;

    public View                   closeButton;
    public View                   retryButton;

    public View                   ordersButton;
    public View                   contactButton;
    public TextView               retryBottomButton;
    public String                 pendingTitle;

    /**
     * Handed to ApiClient.cancelAnimations whenever the error panel switches to its loading
     * layout, on terminal failures, when the WebView is revealed and on destroy.
     */
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public String                   pageUrl;
    public String                   h5Page;
    public TextView               titleView;
    public TextView               subtitleView;
    public WebFileChooser         jsBridge;
    public ActivityResultLauncher<Intent> otaLauncher;
    public ActivityResultLauncher<Intent> loginLauncher;
    public ActivityResultLauncher<String> permissionLauncher;
    public PermissionRequest      pendingPermissionRequest;
    public final Handler          mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by loadPage and startLoadingRetry; every AudioWebRunnable is built with the
     * value current at posting time, so each scheduled step is tied to one attempt.
     */
    public int loadAttempt = 0;
    public boolean loadAborted = false;
    public boolean loadFailed = false;
    /**
     * Set only by startLoadingRetry; while true, onPageError ignores every error until the next
     * loadPage clears it.
     */
    public boolean userCancelled = false;
    public boolean pendingRetry = false;
    /**
     * Read and cleared once by loadPage: when true, that load shows a different panel text and
     * starts 900 ms late instead of at once.
     */
    public boolean forceReload = false;
    public boolean loadingActive = false;

    /**
     * Applied to the root view, status bar and WebView; it also picks the status bar icon style
     * through isLightColor.
     */
    public int backgroundColor = Color.parseColor("#FFF8F5");

    /**
     * Despite the name, used as the navigation bar colour and as the background of the progress
     * view in applyThemeColors.
     */
    public int textColor = Color.parseColor("#000000");
    public int tintColor = 0xFFFFFFFF;

    /**
     * Holds the step passed to onProgress, stored before the login screen is launched so it is
     * already set when that screen's result arrives.
     */
    public int pendingLoginCode = 0;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the context returned by the helper is the one every later
        // resource lookup uses.
        super.attachBaseContext(
                com.bumptech.glide.d_2.E(newBase));
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback,
                                           WebChromeClient.FileChooserParams params) {
        // The WebFileChooser built in onCreate decides whether the chooser is handled; its boolean
        // goes straight back to the WebView.
        return jsBridge.showFileChooser(callback, params);
    }

    @Override
    public final void handleResult(WebContainer msg) {
    }

    /**
     * A null or empty resource list is denied. Requests are granted in full, including any other
     * resources they ask for, once the app holds the microphone and camera they capture from.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        String[] resources = request.getResources();
        if (resources == null || resources.length == 0) {
            request.deny();
            return;
        }

        String missing = null;
        for (String resource : resources) {
            // Only the two capture resources need a runtime permission; any other resource maps to
            // null and never blocks the grant. Example: [AUDIO_CAPTURE, VIDEO_CAPTURE] with the
            // microphone granted but not the camera stops the loop at CAMERA.
            String permission = "android.webkit.resource.AUDIO_CAPTURE".equals(resource) ? "android.permission.RECORD_AUDIO"
                    : "android.webkit.resource.VIDEO_CAPTURE".equals(resource) ? "android.permission.CAMERA" : null;
            // A result of 0 is PackageManager.PERMISSION_GRANTED; the loop breaks on the first
            // missing permission, so only one is asked for at a time.
            if (permission != null && ContextCompat.checkSelfPermission(this, permission) != 0) {
                missing = permission;
                break;
            }
        }

        if (missing == null) {
            request.grant(resources);
        } else {
            // The request is parked until the permission launcher's result reaches
            // AudioWebCallback kind 2, registered in onCreate.
            pendingPermissionRequest = request;
            permissionLauncher.launch(missing);
        }
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final void onProgress(int step) {
        // The step is stored first, then the stored phone pre-fills the login screen, whose result
        // goes to AudioWebCallback kind 1.
        pendingLoginCode = step;
        String phone = SessionStore.getInstance(this).getPhone();
        Intent intent = AudioLoginActivity.createStartIntent(this, phone);
        loginLauncher.launch(intent);
    }

    @Override
    public final void onMessage(OtaParams otaParams) {
        // The OTA screen's result goes to OtaResultCallback(9), which is built without a reference
        // to this activity.
        ActivityResultLauncher<Intent> launcher = otaLauncher;
        Intent intent = new Intent(this, AudioOtaActivity.class);
        intent.putExtra("audio_ota_params", otaParams);
        launcher.launch(intent);
    }

    @Override
    public final void handleAction(WebContainer action) {
    }

    public final void setLoadingState(boolean enabled) {
        // Both retry buttons share one text; while enabled they are also disabled and dimmed to
        // 72% opacity so a second tap cannot start another load.
        String text = getString(enabled ? 2131886354 : 2131886353);
        float alpha = enabled ? 0.72f : 1f;
        if (retryTopButton != null) {
            retryTopButton.setText(text);
            retryTopButton.setEnabled(!enabled);
            retryTopButton.setAlpha(alpha);
        }
        if (retryBottomButton != null) {
            retryBottomButton.setText(text);
            retryBottomButton.setEnabled(!enabled);
            retryBottomButton.setAlpha(alpha);
        }
    }

    public final void setWebViewVisible(boolean visible) {
        if (webView == null) return;
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showErrorPanel(String title, String subtitle, boolean loading, boolean showBackButton) {
        // The title goes to both the header and the panel's own title view; a null or empty
        // subtitle hides both subtitle views instead of showing blank text.
        if (titleView != null) {
            titleView.setText(title);
        }
        if (errorTitleView != null) {
            errorTitleView.setText(title);
        }
        if (subtitleView != null) {
            if (subtitle != null && subtitle.length() > 0) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
        if (errorSubtitleView != null) {
            if (subtitle != null && subtitle.length() > 0) {
                errorSubtitleView.setText(subtitle);
                errorSubtitleView.setVisibility(View.VISIBLE);
            } else {
                errorSubtitleView.setVisibility(View.GONE);
            }
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
        if (errorPanel != null) {
            errorPanel.setVisibility(View.VISIBLE);
            // On the orders page the panel offers only the orders button; on any other page it
            // offers retry and contact. With loading true, all three plus close are hidden and
            // only the icon shows.
            boolean ordersMode = "orders".equals(h5Page);
            // Panel buttons are only adjusted when the panel view exists; a null errorPanel leaves
            // them as they were.
            errorPanel.setBackgroundResource(DrawableIds.bg_audio_web_error_panel);
            if (retryButton != null) {
                retryButton.setVisibility(loading ? View.GONE : (ordersMode ? View.GONE : View.VISIBLE));
            }
            if (ordersButton != null) {
                ordersButton.setVisibility(loading ? View.GONE : (ordersMode ? View.VISIBLE : View.GONE));
            }
            if (contactButton != null) {
                contactButton.setVisibility(loading ? View.GONE : (ordersMode ? View.GONE : View.VISIBLE));
            }
            if (closeButton != null) {
                closeButton.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
            // The non-loading layout posts AudioWebTask kind 2 after layout, while the loading
            // layout cancels the tracked animations.
            if (!loading) {
                errorPanel.post(new AudioWebTask(this, 2));
            } else {
                ApiClient.cancelAnimations(pendingTasks);
            }
            if (errorIcon != null && (errorIcon.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) errorIcon.getLayoutParams();
                iconLp.gravity = Gravity.CENTER;
                errorIcon.setLayoutParams(iconLp);
            }
        }
        // The WebView is hidden on every call, so the panel never sits on top of a half-drawn
        // page.
        setWebViewVisible(false);
    }

    public final void showError(String message) {
        // Terminal failure: it clears the loading state, hides the error panel and shows
        // loadingView carrying the message instead.
        loadingActive = false;
        setLoadingState(false);
        ApiClient.cancelAnimations(pendingTasks);
        if (errorPanel != null) errorPanel.setVisibility(View.GONE);
        // loadFailed set here makes later onPageError calls and startLoadingRetry do nothing until
        // loadPage runs again.
        loadAborted = true;
        userCancelled = false;
        // Drops every scheduled AudioWebRunnable from the current attempt, so no watchdog or retry
        // fires after the error is shown.
        mainHandler.removeCallbacksAndMessages(null);
        loadFailed = true;
        if (webView != null) {
            try { webView.stopLoading(); } catch (Exception ignored) { }
            // Loading about:blank clears the failed page so the WebView holds nothing stale if it
            // is shown again.
            try { webView.loadUrl("about:blank"); } catch (Exception ignored) { }
            setWebViewVisible(false);
        }
        if (errorMessageView != null) errorMessageView.setText(message);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens alipay:// and alipays:// links in the Alipay app; returns true if the URL was such a link.
     */
    public static boolean tryOpenAlipayUrl(AudioWebActivity host, String rawUrl) {
        if (rawUrl == null || rawUrl.isEmpty()) return false;
        String lower = rawUrl.toLowerCase();
        if (!lower.startsWith("alipays://") && !lower.startsWith("alipay://")) return false;
        try {
            Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUrl));
            host.startActivity(alipayIntent);
        } catch (Exception ignored) {
            ToastHelper.showToast(host, host.getString(2131886144), 0);
        }
        // Returns true even when no app could open the link and only a toast was shown, so the
        // caller treats the URL as handled either way.
        return true;
    }

    public static void onPageError(AudioWebActivity host, int errorCode, String description) {
        // Errors after startLoadingRetry has revealed the page, and errors after a load has
        // already failed, are ignored; only the first error of an attempt is handled.
        if (host.userCancelled) return;
        if (!host.loadFailed) {
            host.pendingRetry = true;
            if (host.webView != null) {
                // Marked failed before blanking, because loading about:blank can itself trigger
                // callbacks that would otherwise come back here.
                host.loadFailed = true;
                host.setWebViewVisible(false);
                try {
                    host.webView.stopLoading();
                } catch (Exception ignored) {
                }
                try {
                    host.webView.loadUrl("about:blank");
                } catch (Exception ignored) {
                }
                // AudioWebTask kind 1 runs after the current callback returns, through the
                // main-thread queue.
                host.mainHandler.post(new AudioWebTask(host, 1));
            }

            // These are WebViewClient.ERROR_HOST_LOOKUP (-2), ERROR_CONNECT (-6), ERROR_IO (-7)
            // and ERROR_TIMEOUT (-8), which are treated as network failures rather than page
            // faults.
            boolean earlyFailureCode = errorCode == -2
                    || errorCode == -6
                    || errorCode == -8
                    || errorCode == -7;

            boolean obviousOfflineDescriMark = description != null
                    && (description.contains("internet_disconnected")
                    || description.contains("err_name_not_resolved")
                    || description.contains("err_connection")
                    || description.contains("err_timed_out")
                    || description.contains("err_network_changed")
                    || description.contains("err_address_unreachable"));

            // A network-style failure gets the error screen at once, with a different message
            // depending on whether a network is reported.
            if (!host.isNetworkAvailable() || earlyFailureCode || obviousOfflineDescriMark) {

                host.showError(host.getString(
                        host.isNetworkAvailable() ? 2131886337 : 2131886341));
            } else if (!host.userCancelled) {
                host.pendingRetry = true;
                // Any other error is retried once: AudioWebRunnable kind 5 runs 2.5 s later with
                // the current loadAttempt.
                host.mainHandler.postDelayed(new AudioWebRunnable(host, host.loadAttempt, 5), 2500L);
            }
        }
    }

    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // With no ConnectivityManager, or if a call throws, the check reports online, so a
            // failed check never blocks a load.
            if (cm == null) return true;
            Network net = cm.getActiveNetwork();
            if (net == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(net);
            if (caps == null) return false;
            // Only Wi-Fi, cellular and Ethernet count; any other transport, such as Bluetooth,
            // reports offline. Internet validation is not checked, so a connected Wi-Fi with no
            // internet access still counts.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true;
            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    public final void refreshSession() {
        if (webView == null) return;
        SessionStore storage = SessionStore.getInstance(this);
        // Without stored user JSON, AudioWebTask kind 4 runs on the UI thread; otherwise
        // ActivityCallback kind 8 gets the store on a new background thread. This runs on every
        // onResume.
        if (!storage.hasUserJson()) {

            runOnUiThread(new AudioWebTask(this, 4));
            return;
        }
        new Thread(new ActivityCallback(this, 8, storage)).start();
    }

    public final void loadPage() {
        // Without a WebView or URL, the loading state and the one-shot reload flag are cleared so
        // the retry buttons work again.
        if (webView == null || pageUrl == null || pageUrl.isEmpty()) {
            loadingActive = false;
            setLoadingState(false);
            forceReload = false;
            return;
        }

        boolean resetWebView = forceReload;
        forceReload = false;

        loadFailed = false;
        pendingRetry = false;
        userCancelled = false;

        if (loadingView != null) loadingView.setVisibility(View.GONE);
        setWebViewVisible(false);

        loadAborted = false;
        pendingRetry = false;
        loadFailed = false;
        // Removing all callbacks cancels the previous attempt's timers before new ones are
        // scheduled.
        mainHandler.removeCallbacksAndMessages(null);

        // Example: the first call from onCreate raises loadAttempt from 0 to 1, and every runnable
        // below carries 1.
        ++loadAttempt;
        setWebViewVisible(false);
        if (loadingView != null) loadingView.setVisibility(View.GONE);

        if (!isNetworkAvailable()) {
            // Offline: only the panel is shown and no watchdog timers are set, but the load
            // runnable below still runs.
            showErrorPanel(getString(2131886342), null, false, false);
        } else {
            int loadingTextRes = "orders".equals(h5Page) ? 2131886343 : 2131886342;
            showErrorPanel(getString(loadingTextRes), null, false, false);
            // Steps 2, 3 and 4 fire at 5 s, 12 s and 30 s after the start of this attempt.
            mainHandler.postDelayed(new AudioWebRunnable(this, loadAttempt, 2), 5000L);
            mainHandler.postDelayed(new AudioWebRunnable(this, loadAttempt, 3), 12000L);
            mainHandler.postDelayed(new AudioWebRunnable(this, loadAttempt, 4), 30000L);
        }

        // A forced reload overwrites the panel text just set, with a title and subtitle of its
        // own.
        if (resetWebView) {
            showErrorPanel(getString(2131886344), getString(2131886338), false, false);
        }

        int attempt = loadAttempt;
        AudioWebRunnable loadRunnable = new AudioWebRunnable(this, attempt, 1);
        // A forced reload waits 900 ms before loading; a normal load runs AudioWebRunnable kind 1
        // synchronously, inside this call.
        if (resetWebView) {
            mainHandler.postDelayed(loadRunnable, 900L);
        } else {
            loadRunnable.run();
        }
    }

    public static boolean isBlankUrl(String url) {
        // Null is not treated as blank, while an empty or all-whitespace string is; about:blank
        // with any fragment also matches, in any letter case.
        if (url == null) return false;
        String trimmed = url.trim().toLowerCase();
        return trimmed.isEmpty()
                || "about:blank".equals(trimmed)
                || trimmed.startsWith("about:blank#");
    }

    public static boolean isLightColor(int color) {
        // Weighted luma on a 0 to 1 scale. Example: the default #FFF8F5 gives (76.2 + 145.6 +
        // 27.9) / 255 ≈ 0.98, which is light, so the status bar gets dark icons; #000000 gives 0,
        // so the navigation bar gets light icons.
        double luminance = (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255.0;
        return luminance >= 0.72;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492899);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityTransitions.resetTransition(this);
        } else {
            overridePendingTransition(0, 0);
        }

        // registerForActivityResult must run before the activity reaches STARTED, which is why all
        // three launchers are set up here.
        otaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new OtaResultCallback(9));
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AudioWebCallback(this, 1));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AudioWebCallback(this, 2));
        jsBridge = new WebFileChooser(this);

        FrameLayout root = findViewById(2131296479);

        // Edge-to-edge drawing: the root view's insets listener, AudioWebCallback kind 0, has to
        // pad the content itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyWindowWorkaround(getWindow());
        root.setBackgroundColor(backgroundColor);
        AudioAppUtils.applyStatusBarColor(getWindow(), backgroundColor);
        AudioAppUtils.applyNavigationBarColor(getWindow(), textColor);
        Window window = getWindow();
        View decor = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decor);
        insetsController.setAppearanceLightStatusBars(isLightColor(backgroundColor));
        insetsController.setAppearanceLightNavigationBars(isLightColor(textColor));
        AudioWebCallback insetsListener = new AudioWebCallback(this, 0);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        ViewCompat.requestApplyInsets(root);

        String token = getIntent().getStringExtra("session_token");
        String phone = getIntent().getStringExtra("token_phone");
        String ticket = getIntent().getStringExtra("ticket");

        boolean guestEntry = getIntent().getBooleanExtra("guest_entry", false);
        h5Page = getIntent().getStringExtra("h5_page");

        // URL priority: a non-empty session token wins, then a ticket, then the guest flag. Only
        // the token URL carries the phone and page parameters.
        if (token != null && !token.isEmpty()) {
            Uri.Builder builder = Uri.parse(app.net.UrlConnections.resolve("https://audioai.example/mobile/")).buildUpon()
                    .appendQueryParameter("raldevan", "1")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("step", String.valueOf(0))
                    .appendQueryParameter("lang", com.bumptech.glide.d_2.k(null))
                    .appendQueryParameter("_wv", "202610081700");
            if (phone != null && !phone.trim().isEmpty()) {
                builder.appendQueryParameter("phone", phone.trim());
            }
            if (h5Page != null && !h5Page.trim().isEmpty()) {
                builder.appendQueryParameter("page", h5Page.trim());
            }
            pageUrl = builder.build().toString();
        } else if (ticket != null && !ticket.isEmpty()) {
            pageUrl = Uri.parse(app.net.UrlConnections.resolve("https://audioai.example/mobile/")).buildUpon()
                    .appendQueryParameter("raldevan", "1")
                    .appendQueryParameter("ticket", ticket)
                    .appendQueryParameter("step", String.valueOf(0))
                    .appendQueryParameter("lang", com.bumptech.glide.d_2.k(null))
                    .appendQueryParameter("_wv", "202610081700")
                    .build().toString();
        } else if (guestEntry) {
            pageUrl = Uri.parse(app.net.UrlConnections.resolve("https://audioai.example/mobile/")).buildUpon()
                    .appendQueryParameter("raldevan", "1")
                    .appendQueryParameter("step", String.valueOf(0))
                    .appendQueryParameter("lang", com.bumptech.glide.d_2.k(null))
                    .appendQueryParameter("_wv", "202610081700")
                    .build().toString();
        } else {
            ToastHelper.showToast(this, getString(2131886241), 0);
            finish();
            return;
        }
        int toolbarHeightDp;
        if (getIntent() != null) {
            toolbarHeightDp =
                    getIntent().getIntExtra("tab_bar_height_dp", 0);
        } else {
            toolbarHeightDp = 0;

        }
        // A bar height outside 40 to 80 dp is replaced by AppUtils.getBarHeightDp. If that result
        // is also out of range, 56 is used. Example: a missing extra gives 0, the helper returns
        // 100, and 56 is sent.
        if (toolbarHeightDp < 40 || toolbarHeightDp > 80) {
            toolbarHeightDp = AppUtils.getBarHeightDp(this);
        }
        if (pageUrl != null && !pageUrl.trim().isEmpty()) {
            if (toolbarHeightDp < 40 || toolbarHeightDp > 80) {
                toolbarHeightDp = 56;
            }
            Uri pageUri = Uri.parse(pageUrl.trim());
            // An existing tabBarHeight parameter is kept as is, so the value is never added twice.
            if (pageUri.getQueryParameter("tabBarHeight") != null) {
                pageUrl = pageUri.toString();
            } else {
                pageUrl = pageUri.buildUpon()
                        .appendQueryParameter("tabBarHeight", String.valueOf(toolbarHeightDp))
                        .build().toString();
            }
        }

        webView        = findViewById(2131296487);
        webView.setBackgroundColor(0xFFF5F6F8);

        loadingView    = findViewById(2131296469);

        errorMessageView = findViewById(2131296470);
        retryTopButton = findViewById(2131296478);
        if (retryTopButton != null) {
            retryTopButton.setOnClickListener(new AudioWebClickListener(this, 3));
        }
        TextView dismissButton = findViewById(2131296467);
        if (dismissButton != null) {
            dismissButton.setOnClickListener(new AudioWebClickListener(this, 4));
        }
        errorPanel     = findViewById(2131296475);
        titleView      = findViewById(2131296477);
        subtitleView   = findViewById(2131296474);
        errorIcon      = findViewById(2131296472);
        backButton     = findViewById(2131296488);
        retryButton    = findViewById(2131296480);
        ordersButton   = findViewById(2131296481);
        contactButton  = findViewById(2131296486);
        closeButton    = findViewById(2131296483);
        errorTitleView = findViewById(2131296485);
        errorSubtitleView = findViewById(2131296484);
        retryBottomButton = findViewById(2131296476);
        TextView customerServiceButton = findViewById(2131296473);
        if (backButton != null) backButton.setOnClickListener(new AudioWebClickListener(this, 0));
        if (retryBottomButton != null) {
            retryBottomButton.setOnClickListener(new AudioWebClickListener(this, 1));
        }
        if (customerServiceButton != null) {
            customerServiceButton.setOnClickListener(new AudioWebClickListener(this, 2));
        }

        // The WebView is configured, bridged as "AudioNative" and given its clients before
        // loadPage, so errors during the first load reach onPageError.
        MallWalletHelper.configureWebView(webView);
        webView.addJavascriptInterface(new JsBridge(this, webView), "AudioNative");
        webView.setWebChromeClient(new WebChromeHandler(this, 0));
        webView.setWebViewClient(new SwitchWebViewClient(1, this));
        setWebViewVisible(false);

        // Every view field is bound above, so loadPage and showErrorPanel find them on the first
        // load.
        loadPage();

        View dragHandleView = findViewById(2131296471);
        // The orders page hides the drag handle; other pages make the root draggable through it,
        // with AudioWebTask kind 0 as the callback.
        if ("orders".equals(h5Page)) {
            if (dragHandleView != null) {
                dragHandleView.setVisibility(View.GONE);
            }
        } else {
            AudioAppUtils.bindDraggableTouch(root, dragHandleView, new AudioWebTask(this, 0));
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(4, this));
    }

    public final void startLoadingRetry() {
        // No effect after a failure or while a retry is pending; otherwise the WebView is revealed
        // and this attempt's timers are dropped.
        if (loadFailed) return;
        if (pendingRetry) return;
        loadAborted = true;
        // userCancelled makes onPageError ignore any later error of this load.
        userCancelled = true;
        pendingRetry = false;
        // Raising loadAttempt puts every runnable already built for this attempt behind the
        // current count.
        ++loadAttempt;
        mainHandler.removeCallbacksAndMessages(null);
        ApiClient.cancelAnimations(pendingTasks);
        if (errorPanel != null) errorPanel.setVisibility(View.GONE);
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        setWebViewVisible(true);
    }

    public final void closeWithResult() {
        if (webView != null) {
            try {
                // Each clearing step is wrapped on its own, so one failure does not skip the rest
                // or stop the activity from finishing.
                webView.clearCache(true);
            } catch (Exception ignored) {
            }
            try {
                webView.clearHistory();
            } catch (Exception ignored) {
            }
            try {
                webView.clearFormData();
            } catch (Exception ignored) {
            }
            try {
                // Stop media tracks the page still holds.
                webView.evaluateJavascript("(function(){try{document.querySelectorAll('video').forEach(function(v){if(v&&v.srcObject){v.srcObject.getTracks().forEach(function(t){try{t.stop()}catch(e){}});v.srcObject=null}});if(window.__higogoMediaStream){window.__higogoMediaStream.getTracks().forEach(function(t){try{t.stop()}catch(e){}});window.__higogoMediaStream=null}}catch(e){}})();", null);
            } catch (Exception ignored) {
            }
        }
        Intent current = getIntent();
        // With return_to_caller, the result is RESULT_OK with no data; otherwise the result
        // carries mall_web_result_select_nav_id.
        if (current != null && current.getBooleanExtra("return_to_caller", false)) {
            setResult(Activity.RESULT_OK);
            // On API 34 and above the close animation goes through ActivityTransitions before
            // finish; older versions finish and then call overridePendingTransition(0, 0) to
            // suppress it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityTransitions.finishTransition(this);
                finish();
                return;
            }
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        Intent result = new Intent();
        result.putExtra("mall_web_result_select_nav_id", 2131297319);
        setResult(Activity.RESULT_OK, result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityTransitions.finishTransition(this);
            finish();
            return;
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every JsBridge is notified, AudioWebTask kind 5 is posted to run after the WebView's
        // next layout pass, and the session is refreshed.
        JsBridge.dispatchSyncToAll();
        if (webView != null) {
            webView.post(new AudioWebTask(this, 5));
        }
        refreshSession();
    }

    @Override
    public final void onStart() {
        sInForeground = true;
        super.onStart();
    }

    @Override
    public final void onStop() {
        sInForeground = false;
        JsBridge.dispatchResetToAll();
        super.onStop();
    }

    @Override
    public final void onPause() {
        // Runs on both pause and stop, so an activity going to the background notifies every
        // JsBridge twice.
        JsBridge.dispatchResetToAll();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        ApiClient.cancelAnimations(pendingTasks);
        // Removing all callbacks keeps delayed load steps from running against a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null);
        // onFilesPicked(null) is called on the chooser before the WebView goes away.
        if (jsBridge != null)
            jsBridge.onFilesPicked(null);
        if (webView != null) {
            try { webView.clearCache(true); } catch (Exception ignored) {}
            try { webView.clearHistory(); } catch (Exception ignored) {}
            try { webView.clearFormData(); } catch (Exception ignored) {}
            try {
                // Stop media tracks the page still holds.
                webView.evaluateJavascript(
                        "(function(){try{document.querySelectorAll('video').forEach(function(v){"
                                + "if(v&&v.srcObject){v.srcObject.getTracks().forEach(function(t){try{t.stop()}catch(e){}});v.srcObject=null}"
                                + "});"
                                + "if(window.__raldevanMediaStream){window.__raldevanMediaStream.getTracks().forEach(function(t){try{t.stop()}catch(e){}});"
                                + "window.__raldevanMediaStream=null}"
                                + "}catch(e){}})();", null);
            } catch (Exception ignored) {}
        }
        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy(), as WebView requires.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
            } catch (Exception ignored) {}
            // Nulling the field makes later calls such as setWebViewVisible, loadPage and
            // refreshSession return early.
            webView = null;
        }
        super.onDestroy();
    }

    public final void applyThemeColors(String bgHex, String accentHex) {
        // A null or blank value keeps the current colour, and an unparsable one falls back to it
        // through parseColorOr.
        if (bgHex != null && !bgHex.trim().isEmpty()) {
            backgroundColor = parseColorOr(backgroundColor, bgHex);
        }
        if (accentHex != null && !accentHex.trim().isEmpty()) {
            textColor = parseColorOr(textColor, accentHex);
        }
        FrameLayout root = findViewById(2131296479);
        if (root != null) root.setBackgroundColor(backgroundColor);
        // The progress view takes the second colour, the one the navigation bar also uses.
        View progress = findViewById(2131296466);
        if (progress != null) progress.setBackgroundColor(textColor);
        if (webView != null) webView.setBackgroundColor(backgroundColor);
        AudioAppUtils.applyStatusBarColor(getWindow(), backgroundColor);
        AudioAppUtils.applyNavigationBarColor(getWindow(), textColor);
        Window window = getWindow();
        View decor = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decor);
        insetsController.setAppearanceLightStatusBars(isLightColor(backgroundColor));
        insetsController.setAppearanceLightNavigationBars(isLightColor(textColor));
    }


    public static int parseColorOr(int fallback, String hex) {
        if (hex == null) {
            return fallback;
        }
        String value = hex.trim();
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            // A missing # is added. Colour names are not supported: "red" becomes "#red", is
            // expanded to "#rreedd", fails to parse and returns the fallback.
            String normalized = value.startsWith("#") ? value : "#" + value;
            // Three-digit shorthand is expanded: "f80" becomes "#f80" (length 4) and then
            // "#ff8800". Other lengths go to Color.parseColor unchanged, and anything it rejects
            // returns the fallback.
            if (normalized.length() == 4) {
                normalized = "#"
                        + normalized.charAt(1) + normalized.charAt(1)
                        + normalized.charAt(2) + normalized.charAt(2)
                        + normalized.charAt(3) + normalized.charAt(3);
            }
            return Color.parseColor(normalized);
        } catch (Exception ignored) {
            return fallback;
        }
    }

}
