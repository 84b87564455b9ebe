/*
 * Runnable that performs one WebView bridge action for MallWebActivity; the action code picks the
 * branch and payload carries a script, page reply, URL or JSON. Branches run JavaScript, handle
 * back navigation, load a URL with a delayed follow-up, start the login screen, open an external
 * link, start the native recorder, or feed a finished recording back into the page. Recording
 * spans two branches: action 5 pauses and blanks the WebView before launching MallShootActivity,
 * and the default branch later writes the result into the page's storage and navigates to the
 * preview.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import app.account.SessionStore;
import app.mall.MallFeedManager;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MallWebActivity;

import org.json.JSONObject;

public final class MallWebJsTask implements Runnable {

    /**
     * Selects the branch in run(): 0 to 5 pick specific actions, and any other value picks the
     * recording-result branch.
     */
    public final int action;

    public final MallWebActivity activity;

    public final String payload;

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                this.activity.webView.evaluateJavascript(this.payload, null);
                return;
            case 1: {
                MallWebActivity mallWebActivity = this.activity;
                // The reply is ignored once the WebView is no longer alive, so a late reply cannot
                // navigate a closed page.
                if (mallWebActivity.isWebViewAlive()) {
                    String result = this.payload;
                    // The page reports that it handled the back press itself.
                    if (result != null) {
                        String trimmed = result.trim();
                        // evaluateJavascript delivers string results JSON-encoded, so both a bare
                        // 1 and a quoted "1" count as handled.
                        if ("1".equals(trimmed) || "\"1\"".equals(trimmed) || "true".equals(trimmed)) {
                            return;
                        }
                    }
                    // nativeSubpageEntry skips the WebView history and always closes the page.
                    if (mallWebActivity.nativeSubpageEntry) {
                        mallWebActivity.closeMall();
                    } else if (mallWebActivity.webView.canGoBack()) {
                        mallWebActivity.webView.goBack();
                    } else {
                        mallWebActivity.closeMall();
                    }
                }
                return;
            }
            case 2: {
                MallWebActivity mallWebActivity = this.activity;
                String url = this.payload;
                if (!mallWebActivity.isWebViewAlive()) {
                    // If the WebView is gone, the shoot flag is just cleared and nothing is
                    // loaded.
                    mallWebActivity.shootInProgress = false;
                } else {
                    // Resumes first because the recording branch pauses the WebView and its timers
                    // before leaving.
                    mallWebActivity.resumeWebView();
                    mallWebActivity.webView.loadUrl(url);
                    // The current lifecycleEpoch is captured and handed, with kind 2, to the task
                    // that runs 25 s later.
                    int loadToken = mallWebActivity.lifecycleEpoch;
                    mallWebActivity.uiHandler.postDelayed(new MallWebDelayedTask(mallWebActivity, loadToken, 2), 25000L);
                }
                return;
            }
            case 3: {
                MallWebActivity mallWebActivity = this.activity;
                String callback = this.payload;
                // A null callback is stored as an empty string, so lastUrl is never set to
                // null here.
                mallWebActivity.lastUrl = callback != null ? callback : "";
                // Starts the login screen with the phone number stored in the session; its result
                // comes back through fileLauncher.
                Intent intent = AudioLoginActivity.createStartIntent(mallWebActivity, SessionStore.getInstance(mallWebActivity).getPhone());
                mallWebActivity.fileLauncher.launch(intent);
                return;
            }
            case 4: {
                String text = this.payload.trim();
                MallWebActivity mallWebActivity = this.activity;
                // Blank or whitespace-only text is ignored; anything else goes to openExternalUrl.
                if (text == null || text.isEmpty()) {
                    return;
                }
                mallWebActivity.openExternalUrl(text.trim());
                return;
            }
            case 5: {
                MallWebActivity mallWebActivity = this.activity;
                String options = this.payload;
                // Defaults are a 15 s limit and the 9:16 ratio; malformed JSON keeps them, and
                // only the exact ratio "3:4" sets useRatio34.
                int maxDurationSec = 15;
                boolean useRatio34 = false;
                if (!TextUtils.isEmpty(options)) {
                    try {
                        JSONObject object = new JSONObject(options);
                        maxDurationSec = object.optInt("maxDurationSec", 15);
                        useRatio34 = "3:4".equals(object.optString("ratio", "9:16"));
                    } catch (Exception ignored) {
                    }
                }
                Intent intent = new Intent(mallWebActivity, MallShootActivity.class);
                intent.putExtra("max_duration_sec", maxDurationSec);
                intent.putExtra("use_ratio_34", useRatio34);
                WebView webView = mallWebActivity.webView;
                if (webView != null) {
                    // Release camera/microphone streams held by the page before the native recorder opens.
                    webView.evaluateJavascript("(function(){try{document.querySelectorAll('video').forEach(function(v){if(v&&v.srcObject){v.srcObject.getTracks().forEach(function(t){try{t.stop()}catch(e){}});v.srcObject=null}});if(window.__higogoMediaStream){window.__higogoMediaStream.getTracks().forEach(function(t){try{t.stop()}catch(e){}});window.__higogoMediaStream=null}}catch(e){}})();",
                            null);
                    // Pausing, stopping timers and loading about:blank stop the page from running
                    // while the recorder is open; branch 2 later resumes it and loads a URL again.
                    mallWebActivity.webView.onPause();
                    mallWebActivity.webView.pauseTimers();
                    mallWebActivity.webView.loadUrl("about:blank");
                }
                // The feed manager is released before the recorder activity is launched, whose
                // result comes back through mediaLauncher.
                MallFeedManager.INSTANCE.releaseOnMainThread();
                mallWebActivity.mediaLauncher.launch(intent);
                return;
            }
            // Handles the recorder's result, a JSON object whose nativePlay entry must be
            // non-empty for anything to happen; a missing or malformed object leaves it empty and
            // the branch does nothing.
            default: {
                MallWebActivity mallWebActivity = this.activity;
                String result = this.payload;
                if (mallWebActivity.webView != null) {
                    String nativePlay = "";
                    String cachePath = "";
                    String coverPath = "";
                    String durationSec = "0";
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            nativePlay = object.optString("nativePlay", "");
                            cachePath = object.optString("cachePath", "");
                            // An empty cachePath falls back to rawVideoPath; the chosen value is
                            // stored as both shootCachePath and shootVideoPath.
                            if (TextUtils.isEmpty(cachePath)) {
                                cachePath = object.optString("rawVideoPath", "");
                            }
                            coverPath = object.optString("coverPath", "");
                            durationSec = object.optString("durationSec", "0");
                        } catch (Exception ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(nativePlay)) {
                        mallWebActivity.shootInProgress = true;
                        mallWebActivity.shootPlayUrl = nativePlay;
                        mallWebActivity.shootCachePath = cachePath;
                        mallWebActivity.shootVideoPath = cachePath;
                        try {
                            // durationSec is a string: "15" gives shootMode 15, while "12.5" or
                            // text fails parseInt and gives 0.
                            mallWebActivity.shootMode = Integer.parseInt(durationSec);
                        } catch (Exception e) {
                            mallWebActivity.shootMode = 0;
                        }
                        String reloadUrl = MallWebActivity.buildMallUrl(mallWebActivity);
                        try {
                            // Stores the recorded clip in the page's storage and navigates to the preview page.
                            String script = "(function(){try{uni.setStorageSync('mall_shoot_entering_preview',String(Date.now()));var v="
                                    + JSONObject.quote(nativePlay) + ";var cache=" + JSONObject.quote(cachePath) + ";var cover="
                                    + JSONObject.quote(coverPath) + ";var d=" + JSONObject.quote(durationSec)
                                    + ";uni.setStorageSync('mall_shoot_video_path',v);if(cache){uni.setStorageSync('mall_shoot_video_raw_path',cache);uni.setStorageSync('mall_shoot_cache_path',cache);}else{uni.removeStorageSync('mall_shoot_video_raw_path');uni.removeStorageSync('mall_shoot_cache_path');}uni.removeStorageSync('mall_shoot_gallery_uri');uni.removeStorageSync('mall_shoot_gallery_play_path');if(cover)uni.setStorageSync('mall_shoot_cover_path',cover);else uni.removeStorageSync('mall_shoot_cover_path');if(d)uni.setStorageSync('mall_shoot_duration_sec',d);else uni.removeStorageSync('mall_shoot_duration_sec');if(typeof window.__raldevanNativeShootUiReset==='function'){try{window.__raldevanNativeShootUiReset();}catch(e){}}var navUrl='/pages/video/preview?fromShoot=1&_t='+Date.now();var navHash='#/pages/video/preview?fromShoot=1&_t='+Date.now();try{if(typeof uni!=='undefined'&&uni.navigateTo){uni.navigateTo({url:navUrl});return 'nav';}}catch(e){}try{window.location.hash=navHash;return 'hash';}catch(e){}return 'reload';}catch(e){console.error('h5 shoot preview storage',e);return 'err';}})();";
                            // The values went in through JSONObject.quote, which makes each one a
                            // quoted, escaped JavaScript string literal; the script is posted to
                            // the WebView's thread together with reloadUrl and kind 1.
                            mallWebActivity.webView.post(new MallWebScriptTask(mallWebActivity, script, reloadUrl, 1));
                        } catch (Exception e) {
                            // If building or posting fails, shootInProgress is cleared so the flow
                            // is not left marked as running.
                            mallWebActivity.shootInProgress = false;
                        }
                    }
                }
                return;
            }
        }
    }

    public MallWebJsTask(MallWebActivity activity, String value, int taskKind) {
        this.action = taskKind;
        this.activity = activity;
        this.payload = value;
    }

    /**
     * Always builds the login action 3; the third argument is not stored.
     */
    public MallWebJsTask(MallWebActivity activity, String value, String onSessionReady) {
        this.action = 3;
        this.activity = activity;
        this.payload = value;
    }
}
