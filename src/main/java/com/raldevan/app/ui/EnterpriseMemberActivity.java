/*
 * Builds an enterprise membership screen in code inside a layout container, and on each resume
 * shows a loading message, hides the content and posts a membership request to a single background
 * thread. bindEnterprise takes the returned JSON object. It sends accounts that are not enterprise
 * accounts to the apply screen; otherwise it fills the dark header card and chooses which sections
 * and buttons show from the active, status, expireTime, canRenew and canOpen fields. The payload
 * stays in subscriptionInfo, which needsRenewal, updateAgreement, submitOrder and syncSwitches
 * read later; each of them treats null as nothing bound yet. The switches and the autoRenew field
 * are kept in step, with ignoreSwitchChange raised around every programmatic change. Static
 * helpers group digits, cut date strings to their day part and test whether an expiry falls within
 * seven days.
 */
package com.raldevan.app.ui;

import app.mall.SessionTokenCache;



import app.ui.handlers.EnterpriseMemberCheckedListener;
import app.ui.handlers.EnterpriseMemberClickHandler;
import app.ui.handlers.EnterpriseMemberTask;
import app.ui.handlers.LinkSpan;
import app.ui.handlers.MembershipRequestRunnable;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import app.deeplink.DeepLinkUtils;

import app.device.DrawableIds;

import app.account.SessionStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.raldevan.app.R;
import app.util.InlineHelpers;

import app.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;

import colors.ColorResolver;
import androidx.core.view.WindowInsetsControllerCompat;

public class EnterpriseMemberActivity extends BaseActivity {
    /**
     * One worker thread, so the membership request and order tasks run one at a time in the order
     * they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Atomic so that the UI thread and the executor thread can both read and set it without
     * locking.
     */
    public final AtomicBoolean loading = new AtomicBoolean();

    public NestedScrollView contentScroll;
    public TextView statusText;
    /**
     * Plan code passed to the order task; bindEnterprise resets it to BASIC on every bind.
     */
    public String planType = "BASIC";
    /**
     * A plain TextView drawn as a 16dp box; updateAgreement shows it as ticked or empty from the
     * agreed flag.
     */
    public TextView agreeCheckBox;
    public MaterialButton primaryButton;
    /**
     * Drawn as ticked only while the agreement box itself is visible; updateAgreement needs both
     * conditions.
     */
    public boolean agreed;
    public JSONObject pendingInfo;
    /**
     * Last payload given to bindEnterprise, stored before anything else there, so the later state
     * checks read the same object the screen was built from.
     */
    public JSONObject subscriptionInfo;
    /**
     * Order quantity sent with submitOrder; reset to 1 on every bind.
     */
    public int quantity = 1;
    public TextView priceText;
    public TextView descriptionText;
    public SwitchCompat autoRenewSwitch;
    public LinearLayout autoRenewSection;
    public LinearLayout renewSection;
    public LinearLayout prepaidSection;
    public LinearLayout subscribeSection;
    public SwitchCompat subscribeSwitch;
    public TextView subscribeDescText;
    public MaterialButton secondaryButton;
    public MaterialButton tertiaryButton;
    public LinearLayout agreementRow;
    public TextView agreementText;

    // ── 卡片数据引用 ──
    public LinearLayout contentContainer;
    public TextView companyNameText;
    public TextView statusBadge;
    public TextView balanceText;
    public TextView expireText;
    public TextView planNameText;
    public TextView monthlyGrainText;
    public TextView warningText;

    /**
     * Chooses the order mode in submitOrder: true sends SUBSCRIBE and false sends PREPAID.
     */
    public boolean autoRenew = true;
    /**
     * Raised only for the span of a programmatic setChecked call; setChecked calls the switch
     * listener right away, so a listener reading this flag can tell those calls from user taps.
     */
    public boolean ignoreSwitchChange;

