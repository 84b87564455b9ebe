/*
 * Static helpers for the mall wallet and its web pages. The three wallet calls share one path:
 * reject an empty session key, post a JSON body to a wallet endpoint through MallApi.postApi,
 * treat any code other than zero as a failure carrying the server message or a fixed fallback, and
 * return the data object. The other helpers format numbers for display, configure a WebView for
 * the mall pages, and mute media in a page being preloaded.
 */
package app.mall;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MallWalletHelper {
    /**
     * Set to true by FeedDraftUploader.start; volatile so other threads see the change.
     */
    public static volatile boolean uploadActive = false;

    public static ApiResult syncRechargeStatus(String sessionKey, String rechargeNo, String alipayOutTradeNo) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            return ApiResult.failureOrFallback("无商城 SessionKey");
        }
        try {
            JSONObject body = new JSONObject();
            // A null rechargeNo throws here and is returned as a failure by the catch below.
            body.put("rechargeNo", rechargeNo.trim());
            if (alipayOutTradeNo != null && !alipayOutTradeNo.trim().isEmpty()) {
                body.put("alipayOutTradeNo", alipayOutTradeNo.trim());
            }
            JSONObject response = MallApi.postApi("/mall/mini/wallet/recharge/alipay/sync-status", sessionKey, body);
            if (!MallApi.isCodeZero(response)) {
                return ApiResult.failureOrFallback(MallApi.extractErrorMessage("查单失败", response));
            }
            Object data = response != null ? response.opt("data") : null;
            if (data instanceof JSONObject) {
                return ApiResult.successWithJson((JSONObject) data);
            }
            // A success without a data object still carries an empty JSONObject rather than no
            // JSON.
            return ApiResult.successWithJson(new JSONObject());
        } catch (Exception ex) {
            return ApiResult.failureOrFallback(ex.getMessage());
        }
    }

    public static void configureWebView(WebView webView) {
        // -1 is opaque white (0xFFFFFFFF) as an ARGB colour.
        webView.setBackgroundColor(-1);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // -1 is LOAD_DEFAULT: the normal HTTP cache rules apply.
        settings.setCacheMode(-1);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings settings2 = webView.getSettings();
        try {
            // The app suffix is appended to the system user agent; a null or blank default falls
            // back to a generic Android string, and any exception sets that fallback string with
            // the suffix.
            String defaultUa = WebSettings.getDefaultUserAgent(webView.getContext());
            if (defaultUa == null) defaultUa = "";
            String ua = defaultUa.trim();
            if (ua.isEmpty()) ua = "Mozilla/5.0 (Linux; Android)";
            settings2.setUserAgentString(ua.concat(" AcmeApp"));
        } catch (Exception ignored) {
            settings2.setUserAgentString("Mozilla/5.0 (Linux; Android) AcmeApp");
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // Applied only on API 29 and above, and its failures are ignored: pages keep
                // their own colours in dark mode.
                settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            } catch (Exception ignored) {}
        }
        // HTTPS pages may not load HTTP resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static JsonResult loadLedgerPage(String sessionKey, int pageNum, int pageSize, String bizType, String direction, String yearMonth) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            return JsonResult.failedRequest("无商城 SessionKey");
        }
        try {
            JSONObject body = new JSONObject();
            body.put("pageNum", pageNum);
            body.put("pageSize", pageSize);
            // The currency is fixed; bizType, direction and yearMonth are sent trimmed and only
            // when non-blank.
            body.put("currency", "GRAIN");
            if (bizType != null && !bizType.trim().isEmpty()) {
                body.put("bizType", bizType.trim());
            }
            if (direction != null && !direction.trim().isEmpty()) {
                body.put("direction", direction.trim());
            }
            if (yearMonth != null && !yearMonth.trim().isEmpty()) {
                body.put("yearMonth", yearMonth.trim());
            }
            JSONObject response = MallApi.postApi("/mall/mini/wallet/ledger/list", sessionKey, body);
            if (!MallApi.isCodeZero(response)) {
                return JsonResult.failedRequest(MallApi.extractErrorMessage("加载明细失败", response));
            }
            Object data = response != null ? response.opt("data") : null;
            if (!(data instanceof JSONObject)) {
                // A success with no data object yields total 0 and an empty list.
                return new JsonResult(true, 0L, new JSONArray(), null);
            }
            JSONObject object = (JSONObject) data;
            JSONArray list = object.optJSONArray("list");
            if (list == null) list = new JSONArray();
            // When total is absent the page length is used, e.g. 20 returned rows and no total
            // give 20.
            long total = object.optLong("total", list.length());
            return new JsonResult(true, total, list, null);
        } catch (Exception ex) {
            return JsonResult.failedRequest(ex.getMessage());
        }
    }

    public static ApiResult loadBalance(String sessionKey) {
        if (sessionKey == null || sessionKey.isEmpty()) {
            return ApiResult.failureOrFallback("无商城 SessionKey");
        }
        // This method catches nothing itself, and a missing data object is reported as a failure,
        // not as an empty success.
        JSONObject response = MallApi.postApi("/mall/mini/wallet/get", sessionKey, new JSONObject());
        if (!MallApi.isCodeZero(response)) {
            return ApiResult.failureOrFallback(MallApi.extractErrorMessage("加载余额失败", response));
        }
        Object data = response != null ? response.opt("data") : null;
        if (data instanceof JSONObject) {
            return ApiResult.successWithJson((JSONObject) data);
        }
        return ApiResult.failureOrFallback("余额数据为空");
    }

    public static String formatInteger(Object value) {
        try {
            // Numbers are truncated to long (12.9 becomes 12); anything else is parsed from its
            // string form, and null or unparsable input yields "0".
            long number = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
            // Chinese locale grouping: 1234567 becomes "1,234,567".
            return NumberFormat.getIntegerInstance(Locale.CHINA).format(number);
        } catch (Exception ignored) {
            return "0";
        }
    }

    public static String formatDecimal(Object value) {
        try {
            double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.CHINA);
            // Exactly two decimals: 1234.5 becomes "1,234.50"; unparsable input, null included,
            // yields "0.00".
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
            return numberFormat.format(number);
        } catch (Exception ignored) {
            return "0.00";
        }
    }

    public static void enablePreloadMode(WebView webView) {
        try {
            // The script sets a preload flag on window, mutes and pauses every video and audio
            // element, and calls the page's pauseAllAudiblePlayback if it is defined; errors are
            // swallowed both in the script and in Java.
            webView.evaluateJavascript("(function(){try{window.__acmeMallPreloadMode=1;document.querySelectorAll('video,audio').forEach(function(m){try{m.muted=true;m.defaultMuted=true;m.volume=0;m.pause();}catch(e){}});if(typeof pauseAllAudiblePlayback==='function'){pauseAllAudiblePlayback('mall-preload');}}catch(e){}})();", null);
        } catch (Exception ignored) {}
    }
}
