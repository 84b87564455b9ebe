/*
 * Shows the mall web page in a WebView and links it to native features. onCreate either takes over
 * a WebView that MallFeedManager preloaded or sets up the layout's own, picks the start URL from
 * intent extras or the stored session, and attaches clients, the bridge and a ListenerRegistry
 * entry. Native events reach the page as posted JavaScript: auth completion, shot video delivery,
 * permission prompts and fullscreen changes. The webView field and lifecycleEpoch are shared with
 * posted tasks. onDestroy bumps the epoch, detaches and destroys the WebView and nulls the field,
 * so code that runs later checks for null.
 */
package com.raldevan.app.ui;

import app.mall.ActionRunnable;
import app.mall.FeedbackFilter;
import app.mall.FileProbe;
import app.mall.ListenerRegistry;
import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.MallWalletHelper;
import app.mall.SwitchWebViewClient;
import app.mall.WebViewRunnable;
import app.mall.WebViewTask;

import app.image.CornerTransform;

import app.ui.BackgroundTask;

import app.ui.handlers.BackPressCallback;
import app.ui.handlers.MallWebScriptTask;
import app.ui.handlers.MallWebJsTask;
import app.ui.handlers.MallWebResultCallback;
import app.ui.handlers.MallWebTask;
import app.ui.handlers.UiTask2;
import app.ui.handlers.WebChromeHandler;
import app.ui.handlers.WebViewValueCallback;

import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.util.VideoCacheHandler;
import app.util.WebFileChooser;

import app.core.AppUtils;

import app.account.SessionStore;

import app.webbridge.MallShootBridge;

import app.deeplink.DeepLinkUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;


import com.bumptech.glide.d_2;

import com.raldevan.app.R;

import app.base.BaseActivity;


