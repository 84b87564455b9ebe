/*
 * Shows the agreement in a WebView with a close button and two action buttons, on a window with
 * light status icons and a transparent status bar. The header gets its padding from a
 * window-insets listener, and the version label is formatted from a string resource. The page
 * language picks the agreement file and whether it is loaded by URL or as inline HTML. The three
 * buttons share one click listener class, told apart by index 0, 1 and 2, and back presses go
 * through a BackPressCallback.
 */
package com.raldevan.app.ui;


import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import app.device.DrawableIds;
import app.mall.UiUpdateTask;
import app.ui.WebPageClient;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.PrivacyConsentClickListener;
import app.ui.handlers.PrivacyInsetsListener;
import app.util.AgreementLoader;
import app.util.AudioAppUtils;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import java.io.File;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;

/**
 * 隐私协议确认页。
 *
 * <p>在 WebView 中展示协议内容，并提供返回按钮与两个操作按钮。</p>
 */
public class PrivacyConsentActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    public WebView webView;
    public LinearLayout contentLayout;
    public LinearLayout buttonLayout;
    public TextView titleView;
    public boolean agreed;
    public boolean declined;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.Window window = getWindow();
        if (window != null) {
            app.deeplink.DeepLinkUtils.setLightStatusBar(window, false);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar colour is set only below API 35; newer releases skip the call.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                AudioAppUtils.applyStatusBarColor(window, android.graphics.Color.TRANSPARENT);
            }

            View decorView = window.getDecorView();

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);

            controller.setAppearanceLightStatusBars(false);
        }

        setContentView(R.layout.activity_privacy_consent);

        View headerLayout = findViewById(R.id.layout_header);
        ImageView logoView = findViewById(R.id.img_logo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && logoView != null) {
            // The logo task is posted to the logo view's message queue, and only on API 31 and
            // later.
            logoView.post(new UiUpdateTask(logoView, 3));
        }


        float density = getResources().getDisplayMetrics().density;


        // Converts 20 dp to pixels, rounding by adding 0.5 before truncation; at density 2.75 this
        // is 55.5, which becomes 55, and the 15 dp value becomes 41.
        int padH = (int) (20 * density + 0.5f);

        ViewCompat.setOnApplyWindowInsetsListener(headerLayout, new PrivacyInsetsListener(density, padH, (int) (15 * density + 0.5f)));
        // Asks for insets at once, so the listener applies the header padding without waiting for
        // another insets dispatch.
        androidx.core.view.ViewCompat.requestApplyInsets(headerLayout);

        contentLayout = findViewById(R.id.layout_content);
        buttonLayout = findViewById(R.id.layout_buttons);
        titleView = findViewById(R.id.tv_title);
        TextView versionText = findViewById(R.id.tv_version);
        webView = findViewById(R.id.web_agreement);
        ImageButton btnClose = findViewById(R.id.btn_back_left);

        FrameLayout secondaryButton = findViewById(R.id.btn_secondary);
        TextView secondaryText = findViewById(R.id.tv_btn_secondary);
        FrameLayout primaryButton = findViewById(R.id.btn_primary);
        TextView primaryText = findViewById(R.id.tv_btn_primary);

        if (versionText != null) {
            String versionName = "3.0.0";
            int versionCode = 73;

            String text;
            try {
                // If the format string rejects the arguments, the label falls back to plain "name
                // (code)" text.
                text = getString(R.string.privacy_consent_version, versionName, versionCode);
            } catch (java.util.IllegalFormatException | NullPointerException e) {

                text = versionName + " (" + versionCode + ")";
            }
            versionText.setText(text);
        }

        if (webView != null) {
            WebSettings settings = webView.getSettings();
            // JavaScript and DOM storage are enabled for the agreement page. Zoom is turned off
            // and text zoom is fixed at 100 percent.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setTextZoom(100);
            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            webView.setWebChromeClient(new WebChromeClient());
            String language = d_2.k(this);

            webView.setWebViewClient(new WebPageClient(this, language, 2));

            // Online, it loads the remote URL for the language's agreement file. If that URL is
            // null, it uses the file from localAgreementFile when that exists and is non-empty,
            // and otherwise the copy bundled in assets. Offline, the HTML from loadAgreement is
            // shown with the remote URL as its base, so relative links resolve against it.
            if (AgreementLoader.isNetworkAvailable(this)) {
                String agreementKey = AgreementLoader.agreementFileName(language);
                String localUrl = AgreementLoader.isNetworkAvailable(this)
                        ? AgreementLoader.remoteUrl(agreementKey)
                        : null;
                if (localUrl == null) {
                    File localFile = AgreementLoader.localAgreementFile(this, agreementKey);
                    if (localFile.exists() && localFile.isFile() && localFile.length() > 0L) {
                        localUrl = "file://" + localFile.getAbsolutePath();
                    } else {
                        localUrl = "file:///android_asset/" + "agreementdocuments/app/hanhao/" + agreementKey;
                    }
                }
                webView.loadUrl(localUrl);
            } else {
                String agreementKey = AgreementLoader.agreementFileName(language);
                String html = AgreementLoader.loadAgreement(this, agreementKey);
                webView.loadDataWithBaseURL(AgreementLoader.buildRemoteUrl(language, null), html, "text/html", "utf-8", null);
            }
        }

        if (btnClose != null) {
            btnClose.setOnClickListener(new PrivacyConsentClickListener(this, 0));
        }


        if (secondaryText != null) {

            secondaryText.setBackgroundResource(DrawableIds.privacy_gate_button_bg);

            if (secondaryText.getBackground() != null) {

                // Both button texts use the same background drawable. Level 0 here and level 1 on
                // the primary text tell the two apart for drawables that react to level.
                secondaryText.getBackground().setLevel(0);
            }
        }

        if (secondaryButton != null) {

            secondaryButton.setOnClickListener(new PrivacyConsentClickListener(this, 1));
        }

        if (primaryText != null) {

            primaryText.setBackgroundResource(DrawableIds.privacy_gate_button_bg);

            if (primaryText.getBackground() != null) {

                primaryText.getBackground().setLevel(1);
            }
        }

        if (primaryButton != null) {

            primaryButton.setOnClickListener(new PrivacyConsentClickListener(this, 2));
        }

        // The callback is tied to this activity's lifecycle, so it is removed automatically when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(18, this));
    }

}
