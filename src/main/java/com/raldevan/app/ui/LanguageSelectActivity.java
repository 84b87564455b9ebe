/*
 * Shows a one-time screen with three language options, or skips it at once when
 * d_2.isLanguagePromptDue returns false. onCreate looks up each option's row, check image and
 * label, and updateSelection styles all three together, highlighting only the row whose index
 * matches. The rows get LanguageClickListener instances with indices 0 to 2. selectLanguage, given
 * an index and a code, locks out further choices and hands the code to d_2.A. It then posts a
 * delayed task on the root view, or calls proceedToNext directly when that view is missing.
 * proceedToNext picks PrivacyConsentActivity or MainActivity, carries deep-link extras over and
 * finishes this activity.
 */
package com.raldevan.app.ui;

import app.runner.UiTaskRunnable;

import app.ui.handlers.LanguageClickListener;
import app.ui.handlers.BackPressCallback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import app.account.DialogUtil;

import app.deeplink.DeepLinkUtils;

import com.bumptech.glide.d_2;

import com.raldevan.app.R;

public class LanguageSelectActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    /**
     * Set by selectLanguage on its first run and never cleared here, so later taps return early
     * instead of passing another code to d_2.A or scheduling a second navigation.
     */
    public boolean selectionMade;
    /**
     * The three rows, check images and labels are indexed 0, 1, 2 in this order by
     * updateSelection.
     */
    public LinearLayout firstOption;
    public LinearLayout secondOption;
    public LinearLayout thirdOption;
    public ImageView firstCheck;
    public ImageView secondCheck;
    public ImageView thirdCheck;
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView thirdLabel;

    /**
     * Example: with a system font scale of 1.3 the configuration is copied, its fontScale set to
     * 1.0 and a new context built from it, so sp text sizes keep their default size; at exactly
     * 1.0 the original context passes through unchanged.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        // 固定字体缩放为 1.0，不跟随系统字体大小
        Context base = newBase;
        // A null context skips the adjustment and goes straight to the superclass.
        if (base != null) {
            Configuration configuration = base.getResources().getConfiguration();
            if (configuration == null || Float.compare(configuration.fontScale, 1.0f) != 0) {
                Configuration fixedConfiguration = new Configuration(configuration);
                fixedConfiguration.fontScale = 1.0f;
                base = base.createConfigurationContext(fixedConfiguration);
            }
        }
        super.attachBaseContext(base);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the prompt is not due, the activity leaves before setContentView, so no layout is
        // inflated and the view fields stay null.
        if (!d_2.isLanguagePromptDue(this)) {
            proceedToNext();
            return;
        }
        setContentView(R.layout.a_dialog_language_select);

        firstOption = findViewById(R.id.ll_language_option_first);
        secondOption = findViewById(R.id.ll_language_option_second);
        thirdOption = findViewById(R.id.ll_language_option_third);

        firstCheck = findViewById(R.id.iv_language_check_first);
        secondCheck = findViewById(R.id.iv_language_check_second);
        thirdCheck = findViewById(R.id.iv_language_check_third);

        firstLabel = findViewById(R.id.tv_language_option_first);
        secondLabel = findViewById(R.id.tv_language_option_second);
        thirdLabel = findViewById(R.id.tv_language_option_third);

        // 初始时不选中任何选项
        updateSelection(-1);

        // The indices given here line up with the 0, 1, 2 comparisons in updateSelection.
        firstOption.setOnClickListener(new LanguageClickListener(this, 0));
        secondOption.setOnClickListener(new LanguageClickListener(this, 1));
        thirdOption.setOnClickListener(new LanguageClickListener(this, 2));

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(0, true));
    }

    /**
     * Any index outside 0 to 2, such as the -1 passed from onCreate, leaves all three rows in the
     * unselected style.
     */
    public final void updateSelection(int index) {
        updateOptionState(firstOption, firstCheck, firstLabel, index == 0);
        updateOptionState(secondOption, secondCheck, secondLabel, index == 1);
        updateOptionState(thirdOption, thirdCheck, thirdLabel, index == 2);
    }

    /**
     * Each view is null-checked on its own, so a view missing from the layout only skips its own
     * styling. Selected labels are opaque white and bold; unselected ones are white at alpha 0xCC,
     * slightly faded, in normal weight.
     */
    public final void updateOptionState(LinearLayout option, ImageView check, TextView label, boolean selected) {
        if (option != null) {
            option.setBackgroundResource(selected ? R.drawable.dialog_language_option_bg_selected : R.drawable.dialog_language_option_bg_unselected);
        }
        if (check != null) {
            check.setImageResource(selected ? R.drawable.check : R.drawable.un_check);
            check.setContentDescription(getString(selected ? R.string.common_selected : R.string.common_unselected));
        }
        if (label != null) {
            label.setTextColor(selected ? 0xFFFFFFFF : 0xCCFFFFFF);
            label.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    public final void proceedToNext() {
        // Guards against a call after finish(), which would otherwise start the next screen a
        // second time.
        if (isFinishing()) {
            return;
        }
        Intent nextIntent;
        if (DialogUtil.needsPrivacyConsent(this)) {
            nextIntent = new Intent(this, PrivacyConsentActivity.class);
        } else {
            nextIntent = new Intent(this, MainActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task,
        // clearing activities above it and delivering the intent to onNewIntent, instead of
        // stacking a new one.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        DeepLinkUtils.copyDeepLinkExtras(getIntent(), nextIntent);
        startActivity(nextIntent);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * 选中指定语言选项并保存语言代码，随后跳转到下一页；只处理第一次选择。
     */
    public final void selectLanguage(int index, String code) {
        if (selectionMade) {
            return;
        }
        // The row is highlighted before the wait, so the choice is visible during the 180 ms
        // delay.
        updateSelection(index);
        selectionMade = true;
        d_2.A(this, code);

        // 延迟 180ms 后再跳转
        View root = findViewById(R.id.ll_language_dialog_root);
        // Without the root view there is nothing to post on, so the delay is dropped and
        // proceedToNext runs at once.
        if (root != null) {
            root.postDelayed(new UiTaskRunnable(12, this), 180);
        } else {
            proceedToNext();
        }
    }
}
