package com.raldevan.app.ui;


import app.account.SessionStore;
import app.ui.handlers.AboutClickListener;
import app.ui.handlers.AboutLinkRunnable;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.LinkSpan;
import app.util.AudioAppUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.d_2;


import java.util.Calendar;
import java.util.IllegalFormatException;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

/**
 * 关于页：展示应用版本、条款/隐私链接与版权信息。
 */
public class AboutActivity extends AppCompatActivity {

    public static final int VERSION_CODE_UNUSED = 0;

    /**
     * 页面入口：配置系统栏样式（状态栏深色图标），再装配文案与点击事件。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWindow can return null; in that case all system-bar styling is skipped, but the rest
        // of the screen is still built.
        Window window = getWindow();
        if (window != null) {
            // Passing false lets content draw behind the system bars, so the layout itself must
            // leave room for them.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            AudioAppUtils.configureSystemBars(window);
            window.addFlags(Integer.MIN_VALUE);
            AudioAppUtils.applyStatusBarColor(window, 0xFFFEF7F4);
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            // Asks for dark status-bar icons so they stay visible against the light colour applied
            // just above.
            insetsController.setAppearanceLightStatusBars(true);
        }
        setContentView(2131492892);

        ImageView ivClose = findViewById(2131296270);
        if (ivClose != null) {
            // The same listener class serves every tappable view here; the second argument picks
            // the action: 0 close, 1 terms row, 2 privacy row, 3 transfer.
            ivClose.setOnClickListener(new AboutClickListener(this, 0));
        }

        // 图标下方标题。
        TextView tvAppName = findViewById(2131296278);
        if (tvAppName != null) {
            tvAppName.setText(getString(2131886122));
        }

        // 版本号：格式化失败时退回 "V" 前缀拼接。
        TextView tvVersion = findViewById(2131296279);
        if (tvVersion != null) {
            // The version shown is this fixed literal, not a value read from the installed
            // package.
            String displayVersion = "3.0.0";
            String versionText;
            try {
                // Formatting throws IllegalFormatException when the resource's placeholders don't
                // match the argument; the catch then shows "V3.0.0" instead.
                versionText = getString(2131886110, displayVersion);
            } catch (IllegalFormatException | NullPointerException _ex) {
                versionText = "V" + displayVersion;
            }
            tvVersion.setText(versionText);
        }

        TextView txtTermsDesc = findViewById(2131296275);
        if (txtTermsDesc != null) {
            setLegalText(txtTermsDesc, 2131886116);
        }
        TextView txtPrivacyDesc = findViewById(2131296272);
        if (txtPrivacyDesc != null) {
            setLegalText(txtPrivacyDesc, 2131886111);
        }

        TextView tvCopyright = findViewById(2131296271);
        if (tvCopyright != null) {
            // The year is read once, in the default time zone, when the screen is created.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            tvCopyright.setText(getString(2131886109, year));
        }

        View termsLayout = findViewById(2131296277);
        if (termsLayout != null) {
            termsLayout.setOnClickListener(new AboutClickListener(this, 1));
        }
        View priLayout = findViewById(2131296276);
        if (priLayout != null) {
            priLayout.setOnClickListener(new AboutClickListener(this, 2));
        }

        // 仅在已登录时显示。
        TextView transferAccount = findViewById(2131296273);
        if (transferAccount != null) {
            // Visibility is decided once in onCreate, and the click listener is attached even when
            // the view is hidden.
            transferAccount.setVisibility(SessionStore.getInstance(this).hasUserJson() ? View.VISIBLE : View.GONE);
            transferAccount.setOnClickListener(new AboutClickListener(this, 3));
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(0, this));
    }

    /**
     * 静态条款：整段文案里的 {@code {{terms}}} 与 {@code {{privacy}}} 会替换为对应关键词，
     * 再把文中每处关键词标为链接。
     */
    public final void setLegalText(TextView textView, int aboutLegalFmt) {
        // Example: the template "Read {{terms}} and {{privacy}}" becomes "Read Terms and Privacy"
        // when the two keyword strings are "Terms" and "Privacy"; terms is substituted first.
        String termsNoun = getString(2131886119);
        String privacyNoun = getString(2131886118);
        String tpl = getString(aboutLegalFmt);
        String display = tpl.replace("{{terms}}", termsNoun).replace("{{privacy}}", privacyNoun);
        SpannableString ss = new SpannableString(display);
        // Spans are placed by searching the already-substituted text, so each keyword position
        // matches what is shown; tag 0 is for terms and 1 for privacy.
        setLinkSpans(ss, display, termsNoun, new AboutLinkRunnable(this, 0));
        setLinkSpans(ss, display, privacyNoun, new AboutLinkRunnable(this, 1));
        textView.setText(ss);
        // Without a link movement method, taps on the spans would not reach them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured background from flashing behind a link while it
        // is pressed.
        textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * 在 {@code plain} 中查找子串 {@code linkText} 的每一处出现，逐处设为 {@link LinkSpan}。
     */
    public static void setLinkSpans(SpannableString ss, String plain, String linkText, Runnable action) {
        // Required: indexOf with an empty string matches at every position, and end would equal
        // from, so the loop would never advance.
        if (linkText.isEmpty()) {
            return;
        }
        int from = 0;
        while (from < plain.length()) {
            // Matches do not overlap because the search resumes at the previous match's end; in
            // "ab ab", the keyword "ab" gets spans at 0–2 and 3–5.
            int idx = plain.indexOf(linkText, from);
            if (idx < 0) {
                return;
            }
            int end = idx + linkText.length();
            ss.setSpan(new LinkSpan(0, action), idx, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Every activity in this package wraps the incoming context the same way before passing it
        // to the superclass.
        super.attachBaseContext(d_2.E(newBase));
    }

}