    /**
     * Brand orange; createSwitch uses it for the checked thumb and the same hue at alpha 0x80 for
     * the checked track.
     */
    public static final int PRIMARY_COLOR = Color.parseColor("#FE7105");
    public static final int BACKGROUND_COLOR = Color.parseColor("#FDF4F2");
    /**
     * Start and end stops of the header gradient; the end color is the darker one.
     */
    public static final int DARK_CARD_START_COLOR = Color.parseColor("#2B2118");
    public static final int DARK_CARD_END_COLOR = Color.parseColor("#1A1410");
    private static final int CARD_INNER_COLOR = Color.parseColor("#FFF7F0");
    private static final int CARD_BG_COLOR = Color.parseColor("#F7F5F2");
    public static final int TEXT_PRIMARY_COLOR = Color.parseColor("#1A1A1A");
    public static final int TEXT_SECONDARY_COLOR = Color.parseColor("#8A8A8A");
    public static final int TEXT_TERTIARY_COLOR = Color.parseColor("#666666");
    public static final int ERROR_COLOR = Color.parseColor("#D4380D");
    public static final int GOLD_COLOR = Color.parseColor("#F0C27A");
    public static final int BORDER_COLOR = Color.parseColor("#E8E4DF");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored user JSON the activity finishes before setContentView. Android then goes
        // straight to onDestroy without calling onResume, so the view fields left null here are
        // never touched.
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(R.string.mall_login_expired), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        setContentView(R.layout.activity_enterprise_member);
        Window window = getWindow();
        if (window != null) {
            DeepLinkUtils.setLightStatusBar(window, false);
            AudioAppUtils.configureSystemBars(window);
            window.addFlags(Integer.MIN_VALUE);
            AudioAppUtils.applyStatusBarColor(window, ColorResolver.getColor(this, 2131100634));
            View decorView = window.getDecorView();
            // 按系统版本选择状态栏控制实现
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
            controller.setAppearanceLightStatusBars(true);
        }
        // The first child of the content frame is the inflated layout root; painting it keeps
        // BACKGROUND_COLOR behind the scroll view and the loading text.
        View root = findViewById(android.R.id.content);
        if (root != null) {
            View content = ((ViewGroup) root).getChildAt(0);
            if (content != null) {
                content.setBackgroundColor(BACKGROUND_COLOR);
            }
        }

        // 返回按钮
        ImageButton backButton = findViewById(R.id.member_back_btn);
        backButton.setOnClickListener(new EnterpriseMemberClickHandler(this, 0));

        // 获取根布局（创建后隐藏，绑定数据后显示）
        statusText = findViewById(R.id.member_status_text);
        contentScroll = findViewById(R.id.member_content_scroll);
        contentContainer = findViewById(R.id.member_content_container);
        // Clears any children inflated from XML, so the cards built below are the container's only
        // content.
        contentContainer.removeAllViews();

