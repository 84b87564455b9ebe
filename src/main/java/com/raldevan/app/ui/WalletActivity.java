/*
 * Shows the signed-in user's wallet: a balance, a grid of five preset recharge amounts plus one
 * custom-amount cell, an agreement line with a tappable link, and a recharge button. onCreate
 * builds the views and wires the listeners. The selection state in selectedAmount and
 * customSelected then drives updatePresetSelection, updateVisibility and updateAmountDisplay.
 * Network work (fetchBalance, requestRecharge, the order query in onResume) runs on one
 * single-thread executor and reaches the views again through runOnUiThread tasks. requestRecharge
 * either posts a mock payment or requests an Alipay prepay, and orderNo, payUrl and sessionKey are
 * kept so the order can be queried again when the user returns.
 */
package com.raldevan.app.ui;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.MallWalletHelper;
import app.mall.SwitchWebViewClient;
import app.mall.TaskRunner;
import app.mall.UiUpdateTask2;
import app.mall.ViewTextWatcher;

import app.ui.FocusChangeListener;
import app.ui.HexOrDecimalFilter;
import app.ui.TaskRunnable;

import app.ui.handlers.ActionClickListener;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.LinkSpan;
import app.ui.handlers.WalletClickListener;
import app.ui.handlers.WalletRefreshTask;
import app.ui.handlers.WalletTask;

import app.util.ToastHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import com.raldevan.app.R;


import app.base.BaseActivity;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import colors.ColorResolver;

