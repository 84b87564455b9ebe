/*
 * Displays an agreement document in a WebView. onCreate styles the system bars and reads the HTML
 * file id and title resource from the intent, finishing when the id is missing or blank. It takes
 * the language from AppPrefs or the system locale, builds a remote URL through AgreementLoader,
 * and appends a fixed version query. With a network it loads that URL; without one it loads HTML
 * from AgreementLoader, using the same URL as the base. launch writes the two private extras this
 * screen reads, and AgreementWebClient receives both the language and the final URL.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.prefs.AppPrefs;
import app.ui.handlers.AgreementWebClient;
import app.ui.handlers.BackPressCallback;
import app.util.AgreementLoader;
import app.util.AudioAppUtils;


import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.d_2;


import androidx.core.view.WindowInsetsControllerCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

/**
 * 以 WebView 展示协议 HTML：有网络时加载远程地址，否则加载本地内容。
 */
public class AgreementViewerActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_UNUSED = 0;
    public static final int ZERO_FLAG = 0;

    /** Intent extra：协议 HTML 文件名。 */
    private static final String EXTRA_HTML_FILE = "agreement_viewer_html_file";

    /** Intent extra：标题字符串资源 id。 */
    private static final String EXTRA_TITLE_RES = "agreement_viewer_title_res";

    public WebView webView;
    public boolean pageLoaded;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w != null) {
            WindowCompat.setDecorFitsSystemWindows(w, false);
            AudioAppUtils.configureSystemBars(w);
            w.addFlags(Integer.MIN_VALUE);
            AudioAppUtils.applyStatusBarColor(w, 0xFFFEF7F4);
            View decorView = w.getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(w, decorView);
            insetsController.setAppearanceLightStatusBars(true);
        }
        setContentView(2131492896);

        String htmlFileId = null;
        // This title is used when the intent has no title extra.
        int titleResId = 2131887663;
        Intent in = getIntent();
        if (in != null) {
            htmlFileId = in.getStringExtra(EXTRA_HTML_FILE);
            titleResId = in.getIntExtra(EXTRA_TITLE_RES, titleResId);
        }
        if (htmlFileId == null || htmlFileId.trim().isEmpty()) {
            finish();
            return;
        }
        // The trimmed id is what gets passed to AgreementLoader, so surrounding whitespace in the
        // extra has no effect.
        String assetName = htmlFileId.trim();

        ImageButton btnBack = findViewById(2131296379);
        TextView tvTitle = findViewById(2131296380);
        webView = findViewById(2131296382);
        if (tvTitle != null) {
            tvTitle.setText(getString(titleResId));
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new ActionClickListener(15, this));
        }

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(false);
            webSettings.setSupportZoom(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Disabling the cache and clearing it, disk files included, means each visit fetches a
            // fresh copy instead of a stored one.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // A fixed text zoom of 100 keeps the system font-size setting from rescaling the page.
            webSettings.setTextZoom(100);
            webView.setBackgroundColor(0xFFFEF7F4);
            webView.clearCache(true);

            String lang = AppPrefs.getInstance(this).getLanguage();
            // Falls back to the first system locale's language code (a zh-CN locale gives "zh"),
            // or to "en" when the locale list is empty.
            if (lang == null || lang.isEmpty()) {
                LocaleList ll = getResources().getConfiguration().getLocales();
                lang = (ll == null || ll.isEmpty()) ? "en" : ll.get(0).getLanguage();
            }
            String url = AgreementLoader.buildRemoteUrl(lang, assetName);
            // A URL without '?' gets "?v=..." appended, and one that already has a query gets
            // "&v=..."; the same final URL serves as the load target and as the offline base.
            String cacheBuster = (url.contains("?") ? "&" : "?") + "v=20261022r";
            String finalUrl = url + cacheBuster;
            webView.setWebViewClient(new AgreementWebClient(this, lang, finalUrl));
            if (AgreementLoader.isNetworkAvailable(this)) {
                webView.loadUrl(finalUrl);
            } else {
                // Offline, the HTML comes from AgreementLoader and is shown with finalUrl as its
                // base, so relative references resolve the same way they would online.
                String localHtml = AgreementLoader.loadAgreementFromSource(this, lang, finalUrl);
                webView.loadDataWithBaseURL(finalUrl, localHtml, "text/html", "utf-8", null);
            }
        }
        // Tag 2 selects this screen's back behaviour in the shared callback class.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(2, this));
    }

    /** 打开协议查看页。 */
    public static void launch(Context ctx, int titleStringResId, String htmlFileId) {
        // Both extras are written here, so screens opened through launch always get the HTML id
        // and title that onCreate expects.
        Intent in = new Intent(ctx, AgreementViewerActivity.class);
        in.putExtra(EXTRA_HTML_FILE, htmlFileId);
        in.putExtra(EXTRA_TITLE_RES, titleStringResId);
        ctx.startActivity(in);
    }

}