        // ── 构建深色会员卡 ──
        LinearLayout headerCard = new LinearLayout(this);
        headerCard.setOrientation(LinearLayout.VERTICAL);
        headerCard.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        headerCard.setLayoutParams(lp);
        // The stops run start, end, start, so both the top-left and bottom-right corners get the
        // lighter tone and the diagonal middle is darkest.
        GradientDrawable darkBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{DARK_CARD_START_COLOR, DARK_CARD_END_COLOR, DARK_CARD_START_COLOR});
        darkBg.setCornerRadius(dp(16));
        headerCard.setBackground(darkBg);

        // 第一行：公司名称 + 状态标签 + 剩余谷物
        LinearLayout cardRow1 = new LinearLayout(this);
        cardRow1.setOrientation(LinearLayout.HORIZONTAL);
        cardRow1.setGravity(Gravity.TOP);

        LinearLayout leftCol = new LinearLayout(this);
        leftCol.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column take all the width the balance column does
        // not need.
        leftCol.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        companyNameText = new TextView(this);
        companyNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        companyNameText.setTypeface(Typeface.DEFAULT_BOLD);
        companyNameText.setTextColor(Color.WHITE);
        leftCol.addView(companyNameText);
        statusBadge = new TextView(this);
        statusBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        statusBadge.setPadding(dp(8), dp(2), dp(8), dp(2));
        LinearLayout.LayoutParams sbLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sbLp.topMargin = dp(8);
        leftCol.addView(statusBadge, sbLp);
        cardRow1.addView(leftCol);

        LinearLayout rightCol = new LinearLayout(this);
        rightCol.setOrientation(LinearLayout.VERTICAL);
        rightCol.setGravity(Gravity.END);
        balanceText = new TextView(this);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        balanceText.setTypeface(Typeface.DEFAULT_BOLD);
        balanceText.setTextColor(GOLD_COLOR);
        rightCol.addView(balanceText);
        TextView balLabel = new TextView(this);
        balLabel.setText(R.string.member_subscribe_unit);
        balLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Alpha 140 of 255 gives white at about 55% opacity, muted against the dark card.
        balLabel.setTextColor(Color.argb(140, 255, 255, 255));
        rightCol.addView(balLabel);
        cardRow1.addView(rightCol);
        headerCard.addView(cardRow1);

        // 过期时间
        expireText = new TextView(this);
        expireText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        expireText.setTextColor(Color.argb(140, 255, 255, 255));
        LinearLayout.LayoutParams expLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expLp.topMargin = dp(8);
        headerCard.addView(expireText, expLp);

        // 分隔线
        View divider = new View(this);
        divider.setBackgroundColor(Color.argb(26, 255, 255, 255));
        LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
        divLp.topMargin = dp(14);
        divLp.bottomMargin = dp(12);
        headerCard.addView(divider, divLp);

        // 统计行
        LinearLayout statsRow = new LinearLayout(this);
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        statsRow.setGravity(Gravity.CENTER_VERTICAL);

        // createStatItem adds one column per call and returns its value TextView; bindEnterprise
        // later fills these two with the plan name and the monthly amount.
        planNameText = createStatItem(statsRow, getString(R.string.member_current_plan), false);
        monthlyGrainText = createStatItem(statsRow, getString(R.string.member_basic_monthly_desc), true);
        headerCard.addView(statsRow);
        contentContainer.addView(headerCard);

        // ── 自动扣款开关卡 ──
        autoRenewSection = new LinearLayout(this);
        autoRenewSection.setOrientation(LinearLayout.VERTICAL);

        LinearLayout autoCard = createCardLayout();
        LinearLayout autoRow = new LinearLayout(this);
        autoRow.setOrientation(LinearLayout.HORIZONTAL);
        autoRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout autoLeft = new LinearLayout(this);
        autoLeft.setOrientation(LinearLayout.VERTICAL);
        autoLeft.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView autoTitle = new TextView(this);
        autoTitle.setText(R.string.member_auto_renew);
        autoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        autoTitle.setTypeface(Typeface.DEFAULT_BOLD);
        autoTitle.setTextColor(TEXT_PRIMARY_COLOR);
        autoLeft.addView(autoTitle);
        TextView autoDesc = new TextView(this);
        autoDesc.setText(R.string.member_auto_commission_on);
        autoDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        autoDesc.setTextColor(TEXT_SECONDARY_COLOR);
        autoDesc.setLineSpacing(dp(2), 1f);
        LinearLayout.LayoutParams autoDescLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        autoDescLp.topMargin = dp(4);
        autoDescLp.rightMargin = dp(12);
        autoLeft.addView(autoDesc, autoDescLp);
        autoRenewSwitch = createSwitch();
        // The switch listeners receive this activity and a code: 1 for this switch and 0 for
        // subscribeSwitch.
        autoRenewSwitch.setOnCheckedChangeListener(new EnterpriseMemberCheckedListener(this, 1));
        autoRow.addView(autoLeft);
        autoRow.addView(autoRenewSwitch);
        autoCard.addView(autoRow);
        autoRenewSection.addView(autoCard);

        // 价格卡（合并到自动扣款区域）
        LinearLayout priceCard = createCardLayout();
        LinearLayout priceRow = new LinearLayout(this);
        priceRow.setOrientation(LinearLayout.HORIZONTAL);
        priceRow.setGravity(Gravity.BOTTOM);
        TextView priceLabel = new TextView(this);
        priceLabel.setText(R.string.member_monthly_fee);
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        priceLabel.setTextColor(TEXT_TERTIARY_COLOR);
        priceRow.addView(priceLabel);
        priceText = new TextView(this);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        priceText.setTypeface(Typeface.DEFAULT_BOLD);
        priceText.setTextColor(TEXT_PRIMARY_COLOR);
        LinearLayout.LayoutParams priceLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceLp.leftMargin = dp(8);
        priceRow.addView(priceText, priceLp);
        TextView perMonth = new TextView(this);
        perMonth.setText(R.string.member_subscribe_unit);
        perMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        perMonth.setTextColor(TEXT_SECONDARY_COLOR);
        LinearLayout.LayoutParams pmLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pmLp.leftMargin = dp(4);
        pmLp.bottomMargin = dp(3);
        priceRow.addView(perMonth, pmLp);
        priceCard.addView(priceRow);
        descriptionText = new TextView(this);
        descriptionText.setText("");
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descriptionText.setTextColor(TEXT_SECONDARY_COLOR);
        descriptionText.setLineSpacing(dp(2), 1f);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.topMargin = dp(6);
        priceCard.addView(descriptionText, descLp);
        // Local name shadows the field; the field is assigned from it once the view is attached.
        TextView warningText = new TextView(this);
        warningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        warningText.setTextColor(ERROR_COLOR);
        warningText.setVisibility(View.GONE);
        LinearLayout.LayoutParams warnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        warnLp.topMargin = dp(8);
        priceCard.addView(warningText, warnLp);
        this.warningText = warningText;
        autoRenewSection.addView(priceCard);
        contentContainer.addView(autoRenewSection);

        // 续费区域（根据状态显示）
        renewSection = new LinearLayout(this);
        renewSection.setOrientation(LinearLayout.VERTICAL);
        renewSection.setVisibility(View.GONE);
        contentContainer.addView(renewSection);

        // ── 预充值区域（根据状态显示）──
        prepaidSection = new LinearLayout(this);
        prepaidSection.setOrientation(LinearLayout.VERTICAL);
        prepaidSection.setVisibility(View.GONE);

        subscribeSection = createCardLayout();
        LinearLayout subRow = new LinearLayout(this);
        subRow.setOrientation(LinearLayout.HORIZONTAL);
        subRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout subLeft = new LinearLayout(this);
        subLeft.setOrientation(LinearLayout.VERTICAL);
        subLeft.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView subTitle = new TextView(this);
        subTitle.setText(R.string.member_auto_renew);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subTitle.setTypeface(Typeface.DEFAULT_BOLD);
        subTitle.setTextColor(TEXT_PRIMARY_COLOR);
        subLeft.addView(subTitle);
        subscribeDescText = new TextView(this);
        subscribeDescText.setText(R.string.member_subscribe_checked);
        subscribeDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        subscribeDescText.setTextColor(TEXT_SECONDARY_COLOR);
        LinearLayout.LayoutParams subDescLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subDescLp.topMargin = dp(4);
        subDescLp.rightMargin = dp(12);
        subLeft.addView(subscribeDescText, subDescLp);
        subscribeSwitch = createSwitch();
        subscribeSwitch.setOnCheckedChangeListener(new EnterpriseMemberCheckedListener(this, 0));
        subRow.addView(subLeft);
        subRow.addView(subscribeSwitch);
        subscribeSection.addView(subRow);
        subscribeSection.setVisibility(View.GONE);
        prepaidSection.addView(subscribeSection);
        contentContainer.addView(prepaidSection);

        // ── 按钮区域 ──
        LinearLayout btnContainer = new LinearLayout(this);
        btnContainer.setOrientation(LinearLayout.VERTICAL);
        btnContainer.setPadding(dp(4), dp(4), dp(4), 0);

        // Initial label only; bindEnterprise swaps it for the renew label, or hides the button,
        // based on state.
        String primaryText = getString(R.string.profile_agreement_open);
        ContextThemeWrapper cw = new ContextThemeWrapper(this, 2131952197);
        MaterialButton button = new MaterialButton(cw, null);
        button.setText(primaryText);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(DrawableIds.bg_feedback_submit_grad);
        // Clearing the tint stops the Material theme tint from painting over the gradient drawable
        // just set.
        button.setBackgroundTintList(null);
        button.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.radius_pill));
        button.setAllCaps(false);
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.button_height));
        buttonLp.topMargin = dp(8);
        button.setLayoutParams(buttonLp);
        // Zero insets and padding make the drawn button fill exactly the button_height set in its
        // layout params.
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(0, 0, 0, 0);
        primaryButton = button;
        // The click handlers also receive this activity and a code: 0 back button, 1 to 3 the
        // three buttons, 4 agreement row, 5 and 6 the info icon and its label row.
        button.setOnClickListener(new EnterpriseMemberClickHandler(this, 1));
        btnContainer.addView(primaryButton);

        secondaryButton = createOutlineButton(getString(R.string.member_secondary_action));
        secondaryButton.setOnClickListener(new EnterpriseMemberClickHandler(this, 2));
        btnContainer.addView(secondaryButton);

        tertiaryButton = createOutlineButton(getString(R.string.member_wallet_action));
        tertiaryButton.setOnClickListener(new EnterpriseMemberClickHandler(this, 3));
        btnContainer.addView(tertiaryButton);

        agreementRow = new LinearLayout(this);
        agreementRow.setOrientation(LinearLayout.HORIZONTAL);
        agreementRow.setGravity(Gravity.TOP);
        agreementRow.setPadding(dp(4), dp(10), dp(4), dp(4));
        agreeCheckBox = new TextView(this);
        agreeCheckBox.setText("");
        agreeCheckBox.setGravity(Gravity.CENTER);
        agreeCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        agreeCheckBox.setTextColor(Color.WHITE);
        agreeCheckBox.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable checkboxBg = new GradientDrawable();
        checkboxBg.setCornerRadius(dp(4));
        checkboxBg.setStroke(dp(1), Color.parseColor("#C4BBB3"));
        checkboxBg.setColor(Color.WHITE);
        agreeCheckBox.setBackground(checkboxBg);
        LinearLayout.LayoutParams cbLp = new LinearLayout.LayoutParams(dp(16), dp(16));
        cbLp.topMargin = dp(2);
        cbLp.rightMargin = dp(8);
        agreementRow.addView(agreeCheckBox, cbLp);
        agreementText = new TextView(this);
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        agreementText.setTextColor(TEXT_SECONDARY_COLOR);
        agreementText.setLineSpacing(dp(2), 1f);
        // A transparent highlight removes the colored flash when the link span in this text is
        // tapped.
        agreementText.setHighlightColor(0);
        agreementRow.addView(agreementText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        agreementRow.setOnClickListener(new EnterpriseMemberClickHandler(this, 4));
        btnContainer.addView(agreementRow);
        // Nothing is bound yet, so subscriptionInfo is null and the box is shown empty with the
        // first-time agreement wording.
        updateAgreement();

        // Added last, so the buttons and agreement row sit below every card.
        contentContainer.addView(btnContainer);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume fetches again: the content stays hidden behind the loading text until
        // bindEnterprise shows it.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.member_loading);
        contentScroll.setVisibility(View.GONE);
        // The token is read on the UI thread and handed to the runnable, so the worker thread does
        // not read it itself.
        String token = SessionTokenCache.getSessionToken(this);
        executor.execute(new MembershipRequestRunnable(this, token, 2));
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones, so no request starts after
        // the activity is gone.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(d_2.E(base));
    }

    // ── 创建统计项 ──
    public final TextView createStatItem(LinearLayout parent, String label, boolean hasInfo) {
        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView value = new TextView(this);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        value.setTypeface(Typeface.DEFAULT_BOLD);
        value.setTextColor(Color.WHITE);
        value.setGravity(Gravity.CENTER);
        col.addView(value);

        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);
        labelRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams labelRowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelRowLp.topMargin = dp(4);
        labelRow.setLayoutParams(labelRowLp);

        TextView labelText = new TextView(this);
        labelText.setText(label);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        labelText.setTextColor(Color.argb(128, 255, 255, 255));
        labelText.setGravity(Gravity.CENTER);
        labelRow.addView(labelText);
        if (hasInfo) {
            TextView infoIcon = new TextView(this);
            infoIcon.setText("ⓘ");
            infoIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            infoIcon.setTextColor(Color.argb(128, 255, 255, 255));
            infoIcon.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLp.leftMargin = dp(3);
            infoIcon.setLayoutParams(iconLp);
            infoIcon.setPadding(dp(2), dp(2), dp(2), dp(2));
            infoIcon.setOnClickListener(new EnterpriseMemberClickHandler(this, 5));
            labelRow.addView(infoIcon);

            // 整个标签行也可点击
            labelRow.setOnClickListener(new EnterpriseMemberClickHandler(this, 6));
        }
        col.addView(labelRow);
        parent.addView(col);
        return value;
    }

    // ── 创建商务卡片 ──
    public final LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        card.setLayoutParams(lp);
        int radius = dp(16);
        GradientDrawable bg = InlineHelpers.shapeDrawable(0);
        bg.setCornerRadius(radius);
        bg.setColor(Color.WHITE);
        card.setBackground(bg);
        return card;
    }

    // ── 更新刷新 ──
    public final void updateAgreement() {
        boolean needsAgree = subscriptionInfo == null || (!subscriptionInfo.optBoolean("active", false) && !needsRenewal());
        if (agreeCheckBox != null) {
            agreeCheckBox.setVisibility(needsAgree ? View.VISIBLE : View.GONE);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(4));
            if (agreed && needsAgree) {
                bg.setColor(PRIMARY_COLOR);
                bg.setStroke(dp(1), PRIMARY_COLOR);
                agreeCheckBox.setText("✓");
            } else {
                bg.setColor(Color.WHITE);
                bg.setStroke(dp(1), Color.parseColor("#C4BBB3"));
                agreeCheckBox.setText("");
            }
            agreeCheckBox.setBackground(bg);
        }
        if (agreementText == null) return;
        String label = getString(needsAgree
                ? R.string.member_agreement_label : R.string.member_agreement_label_renew);
        String agreementLabel = getString(R.string.member_agreement_name);
        // The prefix label comes first and the agreement name is appended after it, so the
        // LinkSpan covers only the name, from the old length to the new end.
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder(label);
        int start = sb.length();
        sb.append(agreementLabel);
        sb.setSpan(new LinkSpan(2, this), start, sb.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(sb);
        // LinkMovementMethod passes touches on the text to its spans; without it the agreement
        // name cannot be tapped.
        agreementText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    // ── 次按钮 ──
    public final MaterialButton createOutlineButton(String text) {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, 2131952197);
        MaterialButton button = new MaterialButton(cw, null, com.raldevan.app.R.attr.materialButtonOutlinedStyle);
        button.setText(text);
        button.setTextColor(TEXT_PRIMARY_COLOR);
        button.setBackgroundColor(Color.WHITE);
        button.setStrokeColor(android.content.res.ColorStateList.valueOf(BORDER_COLOR));
        button.setStrokeWidth(dp(1));
        button.setCornerRadius(dp(999));
        button.setAllCaps(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        button.setLayoutParams(lp);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(0, dp(14), 0, dp(14));
        return button;
    }

    // ── 开关 ──
    public final SwitchCompat createSwitch() {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, 2131952197);
        SwitchCompat sw = new SwitchCompat(cw);
        // ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state and acts as the default.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        int[] thumbColors = new int[]{PRIMARY_COLOR, Color.parseColor("#F5F5F5")};
        android.content.res.ColorStateList thumbTint = new android.content.res.ColorStateList(states, thumbColors);
        int[] trackColors = new int[]{Color.parseColor("#80FE7105"), Color.parseColor("#D0D0D0")};
        android.content.res.ColorStateList trackTint = new android.content.res.ColorStateList(states, trackColors);
        sw.setThumbTintList(thumbTint);
        sw.setTrackTintList(trackTint);
        return sw;
    }

    /**
     * Converts dp to pixels at the screen density and rounds to the nearest pixel; at density
     * 2.75, dp(16) gives 44.
     */
    public final int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Must run on the main thread because it changes views. Worked cases, with canRenew and
     * canOpen absent and so true: active false, status "expired" gives needsRenew true and
     * showSubscribe false; active false with empty status and expireTime gives needsRenew false
     * and showSubscribe true; active true with an expiry 3 days away gives needsRenew true; active
     * true with a far expiry gives both false, so only the prepaid section shows.
     */
    public final void bindEnterprise(JSONObject payload) {
        subscriptionInfo = payload;

        // 未开通 → 跳转到入驻表单页
        if (!payload.optBoolean("isEnterprise", false)) {
            statusText.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            startActivity(new Intent(this, EnterpriseApplyActivity.class));
            finish();
            return;
        }

        // 已开通 → 显示会员主页
        statusText.setOnClickListener(null);
        statusText.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);

        boolean isActive = payload.optBoolean("active", false);
        boolean expiringSoon = isExpiringSoon(payload.optString("expireTime", ""));
        // Upper-casing with Locale.US lets "expired" or "Expired" match and keeps the result
        // independent of the device locale.
        String rawStatus = payload.optString("status", "").trim().toUpperCase(Locale.US);
        boolean canRenew = payload.optBoolean("canRenew", true);
        // Same test as needsRenewal(), worked out here from the payload; both must stay in step or
        // the buttons and the agreement wording will disagree.
        boolean needsRenew = canRenew && ((!isActive && ("EXPIRED".equals(rawStatus) || !TextUtils.isEmpty(payload.optString("expireTime", "")))) || (isActive && expiringSoon));
        // canOpen 缺省时视为可开通
        boolean canOpen = payload.optBoolean("canOpen", true);
        boolean showSubscribe = !isActive && !needsRenew && canOpen;

        // 计算 autoRenew
        if (payload.optBoolean("active", false)) {
            autoRenew = payload.optBoolean("subscribe", false);
        } else if (hasSubscriptionRecord(payload)) {
            autoRenew = "SUBSCRIBE".equalsIgnoreCase(payload.optString("renewMode", "").trim());
        } else {
            autoRenew = true;
        }
        planType = "BASIC";
        quantity = 1;

        // ── 填充数据 ──
        String companyName = payload.optString("companyName", "").trim();
        companyNameText.setText(companyName.isEmpty() ? getString(R.string.member_enterprise) : companyName);

        // 状态徽章（深色模式胶囊样式）
        String statusLabel;
        // Checked in order, so an active, subscribed member gets the subscribed label before the
        // plain active one, and anything not active and not EXPIRED falls through to the prepay
        // label.
        if (payload.optBoolean("active", false) && payload.optBoolean("subscribe", false)) {
            statusLabel = getString(R.string.member_status_subscribed);
        } else if (payload.optBoolean("active", false)) {
            statusLabel = getString(R.string.member_status_active);
        } else if ("EXPIRED".equalsIgnoreCase(payload.optString("status", ""))) {
            statusLabel = getString(R.string.member_status_expired);
        } else {
            statusLabel = getString(R.string.member_status_prepay);
        }
        statusBadge.setText(statusLabel);
        // 深色模式徽章胶囊样式
        boolean isActiveBadge = payload.optBoolean("active", false);
        GradientDrawable sbDrawable = new GradientDrawable();
        sbDrawable.setCornerRadius(dp(999));
        if (isActiveBadge) {
            // The orange brand hue at alpha 56 of 255, a faint tint under the lighter orange text.
            sbDrawable.setColor(Color.argb(56, 254, 113, 5));
            statusBadge.setTextColor(Color.parseColor("#FFB774"));
        } else {
            sbDrawable.setColor(Color.argb(26, 255, 255, 255));
            statusBadge.setTextColor(Color.argb(166, 255, 255, 255));
        }
        statusBadge.setBackground(sbDrawable);

        // 谷物余额
        Object balanceObj = payload.opt("grainBalance");
        String balanceStr = "0";
        // A JSON number is truncated with longValue and digit-grouped (12345.7 becomes 12,345 in
        // an English locale). Any other non-null value is shown as trimmed text. A missing,
        // JSON-null or blank value shows 0.
        if (balanceObj != null && balanceObj != JSONObject.NULL) {
            if (balanceObj instanceof Number) {
                balanceStr = formatCount(((Number) balanceObj).longValue());
            } else {
                String raw = String.valueOf(balanceObj).trim();
                balanceStr = raw.isEmpty() ? "0" : raw;
            }
        }
        balanceText.setText(balanceStr);

        // 过期时间
        String expireTime = payload.optString("expireTime", "").trim();
        if (TextUtils.isEmpty(expireTime)) {
            expireText.setVisibility(View.GONE);
        } else {
            expireText.setVisibility(View.VISIBLE);
            // normalizeDate keeps only the first ten characters when they look like yyyy-MM-dd, so
            // a value with a time part after the day shows just the day.
            expireText.setText(getString(R.string.member_prepay_up_to, normalizeDate(expireTime)));
        }

        // 每月额度
        long monthlyGrain = payload.optLong("monthlyGrain", 0L);
        // Zero, negative or missing monthlyGrain falls back to baseGrainPerMonth, and to 30000
        // when that key is absent too.
        if (monthlyGrain <= 0L) {
            monthlyGrain = subscriptionInfo != null ? subscriptionInfo.optLong("baseGrainPerMonth", 30000L) : 30000L;
        }
        monthlyGrainText.setText(formatCount(monthlyGrain));

        // 套餐名称
        if (planNameText != null) {
            // An unknown or empty planType falls back to planLabel; only the Chinese advanced
            // label or "advanced" in any case picks the advanced name, and everything else shows
            // basic.
            String pt = payload.optString("planType", "").trim().toUpperCase(Locale.ROOT);
            String displayName;
            if ("ADVANCED".equals(pt)) {
                displayName = getString(R.string.member_plan_advanced);
            } else if ("BASIC".equals(pt)) {
                displayName = getString(R.string.member_plan_basic);
            } else {
                // 从 planLabel 判断
                String fallbackPlanLabel = payload.optString("planLabel", "").trim();
                displayName = ("进阶版".equals(fallbackPlanLabel) || "advanced".equalsIgnoreCase(fallbackPlanLabel))
                        ? getString(R.string.member_plan_advanced)
                        : getString(R.string.member_plan_basic);
            }
            planNameText.setText(displayName);
        }

        // ── 按状态显示对应区域 ──
        autoRenewSection.setVisibility(showSubscribe ? View.VISIBLE : View.GONE);
        // 续费区域仅在需要续费时显示
        if (renewSection != null) {
            renewSection.setVisibility(needsRenew ? View.VISIBLE : View.GONE);
        }
        // 预充值区域仅在 active + 非renew 显示
        prepaidSection.setVisibility(isActive && !needsRenew ? View.VISIBLE : View.GONE);
        // 次按钮始终显示
        if (secondaryButton != null) secondaryButton.setVisibility(View.VISIBLE);

        // ── 开关状态 + 主按钮文本 ──
        if (showSubscribe) {
            // Programmatic setChecked with the flag raised, so restoring the stored state is not
            // taken for a user change.
            ignoreSwitchChange = true;
            autoRenewSwitch.setChecked(autoRenew);
            ignoreSwitchChange = false;
        } else if (needsRenew) {
            ignoreSwitchChange = true;
            autoRenewSwitch.setChecked(autoRenew);
            ignoreSwitchChange = false;
            if (autoRenewSection != null) autoRenewSection.setVisibility(View.VISIBLE);
        } else if (isActive) {
            // Only reached for an active member whose expiry is not within seven days, or who
            // cannot renew; the description text follows the subscribe flag.
            boolean subscribe = payload.optBoolean("subscribe", false);
            subscribeSection.setVisibility(View.VISIBLE);
            if (subscribeDescText != null) {
                subscribeDescText.setText(subscribe ? R.string.member_subscribe_checked : R.string.member_subscribe_unchecked);
            }
            ignoreSwitchChange = true;
            subscribeSwitch.setChecked(subscribe);
            ignoreSwitchChange = false;
        }

        // With neither state there is nothing to open or renew, so the primary button is hidden.
        if (!showSubscribe && !needsRenew) {
            primaryButton.setVisibility(View.GONE);
        } else {
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(showSubscribe
                    ? R.string.profile_agreement_open : R.string.member_renew_now);
        }

        // Runs after subscriptionInfo is replaced, so the box visibility and the agreement wording
        // match the new state.
        updateAgreement();

        // In the open and renew states an order task is queued right away with the current
        // autoRenew, planType and quantity.
        if (showSubscribe || needsRenew) {
            submitOrder();
        }
    }

    /**
     * Sends nothing for an active member who needs no renewal. Otherwise queues an order task on
     * the worker thread with the session token, quantity, SUBSCRIBE or PREPAID from autoRenew,
     * planType and code 0.
     */
    public final void submitOrder() {
        if (subscriptionInfo != null && subscriptionInfo.optBoolean("active", false) && !needsRenewal()) {
            return;
        }
        String token = SessionTokenCache.getSessionToken(this);
        executor.execute(new EnterpriseMemberTask(this, token, quantity,
                autoRenew ? "SUBSCRIBE" : "PREPAID", planType, 0));
    }

    /**
     * && binds tighter than ||, so the result is (inactive and (EXPIRED or any expireTime)) or
     * (active and expiring within seven days). canRenew false returns false first. Example:
     * inactive with an expireTime and no status returns true; active with an expiry 30 days out
     * returns false.
     */
    public final boolean needsRenewal() {
        if (subscriptionInfo == null) return false;
        if (!subscriptionInfo.optBoolean("canRenew", true)) return false;
        boolean isActive = subscriptionInfo.optBoolean("active", false);
        String rawStatus = subscriptionInfo.optString("status", "").trim().toUpperCase(Locale.US);
        return !isActive && ("EXPIRED".equals(rawStatus)
                || !TextUtils.isEmpty(subscriptionInfo.optString("expireTime", "")))
                || isActive && isExpiringSoon(subscriptionInfo.optString("expireTime", ""));
    }

    // ── 同步开关状态 ──
    public final void syncSwitches() {
        boolean isOn = isSubscribeMode(subscriptionInfo);
        autoRenew = isOn;
        if (autoRenewSwitch != null) {
            ignoreSwitchChange = true;
            autoRenewSwitch.setChecked(isOn);
            ignoreSwitchChange = false;
        }
        if (subscribeSwitch != null) {
            ignoreSwitchChange = true;
            subscribeSwitch.setChecked(isOn);
            ignoreSwitchChange = false;
        }
    }

    // ── 数字美化 ──
    public static String formatCount(long count) {
        return String.format(Locale.getDefault(), "%,d", count);
    }

    // ── 截取 yyyy-MM-dd 日期部分 ──
    public static String normalizeDate(String value) {
        if (value == null) return "";
        String text = value.trim();
        if (text.length() >= 10 && text.charAt(4) == '-' && text.charAt(7) == '-') {
            return text.substring(0, 10);
        }
        return text;
    }

    // ── 是否存在订阅记录 ──
    public static boolean hasSubscriptionRecord(JSONObject subInfo) {
        if (subInfo == null) return false;
        if (subInfo.optBoolean("active", false)) return true;
        String status = subInfo.optString("status", "").trim().toUpperCase(Locale.US);
        return "EXPIRED".equals(status) || !TextUtils.isEmpty(subInfo.optString("expireTime", ""));
    }

    // ── 是否在 7 天内到期 ──
    public static boolean isExpiringSoon(String expireDateText) {
        String normalized = normalizeDate(expireDateText);
        if (TextUtils.isEmpty(normalized)) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            cal.setTime(sdf.parse(normalized));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            long diff = cal.getTimeInMillis() - System.currentTimeMillis();
            long sevenDays = 7L * 24 * 60 * 60 * 1000;
            return diff >= 0L && diff <= sevenDays;
        } catch (Exception ignored) {
            return false;
        }
    }

    // ── 是否为订阅（自动续费）模式 ──
    public static boolean isSubscribeMode(JSONObject subInfo) {
        if (subInfo == null) return false;
        if (subInfo.optBoolean("active", false)) {
            return subInfo.optBoolean("subscribe", false);
        }
        return "SUBSCRIBE".equalsIgnoreCase(subInfo.optString("renewMode", "").trim());
    }
}