import app.account.SessionStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class WalletActivity extends BaseActivity {

    /**
     * Amounts in yuan. buildPresetCells reads indices 0 to 4, so the array needs at least five
     * entries; each value becomes its cell's Integer tag, and -1 is kept for the custom cell.
     */
    public static final int[] presetAmounts = new int[] {10, 30, 100, 500, 1000};

    public TextView balanceView;
    public TextView amountText;
    public MaterialButton rechargeButton;
    public MaterialCheckBox agreementCheckBox;
    public NestedScrollView scrollView;
    public GridLayout presetGrid;
    public View inputPanel;
    public View hintPanel;
    public EditText amountInput;
    public LinearLayout countdownContainer;
    public WebView payWebView;
    public BottomSheetDialog loadingDialog;

    /** Selected preset amount in yuan. Default 10. */
    public double selectedAmount = 10;
    /** The custom-amount cell is selected. */
    public boolean customSelected;

    /**
     * Bound to the main looper; stopCountdown removes countdownTask from this handler's queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so balance fetches, recharge requests and order queries run one at a time
     * in submission order; onDestroy calls shutdownNow, which drops queued tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean pending;
    /** The server has pending recharges: no new one starts until they are paid or cancelled. */
    public boolean paymentStarted;
    public boolean visible = true;
    /** canRecharge from the server. */
    public boolean presetEnabled = true;
    /** mockPayAllowed from the server. */
    public boolean launching;

    /**
     * orderNo, payUrl and sessionKey survive pause and resume; onResume queries the order only
     * when payUrl and orderNo are both non-empty, and tryOpenAlipay clears all three when the
     * payment app cannot be launched.
     */
    public String orderNo;
    public String payUrl;
    public String sessionKey;
    /**
     * While true, updatePayButton leaves the button label alone; onPayFailed sets it back to false
     * before resetting the label.
     */
    public final AtomicBoolean paymentInProgress = new AtomicBoolean(false);
    /**
     * onResume submits a query only when compareAndSet flips this from false to true, so repeated
     * resumes while it is still true queue no duplicate query.
     */
    public final AtomicBoolean queryInProgress = new AtomicBoolean(false);

    public final TaskRunnable countdownTask = new TaskRunnable(10, this);
    public boolean countdownExpired;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(newBase));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the visible rectangle of a focused EditText the keyboard is
        // hidden; touches inside the field leave it open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (focusView instanceof EditText) {
                Rect outRect = new Rect();
                focusView.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        // The event is always passed on, so the tap that closes the keyboard still reaches the
        // view under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without stored user data the activity shows a toast and finishes before inflating its
        // layout; the return is needed because every line below looks up views from that layout.
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(R.string.wallet_toast_no_acc), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        setContentView(R.layout.activity_wallet);

        ImageButton back = findViewById(R.id.walletBack);
        back.setOnClickListener(new WalletClickListener(this, 0));

        balanceView = findViewById(R.id.walletBalanceAmount);
        rechargeButton = findViewById(R.id.walletRechargeButton);
        agreementCheckBox = findViewById(R.id.walletAgreementCheck);
        scrollView = findViewById(R.id.walletScrollView);
        presetGrid = findViewById(R.id.walletPresetGrid);
        inputPanel = findViewById(R.id.walletInputPanel);
        hintPanel = findViewById(R.id.walletHint);
        amountText = findViewById(R.id.walletAmountText);
        amountInput = findViewById(R.id.walletRechargeAmountInput);
        countdownContainer = findViewById(R.id.walletPaymentCountdowns);

        findViewById(R.id.walletTutorialButton).setOnClickListener(new WalletClickListener(this, 1));
        findViewById(R.id.walletRechargeRecordsButton).setOnClickListener(new WalletClickListener(this, 2));
        findViewById(R.id.walletCustomPayButton).setOnClickListener(new WalletClickListener(this, 3));

        TextView agreementText = findViewById(R.id.walletAgreementText);
        String tos = getString(R.string.wallet_recharge_agreement);
        String tosName = getString(R.string.wallet_recharge_agreement_name);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tos);
        // A separating space is appended only if the agreement text does not already end in a
        // space or no-break space. Example: a 12-character text without one gives the link span
        // start 13 and end 13 plus the name's length.
        if (!tos.endsWith(" ") && !tos.endsWith("\u00A0")) {
            ssb.append(' ');
        }
        int start = ssb.length();
        ssb.append(tosName);
        int end = ssb.length();
        ssb.setSpan(new LinkSpan(3, this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(ssb);
        // LinkMovementMethod lets the span receive taps, and the transparent highlight keeps the
        // tapped link from being tinted.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(0x00000000);

        if (amountInput != null) {
            // Decimal numeric input; setFilters replaces any filters set in the layout with
            // AMOUNT_DIGITS_FILTER alone.
            amountInput.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            amountInput.setFilters(new InputFilter[]{AMOUNT_DIGITS_FILTER});
            amountInput.setOnFocusChangeListener(new FocusChangeListener(2, this));
            amountInput.addTextChangedListener(new ViewTextWatcher(this, 6));
        }

        // The cells must exist before updatePresetSelection runs, because that method reads each
        // cell's tag to decide which one is selected.
        buildPresetCells();

        updatePresetSelection();
        updateVisibility();

        // The WebView is attached to the content root at 1x1 pixels and kept GONE, so it can load
        // pages without being shown; JavaScript and DOM storage are enabled and text zoom is fixed
        // at 100.
        payWebView = new WebView(this);
        payWebView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(android.R.id.content)).addView(payWebView, new android.widget.FrameLayout.LayoutParams(1, 1));
        android.webkit.WebSettings s = payWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setTextZoom(100);
        payWebView.setWebViewClient(new SwitchWebViewClient(3, this));

        if (rechargeButton != null) {
            rechargeButton.setBackgroundResource(R.drawable.bg_wallet_recharge_btn);
            rechargeButton.setBackgroundTintList(null);
        }

        rechargeButton.setOnClickListener(new WalletClickListener(this, 4));

        // Sets the initial button label; it has no effect if a payment is already marked as in
        // progress.
        updatePayButton();
    }

    /**
     * A static field is initialised when the class loads, so it is ready before onCreate uses it
     * even though it is declared after it.
     */
    public static final InputFilter AMOUNT_DIGITS_FILTER =
            new HexOrDecimalFilter(1);

    /**
     * Rebuilds six cells in three equal columns. Row is idx / 3 and column is idx % 3, and a cell
     * gets a left margin only off the first column and a top margin only off the first row; for
     * example idx 4 is row 1, column 1 and gets 8dp on both. Width 0 with weight 1 splits the row
     * evenly.
     */
    private void buildPresetCells() {
        presetGrid.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int spaceH = (int) (8f * density);
        int btnH = (int) (72f * density);

        // 100 grains per yuan.
        final int yuanPerUnit = 100;

        // Indices 0 to 4 take presetAmounts in order, and index 5 is the custom cell tagged -1.
        for (int idx = 0; idx < 6; idx++) {
            boolean isCustom = idx == 5;
            int yuan = isCustom ? -1 : presetAmounts[idx];

            // Parent cell (vertical, centered)
            LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setTag(yuan);

            GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
            glp.width = 0;
            glp.height = btnH;
            glp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            int row = idx / 3;
            int col = idx % 3;
            int mh = col == 0 ? 0 : spaceH;
            int mv = row == 0 ? 0 : spaceH;
            glp.setMargins(mh, mv, 0, 0);
            cell.setLayoutParams(glp);

            if (isCustom) {
                TextView num = new TextView(this);
                num.setIncludeFontPadding(false);
                num.setGravity(Gravity.CENTER);
                num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                num.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                num.setText(R.string.wallet_recharge_amount_input);
                // The tags "grain_num", "grain_unit" and "yuan" are what applyTextColors matches
                // when recolouring, so renaming them here breaks selection colouring.
                num.setTag("grain_num");
                cell.addView(num);

                TextView name = new TextView(this);
                name.setGravity(Gravity.CENTER);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setText(R.string.wallet_custom_amount_label);
                name.setTag("yuan");
                LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nlp.topMargin = (int) (4f * density);
                name.setLayoutParams(nlp);
                cell.addView(name);

                cell.setOnClickListener(new WalletClickListener(this, 5));
            } else {
                // Grain row: num + unit, aligned at bottom, centered horizontally
                LinearLayout grainRow = new LinearLayout(this);
                grainRow.setOrientation(LinearLayout.HORIZONTAL);
                grainRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams grlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                grlp.gravity = Gravity.CENTER_HORIZONTAL;
                grainRow.setLayoutParams(grlp);

                TextView num = new TextView(this);
                num.setIncludeFontPadding(false);
                num.setGravity(Gravity.BOTTOM);
                num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                num.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                // The grain figure is yuan times yuanPerUnit, computed as a long; for example the
                // 30 yuan preset shows formatInteger(3000).
                num.setText(MallWalletHelper.formatInteger((long) yuan * yuanPerUnit));
                num.setTag("grain_num");
                LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                num.setLayoutParams(nlp);
                grainRow.addView(num);

                TextView unit = new TextView(this);
                unit.setIncludeFontPadding(false);
                unit.setGravity(Gravity.BOTTOM);
                unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                unit.setText(getString(R.string.wallet_grain_unit));
                unit.setTag("grain_unit");
                LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ulp.leftMargin = (int) (2f * density);
                ulp.bottomMargin = (int) (1f * density);
                unit.setLayoutParams(ulp);
                grainRow.addView(unit);

                cell.addView(grainRow);

                TextView yuanTv = new TextView(this);
                yuanTv.setGravity(Gravity.CENTER);
                yuanTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // The second line shows the plain yuan amount through the cmn_yuan_cny format
                // string.
                yuanTv.setText(getString(R.string.cmn_yuan_cny, String.valueOf(yuan)));
                yuanTv.setTag("yuan");
                LinearLayout.LayoutParams ylp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ylp.topMargin = (int) (4f * density);
                yuanTv.setLayoutParams(ylp);
                cell.addView(yuanTv);

                // Each preset cell's listener is built with that cell's yuan value.
                cell.setOnClickListener(new ActionClickListener(this, yuan, 3));
            }

            presetGrid.addView(cell);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance is fetched again on every resume, so it reflects any payment made while the
        // user was away.
        fetchBalance();
        if (!TextUtils.isEmpty(payUrl)) {
            // The fields are copied into locals so the emptiness checks and the submitted task see
            // the same three values.
            String onr = orderNo;
            String purl = payUrl;
            String sk = sessionKey;
            if (!TextUtils.isEmpty(onr) && !TextUtils.isEmpty(purl) && queryInProgress.compareAndSet(false, true)) {
                executor.execute(new TaskRunner(this, onr, purl, sk, 14));
            }
        }
    }

    @Override
    public final void onPause() {
        // Stops the countdown ticks while the activity is not in the foreground.
        stopCountdown();
        super.onPause();
    }

    /**
     * Clears focus from the focused view, or from amountInput if nothing has focus, then hides the
     * soft keyboard using that view's window token.
     */
    public final void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } else if (amountInput != null) {
            amountInput.clearFocus();
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
        }
    }

    public final void scrollToInput() {
        if (scrollView == null) return;
        // Scrolls to the whole input panel when it is visible and otherwise to the bare amount
        // field; nothing is scrolled if the chosen view is missing or not visible.
        View panel = inputPanel != null && inputPanel.getVisibility() == View.VISIBLE
                ? inputPanel : amountInput;
        if (panel == null) return;
        if (panel.getVisibility() != View.VISIBLE) return;
        // Posting defers the scroll until the scroll view has handled pending layout, so positions
        // are current.
        scrollView.post(new DispatchRunnable(this, 13, panel));
    }

    @Override
    public final void onDestroy() {
        stopCountdown();
        // shutdownNow drops queued tasks before the dialog and WebView are released; both
        // references are then nulled so later code sees them as gone.
        executor.shutdownNow();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (payWebView != null) {
            payWebView.destroy();
            payWebView = null;
        }
        super.onDestroy();
    }

    public static boolean tryOpenAlipay(WalletActivity activity, String payUrl) {
        if (payUrl == null || payUrl.isEmpty()) return false;
        String lower = payUrl.toLowerCase();
        if (lower.startsWith("alipays://") || lower.startsWith("alipay://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastHelper.showToast(activity, activity.getString(R.string.pay_open_alipay_failed), Toast.LENGTH_SHORT);
                String msg = activity.getString(R.string.pay_open_alipay_failed);
                activity.orderNo = null;
                activity.payUrl = null;
                activity.sessionKey = null;
                activity.onPayFailed(msg, false);
            }
            return true;
        }
        return false;
    }

    /**
     * The input panel is shown only for the custom cell; when a preset is chosen the hint is
     * hidden directly, otherwise updateAmountDisplay decides.
     */
    public final void updateVisibility() {
        if (inputPanel != null)
            inputPanel.setVisibility(customSelected ? View.VISIBLE : View.GONE);
        if (!customSelected) {
            if (hintPanel != null) hintPanel.setVisibility(View.GONE);
        } else {
            updateAmountDisplay();
        }
    }

    public final void updateAmountDisplay() {
        if (hintPanel == null || amountText == null) return;
        // The hint appears only for a custom amount of at least 1 yuan. Example: 12.34 gives
        // round(1234.0) = 1234, displayed through formatInteger; rounding absorbs float errors
        // such as 0.29 * 100 = 28.999....
        if (customSelected && selectedAmount >= 1) {
            long cents = java.lang.Math.round(selectedAmount * 100.0);
            amountText.setText(MallWalletHelper.formatInteger(cents));
            hintPanel.setVisibility(View.VISIBLE);
        } else {
            hintPanel.setVisibility(View.GONE);
        }
    }

    public final void updatePresetSelection() {
        int selNum = ColorResolver.getColor(this, R.color.wallet_sel_text);
        int yuanTv = ColorResolver.getColor(this, R.color.wallet_amount_yuan);
        int fadedTv = ColorResolver.getColor(this, R.color.wallet_preset_unsel_text);
        int childCount = presetGrid.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            View cell = presetGrid.getChildAt(idx);
            // Every grid child must carry an Integer tag, or the cast throws. The custom cell is
            // selected when customSelected is set, and a preset when customSelected is not set and
            // selectedAmount is within 1e-9 of its tag, so the default of 10 highlights the first
            // cell.
            boolean isCustom = (int) cell.getTag() == -1;
            boolean selected = isCustom ? customSelected
                    : !customSelected && Math.abs(selectedAmount - (double) (int) cell.getTag()) < 1e-9;
            cell.setBackgroundResource(selected
                    ? R.drawable.bg_wallet_preset_on : R.drawable.bg_wallet_preset_off);
            applyTextColors(cell, selected, selNum, yuanTv, fadedTv);
        }
    }

    /**
     * Walks the view tree recursively. "grain_num" text gets selNum when selected and the yuan
     * colour otherwise, "grain_unit" and "yuan" text get selNum or fadedTv, and untagged text
     * views keep their colour.
     */
    public static void applyTextColors(View view, boolean selected, int selNum, int yuan, int fadedTv) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Object tag = tv.getTag();
            if ("grain_num".equals(tag)) {
                tv.setTextColor(selected ? selNum : yuan);
            } else if ("grain_unit".equals(tag) || "yuan".equals(tag)) {
                tv.setTextColor(selected ? selNum : fadedTv);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                applyTextColors(vg.getChildAt(idx), selected, selNum, yuan, fadedTv);
            }
        }
    }

    public final void fetchBalance() {
        // Queued behind any task already on the executor, so it runs after an earlier recharge or
        // query finishes.
        executor.execute(new WalletTask(this, 4));
    }

    /**
     * Must run on the executor thread, because it calls MallApi.postApi directly and hands every
     * result back through runOnUiThread. An empty rechargeNo stops before any request.
     */
    public final void requestRecharge(String sessionKey, String rechargeNo, boolean mockPayment) {
        if (TextUtils.isEmpty(rechargeNo)) {
            runOnUiThread(new WalletTask(this, 2));
            return;
        }
        // The mock path posts the trimmed rechargeNo to the mock-pay endpoint. A nonzero code
        // becomes a failure carrying the server's message or a fixed default, and success without
        // an object in data still succeeds with an empty JSON object.
        if (mockPayment) {
            ApiResult result;
            // A missing session key becomes a failure without any network call.
            if (sessionKey == null || sessionKey.isEmpty()) {
                result = ApiResult.failure("\u65e0\u5546\u57ce SessionKey");
            } else {
                try {
                    JSONObject body = new JSONObject();
                    body.put("rechargeNo", rechargeNo.trim());
                    JSONObject env = MallApi.postApi("/mall/mini/wallet/recharge/mock-pay", sessionKey, body);
                    if (!MallApi.isCodeZero(env)) {
                        result = ApiResult.failure(MallApi.extractErrorMessage("\u5145\u503c\u5931\u8d25", env));
                    } else {
                        Object data = env != null ? env.opt("data") : null;
                        result = data instanceof JSONObject
                                ? ApiResult.successWithJson((JSONObject) data)
                                : ApiResult.successWithJson(new JSONObject());
                    }
                } catch (Exception e) {
                    // Any exception becomes a failure whose message is the exception's own, which
                    // may be null.
                    result = ApiResult.failure(e.getMessage());
                }
            }
            runOnUiThread(new WalletRefreshTask(this, result, 1));
            return;
        }
        ApiResult pay;
        if (sessionKey == null || sessionKey.isEmpty()) {
            pay = ApiResult.failure("\u65e0\u5546\u57ce SessionKey");
        } else {
            try {
                JSONObject body = new JSONObject();
                body.put("rechargeNo", rechargeNo.trim());
                body.put("channel", "wap");
                // The real path requests a prepay with channel "wap"; unlike the mock path, a
                // successful response without an object in data counts as a failure.
                JSONObject env = MallApi.postApi("/mall/mini/wallet/recharge/alipay/prepay", sessionKey, body);
                if (!MallApi.isCodeZero(env)) {
                    pay = ApiResult.failure(
                            MallApi.extractErrorMessage("\u652f\u4ed8\u5b9d\u9884\u4e0b\u5355\u5931\u8d25", env));
                } else {
                    Object data = env != null ? env.opt("data") : null;
                    if (!(data instanceof JSONObject)) {
                        pay = ApiResult.failure("\u652f\u4ed8\u53c2\u6570\u4e3a\u7a7a");
                    } else {
                        pay = ApiResult.successWithJson((JSONObject) data);
                    }
                }
            } catch (Exception e) {
                pay = ApiResult.failure(e.getMessage());
            }
        }
        if (pay.success && pay.json != null) {
            JSONObject data = pay.json;
            String payUrl = data.optString("payUrl", "").trim();
            String payFormHtml = data.optString("payFormHtml", "").trim();
            String alipayOutTradeNo = data.optString("alipayOutTradeNo", "").trim();
            // A prepay counts as usable only when payUrl or payFormHtml is non-empty after
            // trimming; both, along with the session key, recharge number and trade number, go to
            // the UI-thread task.
            if (TextUtils.isEmpty(payUrl) && TextUtils.isEmpty(payFormHtml)) {
                runOnUiThread(new WalletTask(this, 3));
                return;
            }
            runOnUiThread(new UiUpdateTask2(this, payUrl, payFormHtml, sessionKey, rechargeNo, alipayOutTradeNo, 4));
        } else {
            runOnUiThread(new WalletRefreshTask(this, pay, 2));
        }
    }

    public final void updatePayButton() {
        // Leaves the label untouched while a payment is in progress, so the in-progress state
        // shown on the button is not overwritten.
        if (rechargeButton == null || paymentInProgress.get()) return;
        rechargeButton.setText(R.string.wallet_alipay_pay_final);
    }

    public final void onPayFailed(String message, boolean cancelled) {
        // The flag is cleared first so the updatePayButton call below is allowed to restore the
        // label. A cancellation gets a short toast and a failure a long one; this touches views,
        // so it must run on the main thread.
        paymentInProgress.set(false);
        rechargeButton.setEnabled(true);
        updatePayButton();
        ToastHelper.showToast(this, message, cancelled ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    // ---- countdown ----

    public final void updateCountdowns() {
        // Each countdown row must be a ViewGroup whose first child is a ViewGroup with at least
        // two children, the second a TextView tagged with a Long deadline in epoch milliseconds;
        // rows of any other shape are skipped.
        if (countdownContainer == null || isFinishing()) return;
        long nowMs = System.currentTimeMillis();
        boolean anyExpired = false;
        int childCount = countdownContainer.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            View child = countdownContainer.getChildAt(idx);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            TextView tv = null;
            if (group.getChildCount() > 0) {
                View inner = group.getChildAt(0);
                if (inner instanceof ViewGroup && ((ViewGroup) inner).getChildCount() >= 2) {
                    View t = ((ViewGroup) inner).getChildAt(1);
                    if (t instanceof TextView) tv = (TextView) t;
                }
            }
            if (tv == null) continue;
            Object tag = tv.getTag();
            if (!(tag instanceof Long)) continue;
            long deadlineMs = (Long) tag;
            // Remaining whole seconds are clamped at zero. Example: a deadline 95,500 ms ahead
            // gives 95 seconds, so m = 1 and s = 35, shown as "01:35"; a past deadline shows
            // "00:00" and counts as expired.
            long sec = Math.max(0, (deadlineMs - nowMs) / 1000);
            long m = Math.max(0, sec) / 60;
            long s = Math.max(0, sec) % 60;
            tv.setText(getString(R.string.wallet_payment_countdown,
                    String.format(Locale.US, "%02d:%02d", m, s)));
            if (sec <= 0) anyExpired = true;
        }
        // When a row has expired, the countdown is stopped and the balance fetched, since an
        // expired order may change it.
        if (anyExpired && !countdownExpired) {
            countdownExpired = true;
            stopCountdown();
            fetchBalance();
        }
    }

    /**
     * Removes any pending countdownTask from the main handler and resets countdownExpired to
     * false.
     */
    public final void stopCountdown() {
        mainHandler.removeCallbacks(countdownTask);
        countdownExpired = false;
    }
}