import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class MallWebActivity extends BaseActivity {

    public static final int emptyCode = 0;

    /**
     * Set once consumePendingPreload has dealt with the preloaded feed, so later calls return
     * without touching MallFeedManager again.
     */
    public boolean entryHandled;
    /**
     * Made on first use by sendMallEntryScript from the current milliseconds and kept for this
     * activity, so every entry script sends the page the same value.
     */
    public String entryNonce;
    /**
     * The WebView onCreate settled on, either reused from MallFeedManager or taken from the
     * layout; onDestroy destroys it and sets it to null.
     */
    public WebView webView;
    public FrameLayout containerLayout;
    public View bottomBarView;
    /**
     * When true, onDestroy resets it and calls applyFullscreen(false) to bring back the system
     * bars, colours and free orientation.
     */
    public boolean fullscreen;
    /**
     * Requests several runtime permissions at once; onPermissionRequest launches it with only the
     * permissions still missing.
     */
    public ActivityResultLauncher pickerLauncher;
    public ActivityResultLauncher mediaLauncher;
    public ActivityResultLauncher fileLauncher;
    public String lastUrl;
    /**
     * Holds the page's camera or microphone request while the runtime permission prompt is open.
     */
    public PermissionRequest pendingPermissionRequest;
    public WebFileChooser pendingTask;
    /**
     * True from the moment deliverShootVideo accepts a video; while it is set, loadMyPage does
     * nothing. It is volatile so writes from one thread are seen by others.
     */
    public volatile boolean shootInProgress;
    /**
     * shootPlayUrl, shootVideoPath, shootCachePath and shootMode keep the last accepted shot:
     * proxy URL, raw path, playUrl (or ""), and mode.
     */
    public String shootPlayUrl;
    public String shootVideoPath;
    public String shootCachePath;
    public int shootMode;
    /**
     * Read from the intent in onCreate; when true, closeMall finishes without setting a result.
     */
    public boolean nativeSubpageEntry;
    /**
     * Captured by each BackgroundTask that postDelayedTask schedules; onDestroy increments it, so
     * the value held by earlier tasks no longer matches.
     */
    public int lifecycleEpoch;
    public int teardownCount;
    /**
     * Bound to the main looper; onDestroy removes all of its callbacks and messages.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * A null activity gives a preview URL built from two nulls. Otherwise an empty or null session
     * key falls back to the store's fallback key, e.g. session key "" with fallback "k1" builds
     * the URL from "k1" and the stored phone.
     */
    public static String buildMallUrl(MallWebActivity activity) {
        if (activity == null) {
            return MallApi.buildPreviewUrl(null, null);
        }
        SessionStore store = SessionStore.getInstance(activity);
        String sessionKey = store.getSessionKey();
        return MallApi.buildPreviewUrl(sessionKey == null || sessionKey.isEmpty() ? store.getFallbackKey() : sessionKey, store.getPhone());
    }

    public static boolean isExternalUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        String lower = url.toLowerCase();
        return !lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("about:") && !lower.startsWith("blob:") && !lower.startsWith("data:") && !lower.startsWith("file:") && !lower.startsWith("javascript:") && !lower.startsWith("raldevan-mall-local:");
    }

    /**
     * Both extras are read back by onCreate: the URL, when non-empty, takes priority over every
     * other way of choosing the start page.
     */
    public static Intent createIntent(Context context, String url, boolean nativeSubpage) {
        Intent intent = new Intent(context, MallWebActivity.class);
        intent.putExtra("mall_load_url", url);
        intent.putExtra("mall_native_subpage_entry", nativeSubpage);
        return intent;
    }

    /**
     * Returns true when an activity started or a fallback page loaded in the WebView, and false
     * for null, empty or unopenable URLs, the last after showing a toast.
     */
    public final boolean openExternalUrl(String url) {
        if (url != null && !url.isEmpty()) {
            String trimmed = url.trim();
            try {
                Intent intent;
                if (trimmed.toLowerCase().startsWith("intent:")) {
                    // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the "intent:" form,
                    // including extras such as the browser fallback URL read below.
                    intent = Intent.parseUri(trimmed, 1);
                    // Web content must not target a specific component of this app
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(trimmed));
                }
                // The BROWSABLE category limits resolution to activities that accept links opened
                // from a browser.
                intent.addCategory("android.intent.category.BROWSABLE");
                try {
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // Only when no activity can be started: a fallback URL carried by the intent
                    // is used if it is http or https, and loaded in this WebView instead.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)
                            && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                        WebView view = webView;
                        if (view != null) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                    // Rethrown so the outer catch shows the failure toast when no usable fallback
                    // exists or the WebView is gone.
                    throw e;
                }
            } catch (Exception e) {
                e.getMessage();
                String message;
                if (trimmed != null) {
                    String lower = trimmed.toLowerCase();
                    // One payment-app scheme gets its own message resource; every other failure
                    // uses the generic one.
                    if (lower.startsWith("alipays://") || lower.startsWith("alipay://")) {
                        message = getString(2131886144);
                    } else {
                        message = getString(2131886998);
                    }
                } else {
                    message = getString(2131886998);
                }
                ToastHelper.show(this, message, 0);
                return false;
            }
        }
        return false;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context previousContext = VideoCacheHandler.appContext;
        // The application context is stored rather than the activity, so this static field does
        // not keep the activity alive.
        VideoCacheHandler.appContext = getApplicationContext();
        setContentView(R.layout.activity_mall_web);
        nativeSubpageEntry = getIntent().getBooleanExtra("mall_native_subpage_entry", false);

        // All three launchers are registered during onCreate, which the activity-result API
        // requires before the activity starts. Each gets its own MallWebResultCallback index.
        fileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MallWebResultCallback(this, 0));

        mediaLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MallWebResultCallback(this, 1));

        pendingTask = new WebFileChooser(this);

        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new MallWebResultCallback(this, 2));

        containerLayout = (FrameLayout) findViewById(R.id.mall_web_root);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.enableEdgeToEdge(getWindow());
        // One colour resource serves both the status bar and the navigation bar.
        int statusBarColor = ContextCompat.getColor(this, R.color.raldevan_status_bar);
        AudioAppUtils.applyStatusBarColor(getWindow(), statusBarColor);
        AudioAppUtils.applyNavigationBarColor(getWindow(), statusBarColor);
        CornerTransform insetsListener = new CornerTransform(16);
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout, insetsListener);
        ViewCompat.requestApplyInsets(containerLayout);
        // Start URL order: the mall_load_url extra, then a non-empty session_token extra with
        // token_phone, then the guest flag giving the home URL, then the stored session key or
        // fallback key, else the home URL. Example: no URL extra, no token, not guest, empty
        // session key, fallback "k1" gives buildWebUrl("k1", phone).
        String pageUrl = getIntent().getStringExtra("mall_load_url");
        if (pageUrl == null || pageUrl.isEmpty()) {
            String token = getIntent().getStringExtra("session_token");
            String phone = getIntent().getStringExtra("token_phone");
            boolean guestEntry = getIntent().getBooleanExtra("mall_guest_entry", false);
            if (token != null && !token.isEmpty()) {
                pageUrl = MallApi.buildWebUrl(token, phone);
            } else if (guestEntry) {
                pageUrl = MallApi.buildHomeUrl();
            } else {
                SessionStore store = SessionStore.getInstance(this);
                String sessionKey = store.getSessionKey();
                if (sessionKey == null || sessionKey.isEmpty()) {
                    sessionKey = store.getFallbackKey();
                }
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    pageUrl = MallApi.buildWebUrl(sessionKey, store.getPhone());
                } else {
                    pageUrl = MallApi.buildHomeUrl();
                }
            }
        }
        ExecutorService executor = MallShootBridge.uploadExecutor;
        // Points the bridge's fallback at this activity before either WebView path runs; onDestroy
        // clears it only if it still points here.
        MallShootBridge.fallbackActivityRef = new WeakReference<>(this);
        // Take over the preloaded mall WebView when both URLs point at the mall
        MallFeedManager manager = MallFeedManager.INSTANCE;
        WebView preloaded = manager.webView;
        WebView reusableWebView = null;
        // Reuse needs a preloaded WebView still inside its container, and both the preloaded URL
        // and the chosen URL must be non-empty feed-page URLs; otherwise the layout's WebView is
        // used.
        if (preloaded != null && manager.container != null) {
            String preloadedUrl = manager.currentUrl;
            if (!TextUtils.isEmpty(preloadedUrl) && !TextUtils.isEmpty(pageUrl) && MallFeedManager.isFeedPageUrl(preloadedUrl) && MallFeedManager.isFeedPageUrl(pageUrl)) {
                WebView candidate = manager.webView;
                try {
                    // The WebView is moved from the manager's container into this layout. The
                    // layout's placeholder WebView is removed first, and adding at index 0 places
                    // the moved view beneath the other children, such as the bottom bar.
                    manager.container.removeView(candidate);
                    View placeholder = containerLayout.findViewById(R.id.mall_web_view);
                    if (placeholder != null && placeholder.getParent() instanceof ViewGroup) {
                        ((ViewGroup) placeholder.getParent()).removeView(placeholder);
                    }
                    containerLayout.addView(candidate, 0, new FrameLayout.LayoutParams(-1, -1));
                    // Resumed and timers restarted so the moved page runs in the foreground here.
                    candidate.onResume();
                    candidate.resumeTimers();
                    candidate.requestLayout();
                    // Clearing the manager's fields hands ownership to this activity. The manager
                    // no longer offers this WebView, and onDestroy here destroys it.
                    manager.webView = null;
                    manager.currentUrl = null;
                    manager.container.removeAllViews();
                    manager.container = null;
                    // Tells the page it has left preload mode and now runs inside the app shell.
                    candidate.evaluateJavascript("(function(){try{window.__higogoMallPreloadMode=0;window.__higogoAppShell=1;}catch(e){}})();", null);
                    // Stored boot feed data, if any, is injected now; the reused path below may
                    // consume or drop it again in consumePendingPreload.
                    if (!TextUtils.isEmpty(manager.feedData)) {
                        MallFeedManager.injectBootFeed(candidate, manager.feedData);
                    }
                    // Any exception during the move leaves this null, so the code below takes the
                    // layout-WebView path.
                    reusableWebView = candidate;
                } catch (Exception e) {
                }
            }
        }
        boolean reuseMallWebView = reusableWebView != null;
        if (reuseMallWebView) {
            webView = reusableWebView;
            MallShootBridge.fallbackActivityRef = new WeakReference<>(this);
        } else {
            // Only the layout WebView gets the RaldevanNative bridge here. The reused one keeps the
            // interfaces it already carries, and activityRef is repointed to this activity.
            webView = findViewById(R.id.mall_web_view);
            MallWalletHelper.configureWebView(webView);
            webView.removeJavascriptInterface("RaldevanNative");
            webView.addJavascriptInterface(new MallShootBridge(this, webView), "RaldevanNative");
        }
        // Both paths get new chrome and web clients bound to this activity, replacing whatever the
        // preloaded WebView carried.
        webView.setWebChromeClient(new WebChromeHandler(this, 1));
        webView.setWebViewClient(new SwitchWebViewClient(2, this));
        WebView registeredWebView = webView;
        CopyOnWriteArrayList webViews = ListenerRegistry.entries;
        // Entries matching this WebView are removed before a weak reference is added; onDestroy
        // runs the same filter to unregister it.
        webViews.removeIf(new FeedbackFilter(0, registeredWebView));
        webViews.add(new WeakReference(registeredWebView));
        if (reuseMallWebView) {
            // Must run before sendMallEntryScript(true): consumePendingPreload reads
            // manager.initialized, which the entry script call then resets to false.
            consumePendingPreload(webView);
            sendMallEntryScript(true);
            // Sets the pending-entry flag, fires the 'raldevan-mall-entry' event and calls the
            // page's entry hook if defined, because a reused page is not reloaded and sees no new
            // load.
            runScript("(function(){try{if(window.__raldevanPreferOwnLatest===1){try{uni.setStorageSync('mall_feed_prefer_own_latest','1');}catch(e){}}window.__raldevanMallEntryPending=1;window.dispatchEvent(new Event('raldevan-mall-entry'));if(typeof window.__raldevanOnMallEntry==='function')window.__raldevanOnMallEntry();}catch(e){}})();");
            // Three BackgroundTasks at 0, 450 and 1200 ms, each carrying the current
            // lifecycleEpoch.
            postDelayedTask(0L);
            postDelayedTask(450L);
            postDelayedTask(1200L);
            WebView webView2 = webView;
            if (webView2 != null) {
                try {
                    // Asks the page whether the bridge exposes openProfileWorksUpload; the boolean
                    // result goes to WebViewValueCallback with this WebView.
                    webView2.evaluateJavascript("(function(){try{var n=window.RaldevanNative;return !!(n&&n.openProfileWorksUpload);}catch(e){return false;}})()", new WebViewValueCallback(this, 0, webView2));
                } catch (Exception e2) {
                }
            }
        } else {
            // Fresh path: the entry script reads initialized without resetting it, the feed
            // prefetch starts, and only then does the chosen URL load.
            sendMallEntryScript(false);
            MallFeedManager.INSTANCE.prefetchFeed();
            webView.loadUrl(pageUrl);
        }
        new Thread(new MallWebTask(this, 4)).start();
        bottomBarView = findViewById(R.id.mall_web_bottom_bar);
        // getDimensionPixelSize returns pixels; the margin is applied only when the bar's params
        // are FrameLayout params.
        int marginBottomDp = getResources().getDimensionPixelSize(R.dimen.mall_web_bar_margin_bottom);
        ViewGroup.LayoutParams params = bottomBarView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            lp.bottomMargin = marginBottomDp;
            bottomBarView.setLayoutParams(lp);
        }
        AudioAppUtils.bindDraggableTouch(containerLayout, bottomBarView, new MallWebTask(this, 5));
        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(14, this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; the page itself
        // is not reloaded here.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each page hook runs only if the page defines it, so resuming an unrelated page is
        // harmless.
        if (isWebViewAlive()) {
            webView.onResume();
            webView.resumeTimers();
            runScript("(function(){try{if(typeof window.__raldevanRemeasureMallViewport==='function')window.__raldevanRemeasureMallViewport();if(typeof window.__raldevanResumeMallFeed==='function')window.__raldevanResumeMallFeed();}catch(e){}})();");
            runScript("(function(){try{if(typeof window.__raldevanCheckPayReturn==='function')window.__raldevanCheckPayReturn();}catch(e){}})();");
        }
        // A page already loaded is kept; only an empty WebView gets the home URL.
        String currentUrl = webView != null ? webView.getUrl() : null;
        // A loaded page is kept; an empty or blank one goes to loadDefaultUrl, which loads only
        // when no user JSON is stored.
        if (TextUtils.isEmpty(currentUrl) || "about:blank".equals(currentUrl)) {
            loadDefaultUrl();
        }
        if (isWebViewAlive()) {
            SessionStore store = SessionStore.getInstance(this);
            if (store.hasUserJson()) {
                // With user JSON stored, UiTask2 runs on a new thread with the session store.
                new Thread(new UiTask2(this, 7, store)).start();
            }
        }
    }

    @Override
    public final void onStop() {
        if (webView != null) {
            // Paused here and resumed in onResume.
            webView.onPause();
        }
        super.onStop();
    }

    /**
     * Does nothing unless the WebView exists and either sessionKey or serverToken is non-empty.
     * Example: sessionKey "abc", others null sends
     * {"sessionKey":"abc","mallSessionKey":"abc","SessionKey":"abc","token":"abc"}.
     */
    public final void dispatchAuthDone(String sessionKey, String serverToken, String token, String userJson, String redirect) {
        if (webView != null) {
            boolean hasSession = sessionKey != null && !sessionKey.isEmpty();
            boolean hasToken = serverToken != null && !serverToken.isEmpty();
            if (hasSession || hasToken) {
                WebView webView2 = webView;
                ExecutorService executor = MallShootBridge.uploadExecutor;
                if (webView2 != null && (!TextUtils.isEmpty(sessionKey) || !TextUtils.isEmpty(serverToken))) {
                    try {
                        JSONObject payload = new JSONObject();
                        if (!TextUtils.isEmpty(sessionKey)) {
                            payload.put("sessionKey", sessionKey);
                            payload.put("mallSessionKey", sessionKey);
                            payload.put("SessionKey", sessionKey);
                            payload.put("token", sessionKey);
                        }
                        if (serverToken != null && !serverToken.isEmpty()) {
                            payload.put("audioToken", serverToken);
                        }
                        if (token != null && !token.isEmpty()) {
                            payload.put("refreshToken", token);
                        }
                        if (userJson != null && !userJson.isEmpty()) {
                            // The userJson argument is sent under the "phone" key.
                            payload.put("phone", userJson);
                        }
                        if (redirect != null && !redirect.isEmpty()) {
                            payload.put("redirect", redirect);
                        }
                        // JSONObject serialisation escapes the values into a valid JavaScript
                        // literal. The page hook runs if defined, and the event is dispatched
                        // either way.
                        String dispatchJs = "(function(){var d=" + payload.toString() + ";if(typeof window.__raldevanMallAuthDone==='function'){window.__raldevanMallAuthDone(d);}try{window.dispatchEvent(new CustomEvent('raldevan-mall-auth-done',{detail:d}));}catch(e){}})();";
                        // Posted to the WebView's queue; a JSON failure skips the dispatch without
                        // any error.
                        webView2.post(new WebViewRunnable(webView2, dispatchJs, 11));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Checks the video, records it in the shoot fields and posts a script that writes it into page
     * storage. Rejections clear shootInProgress and go to loadMyPage, except an oversized video,
     * which shows the size toast instead.
     */
    public final void deliverShootVideo(int mode, String playUrl, String videoPath, String cachePath) {
        if (webView == null) {
            shootInProgress = false;
            loadMyPage();
            return;
        }
        // An empty videoPath falls back to playUrl; if both are empty nothing is delivered.
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = playUrl;
        }
        if (TextUtils.isEmpty(videoPath)) {
            shootInProgress = false;
            loadMyPage();
            return;
        }
        // Videos above 500 MB are rejected
        if (!TextUtils.isEmpty(playUrl)) {
            File shootFile = new File(playUrl);
            // 500 × 1024 × 1024 = 524,288,000 bytes. A 600 MB file at playUrl has 629,145,600
            // bytes and is rejected.
            if (shootFile.isFile() && shootFile.length() > 524288000L) {
                shootInProgress = false;
                showVideoTooLargeToast();
                return;
            }
            // A playUrl that is not a non-empty file is accepted only when videoPath is a content
            // URI, and then no size check is made on it.
            if ((!shootFile.isFile() || shootFile.length() <= 0L) && !videoPath.startsWith("content://")) {
                shootInProgress = false;
                loadMyPage();
                return;
            }
        } else if (videoPath.startsWith("content://")) {
            // Without playUrl, a content URI is sized through the resolver: more than 524,288,000
            // is too large, and 0 or less is rejected. Other paths without playUrl skip the size
            // checks.
            long size = FileProbe.queryLength(getContentResolver(), Uri.parse(videoPath));
            if (size > 524288000L) {
                shootInProgress = false;
                showVideoTooLargeToast();
                return;
            }
            if (size <= 0L) {
                shootInProgress = false;
                loadMyPage();
                return;
            }
        }
        // Set before resumeWebView, so a loadMyPage call from here on returns early.
        shootInProgress = true;
        resumeWebView();
        if (webView == null) {
            shootInProgress = false;
            return;
        }
        // The proxy URL comes from playUrl when present, otherwise from videoPath.
        String proxyUrl = VideoCacheHandler.toProxyUrl(videoPath);
        if (!TextUtils.isEmpty(playUrl)) {
            proxyUrl = VideoCacheHandler.toProxyUrl(playUrl);
        }
        String rawPath;
        // rawPath prefers cachePath, then playUrl, then videoPath; the page receives playUrl or ""
        // as its cache value, and cachePath or "" as its gallery value.
        if (!TextUtils.isEmpty(cachePath)) {
            rawPath = cachePath;
        } else if (!TextUtils.isEmpty(playUrl)) {
            rawPath = playUrl;
        } else {
            rawPath = videoPath;
        }
        String cachePathForJs;
        if (playUrl != null) {
            cachePathForJs = playUrl;
        } else {
            cachePathForJs = "";
        }
        if (cachePath == null) {
            cachePath = "";
        }
        // The page URL is computed now and passed to MallWebScriptTask along with the script.
        String myPageUrlForClear = buildMallUrl(this);
        shootPlayUrl = proxyUrl;
        shootVideoPath = rawPath;
        shootCachePath = cachePathForJs;
        shootMode = mode;
        try {
            // Each value passes through JSONObject.quote, so paths with quotes or backslashes
            // become valid JavaScript strings. The page overrides its play URL only when the
            // bridge returns a URL containing the marker host.
            String js = "(function(){try{uni.setStorageSync('mall_shoot_entering_preview',String(Date.now()));var raw=" + JSONObject.quote(rawPath) + ";var cache=" + JSONObject.quote(cachePathForJs) + ";var gallery=" + JSONObject.quote(cachePath) + ";var v=" + JSONObject.quote(proxyUrl) + ";var d=" + JSONObject.quote(String.valueOf(mode)) + ";" + "if(window.RaldevanNative&&typeof RaldevanNative.resolveMallShootPlayUrl==='function'){" + "try{var r=RaldevanNative.resolveMallShootPlayUrl(" + JSONObject.quote(TextUtils.isEmpty(playUrl) ? videoPath : playUrl) + ");" + "if(r&&String(r).indexOf('higogo-app.local')>=0)v=String(r);}catch(e){}}" + "try{var gp=RaldevanNative.resolveMallShootPlayUrl(" + JSONObject.quote(videoPath) + ");" + "if(gallery&&gp&&String(gp).indexOf('raldevan-app.local')>=0){uni.setStorageSync('mall_shoot_gallery_play_path',String(gp));}else{uni.removeStorageSync('mall_shoot_gallery_play_path');}}catch(e){uni.removeStorageSync('mall_shoot_gallery_play_path');}" + "uni.setStorageSync('mall_shoot_video_raw_path',raw);" + "if(cache)uni.setStorageSync('mall_shoot_cache_path',cache);else uni.removeStorageSync('mall_shoot_cache_path');" + "if(gallery)uni.setStorageSync('mall_shoot_gallery_uri',gallery);else uni.removeStorageSync('mall_shoot_gallery_uri');" + "uni.setStorageSync('mall_shoot_video_path',v);uni.removeStorageSync('mall_shoot_cover_path');uni.setStorageSync('mall_shoot_duration_sec',d);" + "if(typeof window.__raldevanNativeShootUiReset==='function'){try{window.__raldevanNativeShootUiReset();}catch(e){}}" + "return 'ok';}catch(e){console.error('shoot deliver storage',e);return 'err';}})();";
            webView.post(new MallWebScriptTask(this, js, myPageUrlForClear, 0));
            return;
        } catch (Exception e2) {
            shootInProgress = false;
            loadMyPage();
            return;
        }
    }

    /**
     * Page caches are cleared first. A native subpage finishes without a result; otherwise
     * RESULT_OK (-1) carries the mall nav item id to select.
     */
    public final void closeMall() {
        clearWebCaches();
        if (nativeSubpageEntry) {
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("mall_web_result_select_nav_id", R.id.nav_mall);
        setResult(-1, result);
        finish();
    }

    /**
     * Always empties manager.feedData and restarts the prefetch when data was present. If the
     * manager is initialized it marks the entry handled without injecting; otherwise it injects
     * and marks the entry handled only when data existed, so an empty feed leaves later calls free
     * to retry.
     */
    public final void consumePendingPreload(WebView webView) {
        if (!entryHandled && webView != null) {
            MallFeedManager manager = MallFeedManager.INSTANCE;
            if (manager.initialized.get()) {
                String cached = manager.feedData;
                manager.feedData = null;
                if (!TextUtils.isEmpty(cached)) {
                    manager.prefetchStarted.set(false);
                    manager.prefetchFeed();
                }
                entryHandled = true;
                return;
            }
            String cachedData = manager.feedData;
            manager.feedData = null;
            if (!TextUtils.isEmpty(cachedData)) {
                manager.prefetchStarted.set(false);
                manager.prefetchFeed();
            }
            if (!TextUtils.isEmpty(cachedData)) {
                entryHandled = true;
                MallFeedManager.injectBootFeed(webView, cachedData);
            }
        }
    }

    public final void sendMallEntryScript(boolean preferOwnLatest) {
        if (entryNonce == null) {
            entryNonce = String.valueOf(System.currentTimeMillis());
        }
        MallFeedManager manager = MallFeedManager.INSTANCE;
        // With preferOwnLatest, getAndSet(false) consumes the flag, so only one entry script
        // reports it; without it, the flag is read and left unchanged.
        boolean forcePreferOwnLatest = preferOwnLatest ? manager.initialized.getAndSet(false) : manager.initialized.get();
        // The script always sets the nonce, and adds the prefer-own-latest flag and storage key
        // only when the flag was set.
        runScript(AppUtils.format("(function(){try{window.__raldevanMallEntryNonce='", entryNonce, "';", forcePreferOwnLatest ? "window.__raldevanPreferOwnLatest=1;try{uni.setStorageSync('mall_feed_prefer_own_latest','1');}catch(e){}" : "", "}catch(e){}})();"));
    }

    public final void clearWebCaches() {
        if (webView != null) {
            try {
                // Page hooks run before the native clears, while the page still holds its caches
                // and functions.
                webView.evaluateJavascript("(function(){try{if(typeof window.__raldevanInvalidateMyWorksCache==='function'){window.__raldevanInvalidateMyWorksCache();}if(typeof window.__raldevanPurgeMallListCaches==='function'){window.__raldevanPurgeMallListCaches();}}catch(e){}})();", null);
            } catch (Exception e) {
            }
            if (webView != null) {
                try {
                    // true also deletes disk cache files. Each clear has its own try so a failure
                    // does not skip the rest.
                    webView.clearCache(true);
                } catch (Exception e2) {
                }
                try {
                    webView.clearHistory();
                } catch (Exception e3) {
                }
                try {
                    webView.clearFormData();
                } catch (Exception e4) {
                }
            }
            try {
                // Stops every track on video elements and on the page's stored media stream, which
                // releases the camera and microphone.
                webView.evaluateJavascript(
                        "(function(){try{document.querySelectorAll('video').forEach(function(v){if(v&&v.srcObject){v.srcObject.getTracks().forEach(function(t){try{t.stop()}catch(e){}});v.srcObject=null}});if(window.__higogoMediaStream){window.__higogoMediaStream.getTracks().forEach(function(t){try{t.stop()}catch(e){}});window.__higogoMediaStream=null}}catch(e){}})();",
                        null);
            } catch (Exception e5) {
            }
        }
    }

    public final void resumeWebView() {
        if (webView != null) {
            try {
                webView.onResume();
                webView.resumeTimers();
            } catch (Exception e) {
            }
        }
    }

    /** The page asks for the camera or microphone: granted once the app holds them, asked for first otherwise. */
    public final void onPermissionRequest(PermissionRequest request) {
        // Only video capture maps to CAMERA and audio capture to RECORD_AUDIO; other resources add
        // nothing to the missing list. A result other than 0 (PERMISSION_GRANTED) counts as
        // missing. Example: video and audio requested with only the camera granted gives missing =
        // [RECORD_AUDIO].
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? "android.permission.CAMERA"
                    : PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? "android.permission.RECORD_AUDIO" : null;
            if (permission != null && ContextCompat.checkSelfPermission(this, permission) != 0) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Grants every requested resource, including those with no mapped permission.
            request.grant(request.getResources());
            return;
        }
        pendingPermissionRequest = request;
        pickerLauncher.launch(missing.toArray(new String[0]));
    }

    public final void runScript(String script) {
        if (isWebViewAlive()) {
            // Posted to the WebView's queue through ActionRunnable; when the WebView is not alive
            // the script is silently dropped.
            webView.post(new ActionRunnable((Object) this, (Object) webView, (Object) script, 28));
        }
    }

    public final boolean isWebViewAlive() {
        // Alive means the field is non-null and the activity is neither finishing nor destroyed.
        return (webView == null || isFinishing() || isDestroyed()) ? false : true;
    }

    public final void postDelayedTask(long delayMillis) {
        if (isWebViewAlive()) {
            // Each task captures the current lifecycleEpoch and WebView at posting time, not when
            // it runs.
            webView.postDelayed(new BackgroundTask(this, this.lifecycleEpoch, webView, 5), delayMillis);
        }
    }

    public final void loadMyPage() {
        // Does nothing while a shot is being delivered. A page that is already loaded is handled
        // by the posted MallWebTask rather than a reload.
        if (!shootInProgress && webView != null) {
            String url = webView.getUrl();
            if (url != null && !url.isEmpty() && !"about:blank".equals(url)) {
                webView.post(new MallWebTask(this, 1));
                return;
            }
            resumeWebView();
            if (webView != null) {
                SessionStore store = SessionStore.getInstance(this);
                String sessionKey = store.getSessionKey();
                if (sessionKey == null || sessionKey.isEmpty()) {
                    sessionKey = store.getFallbackKey();
                }
                // Same key fallback as onCreate: session key, then fallback key, else the home
                // URL; the my-page route "#/pages/my/my" is then resolved against it.
                String homeUrl = (sessionKey == null || sessionKey.isEmpty()) ? MallApi.buildHomeUrl() : MallApi.buildWebUrl(sessionKey, store.getPhone());
                webView.loadUrl(MallApi.resolveUrl(homeUrl, "#/pages/my/my"));
            }
        }
    }

    /**
     * Reloads the home URL whenever no user JSON is stored.
     */
    public final void loadDefaultUrl() {
        if (isWebViewAlive()) {
            if (!SessionStore.getInstance(this).hasUserJson()) {
                // The bridge's refresh is posted before the home URL loads; nothing happens when
                // the WebView is not alive.
                MallShootBridge.postRefreshView(webView);
                webView.loadUrl(MallApi.buildHomeUrl());
            }
        }
    }

    public final void showVideoTooLargeToast() {
        // The native part runs on the UI thread even if the WebView is already gone.
        runOnUiThread(new MallWebTask(this, 2));
        if (webView == null) {
            return;
        }
        // The page's own hook takes priority; failing that, uni.showToast shows the quoted message
        // for 3500 ms.
        String script = "(function(){try{var m=" + JSONObject.quote("视频过大，不能超过500MB") + ";if(typeof window.__raldevanVideoTooLarge==='function'){window.__raldevanVideoTooLarge(m);return;}" + "if(typeof uni!=='undefined'&&typeof uni.showToast==='function'){" + "uni.showToast({title:m,icon:'none',duration:3500});" + "}}catch(e){}})();";
        webView.post(new MallWebJsTask(this, script, 0));
    }

    @Override
    public final void onDestroy() {
        // The epoch bump and handler purge come first, so tasks posted earlier either never run or
        // carry an epoch that no longer matches.
        lifecycleEpoch++;
        teardownCount++;
        uiHandler.removeCallbacksAndMessages(null);
        View webView2 = webView;
        if (webView2 != null) {
            webView2.removeCallbacks(null);
        }
        shootInProgress = false;
        // Cleared only if it still points here, so a newer instance's reference is left intact.
        if (MallShootBridge.fallbackActivityRef.get() == this) {
            MallShootBridge.fallbackActivityRef = new WeakReference<>(null);
        }
        WebFileChooser fileChooser = pendingTask;
        if (fileChooser != null) {
            // The pending file chooser is completed with null, so a page waiting on a file pick is
            // not left hanging.
            fileChooser.onFilesPicked(null);
        }
        if (fullscreen) {
            fullscreen = false;
            applyFullscreen(false);
        }
        // Caches are cleared while webView is still set, because the steps below destroy it and
        // null it.
        clearWebCaches();
        WebView destroyedWebView = webView;
        if (destroyedWebView != null) {
            try {
                // The WebView is unregistered, detached from its parent, destroyed and nulled. Any
                // exception is swallowed, but the field is nulled either way.
                ListenerRegistry.entries.removeIf(new FeedbackFilter(0, destroyedWebView));
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            } catch (Exception e) {
            }
            webView = null;
        }
        MallFeedManager manager = MallFeedManager.INSTANCE;
        // The manager's follow-up WebViewTask is posted on its main handler before the superclass
        // teardown.
        manager.mainHandler.post(new WebViewTask(manager, 2));
        super.onDestroy();
    }

    public final void applyFullscreen(boolean enabled) {
        // Skipped once the activity is finishing or destroyed, so window calls never reach a dead
        // window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (bottomBarView != null) {
            // 8 is View.GONE and 0 is View.VISIBLE: the bottom bar hides in fullscreen.
            bottomBarView.setVisibility(enabled ? 8 : 0);
        }
        if (containerLayout != null) {
            if (enabled) {
                containerLayout.setPadding(0, 0, 0, 0);
            } else {
                // Leaving fullscreen re-requests insets so the container's insets listener
                // restores the padding that was zeroed.
                ViewCompat.requestApplyInsets(containerLayout);
            }
        }
        DeepLinkUtils.setLightStatusBar(getWindow(), !enabled);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        if (enabled) {
            // 3 combines the status-bar and navigation-bar types; the bars can be swiped back
            // briefly while hidden.
            windowInsetsController.hide(3);
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            windowInsetsController.show(3);
        }
        if (enabled) {
            // -16777216 is opaque black (0xFF000000), used for both bars, the container and the
            // WebView.
            AudioAppUtils.applyStatusBarColor(getWindow(), -16777216);
            AudioAppUtils.applyNavigationBarColor(getWindow(), -16777216);
            if (containerLayout != null) {
                containerLayout.setBackgroundColor(-16777216);
            }
            if (webView != null) {
                webView.setBackgroundColor(-16777216);
            }
            // 6 is sensor landscape; -1 below returns orientation control to the system.
            setRequestedOrientation(6);
            return;
        }
        int systemBarColor = ContextCompat.getColor(this, R.color.raldevan_status_bar);
        AudioAppUtils.applyStatusBarColor(getWindow(), systemBarColor);
        AudioAppUtils.applyNavigationBarColor(getWindow(), systemBarColor);
        if (containerLayout != null) {
            containerLayout.setBackgroundColor(systemBarColor);
        }
        if (webView != null) {
            // -1 is opaque white for the WebView, while the container takes the status-bar colour.
            webView.setBackgroundColor(-1);
        }
        setRequestedOrientation(-1);
    }
}
