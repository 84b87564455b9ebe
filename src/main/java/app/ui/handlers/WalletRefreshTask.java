/*
 * Applies the result of one wallet request on the wallet screen. Modes 0 and 2 pass the server
 * message or a fallback to onPayFailed with false. Mode 1 does the same on failure and passes the
 * wallet_mock_paid text with true on success. Mode 3 re-enables the recharge controls and shows a
 * toast. Each of these four modes then calls fetchBalance. The default mode is the balance reply
 * itself: it updates the balance and flags on the activity, rebuilds one card per pending recharge
 * in countdownContainer, and starts the per-second countdown when at least one card was built.
 */
package app.ui.handlers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.raldevan.app.R;
import com.raldevan.app.ui.WalletActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.DrawableIds;
import app.mall.ApiResult;
import app.mall.MallWalletHelper;
import colors.ColorResolver;
import app.util.ToastHelper;

// Applies a wallet request result to the wallet screen; the mode picks which request it answers.
public final class WalletRefreshTask implements Runnable {

    /**
     * 0 to 3 select one of the payment replies; any other value is the balance refresh.
     */
    public final int mode;
    public final WalletActivity activity;

    public final ApiResult result;

    public WalletRefreshTask(WalletActivity activity, ApiResult result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        ApiResult result = this.result;
        WalletActivity activity = this.activity;
        switch (mode) {
            case 0:
                int[] presets = WalletActivity.presetAmounts;
                activity.getClass();
                // A null message falls back to the pay_failed string, and false is passed; only
                // the success case of mode 1 passes true.
                String message = result.message;
                activity.onPayFailed(message == null ? activity.getString(R.string.pay_failed) : message, false);
                activity.fetchBalance();
                return;
            case 1:
                int[] presets2 = WalletActivity.presetAmounts;
                activity.getClass();
                // onPayFailed also carries the success case here, with the wallet_mock_paid text
                // and true. A failed reply uses the same message fallback as modes 0 and 2.
                if (result.success) {
                    activity.onPayFailed(activity.getString(R.string.wallet_mock_paid), true);
                } else {
                    String message2 = result.message;
                    activity.onPayFailed(message2 == null ? activity.getString(R.string.pay_failed) : message2, false);
                }
                // The balance is fetched again whatever the outcome.
                activity.fetchBalance();
                return;
            case 2:
                int[] presets3 = WalletActivity.presetAmounts;
                activity.getClass();
                String message3 = result.message;
                activity.onPayFailed(message3 == null ? activity.getString(R.string.pay_failed) : message3, false);
                activity.fetchBalance();
                return;
            case 3:
                // The in-progress flag and the recharge button are reset before the outcome is
                // checked, so a failed check also allows another attempt.
                activity.paymentInProgress.set(false);
                activity.rechargeButton.setEnabled(true);
                activity.updatePayButton();
                if (result.success) {
                    // Success only shows the pay_checking toast; the new balance arrives through
                    // fetchBalance below.
                    ToastHelper.showToast(activity, activity.getString(R.string.pay_checking), 0);
                } else {
                    String message4 = result.message;
                    ToastHelper.showToast(activity, message4 == null ? activity.getString(R.string.wallet_pay_check_failed) : message4, 0);
                }
                activity.fetchBalance();
                return;
            default:
                int[] presets4 = WalletActivity.presetAmounts;
                // When the activity is finishing, the reply is dropped entirely, including the
                // error toast.
                if (!activity.isFinishing()) {
                    // Without both success and json, the only effect is a toast with the server
                    // message or wallet_refresh_failed.
                    if (result.success && result.json != null) {
                        // formatInteger receives whatever opt returns, which includes null when
                        // grainBalance is missing.
                        activity.balanceView.setText(MallWalletHelper.formatInteger(result.json.opt("grainBalance")));
                        // Missing flags default to false for mockPayAllowed and to true for
                        // canRecharge and canRedeem. The last two then set the visibility of the
                        // recharge and redeem buttons below.
                        activity.launching = result.json.optBoolean("mockPayAllowed", false);
                        activity.presetEnabled = result.json.optBoolean("canRecharge", true);
                        activity.visible = result.json.optBoolean("canRedeem", true);
                        // Each lookup is null-checked, so a layout without one of these ids skips
                        // that step.
                        TextView textView = (TextView) activity.findViewById(R.id.wallet_phone_text);
                        if (textView != null) {
                            textView.setText(R.string.wallet_status);
                        }
                        View findViewById = activity.findViewById(R.id.wallet_redeem_button);
                        if (findViewById != null) {
                            findViewById.setVisibility(activity.visible ? View.VISIBLE : View.GONE);
                        }
                        View findViewById2 = activity.findViewById(R.id.wallet_recharge_button);
                        if (findViewById2 != null) {
                            findViewById2.setVisibility(activity.presetEnabled ? View.VISIBLE : View.GONE);
                        }
                        JSONArray optJSONArray = result.json.optJSONArray("pendingRecharges");
                        // Without a container the refresh stops here, after the balance and
                        // buttons are updated, and paymentStarted keeps its old value.
                        if (activity.countdownContainer == null) {
                            return;
                        }
                        // The countdown is stopped and the old cards are removed before the
                        // rebuild, so cards do not pile up across refreshes.
                        activity.stopCountdown();
                        activity.countdownContainer.removeAllViews();
                        // paymentStarted first follows the raw array length. After the loop it is
                        // set again from the number of cards actually built.
                        int length = optJSONArray == null ? 0 : optJSONArray.length();
                        activity.paymentStarted = length > 0;
                        if (length <= 0) {
                            activity.countdownContainer.setVisibility(View.GONE);
                            return;
                        }
                        activity.countdownContainer.setVisibility(View.VISIBLE);
                        // Sizes are in dp and are converted by screen density; at density 3.0 the
                        // 10 dp gap between cards is 30 px.
                        int cardSpacing = (int) (activity.getResources().getDisplayMetrics().density * 10.0f);
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                            // Entries that are not objects, or that have a blank rechargeNo, get
                            // no card. The trimmed number is what the cancel and continue buttons
                            // receive.
                            if (optJSONObject != null && !optJSONObject.optString("rechargeNo", "").trim().isEmpty()) {
                                String trim = optJSONObject.optString("rechargeNo", "").trim();
                                // A negative remainSeconds is clamped to 0. expireAt is the
                                // wall-clock end in milliseconds: 90 s remaining at time T gives T
                                // + 90000.
                                long remainSeconds = Math.max(0L, optJSONObject.optLong("remainSeconds", 0L));
                                long expireAt = System.currentTimeMillis() + (remainSeconds * 1000L);
                                // Defaults to 30 when the key is missing, and is used only in the
                                // expiry text.
                                int optInt = optJSONObject.optInt("expireMinutes", 30);
                                String amountText = MallWalletHelper.formatDecimal(optJSONObject.opt("amountRmb"));
                                String formatInteger = MallWalletHelper.formatInteger(optJSONObject.opt("creditGrain"));
                                LinearLayout linearLayout = new LinearLayout(activity);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setBackgroundResource(DrawableIds.bg_wallet_white_card);
                                int padding = (int) (activity.getResources().getDisplayMetrics().density * 16.0f);
                                linearLayout.setPadding(padding, padding, padding, padding);
                                LinearLayout linearLayout2 = new LinearLayout(activity);
                                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                                TextView textView2 = new TextView(activity);
                                textView2.setText(R.string.wallet_pending_title);
                                textView2.setTextColor(ColorResolver.resolveColor(activity, R.color.app_ui_text_primary));
                                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so every text size set in
                                // this loop is in sp.
                                textView2.setTextSize(2, 16.0f);
                                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                                // Zero width with weight 1 lets the title take the free width of
                                // the row, which pushes the timer label to the end.
                                textView2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                                TextView textView3 = new TextView(activity);
                                // The first timer text is computed here as minutes and seconds, so
                                // 125 s shows as 02:05. Locale.US keeps ASCII digits, and expireAt
                                // is stored on the label as its tag.
                                long max = Math.max(0L, remainSeconds);
                                long minutes = max / 60;
                                long seconds = max % 60;
                                Locale locale = Locale.US;
                                textView3.setText(activity.getString(R.string.wallet_pending_remain, String.format(locale, "%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds))));
                                textView3.setTextColor(Color.parseColor("#FE7105"));
                                textView3.setTextSize(2, 12.0f);
                                textView3.setTag(Long.valueOf(expireAt));
                                linearLayout2.addView(textView2);
                                linearLayout2.addView(textView3);
                                linearLayout.addView(linearLayout2);
                                TextView textView4 = new TextView(activity);
                                textView4.setText(activity.getString(R.string.wallet_pending_amount, amountText));
                                textView4.setTextColor(ColorResolver.resolveColor(activity, R.color.app_ui_text_primary));
                                textView4.setTextSize(2, 20.0f);
                                textView4.setTypeface(Typeface.DEFAULT_BOLD);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                                layoutParams.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 8.0f);
                                linearLayout.addView(textView4, layoutParams);
                                TextView textView5 = new TextView(activity);
                                textView5.setText(activity.getString(R.string.wallet_pending_credit, formatInteger));
                                textView5.setTextColor(Color.parseColor("#FE7105"));
                                textView5.setTextSize(2, 13.0f);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                                layoutParams2.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 4.0f);
                                linearLayout.addView(textView5, layoutParams2);
                                TextView textView6 = new TextView(activity);
                                textView6.setText(activity.getString(R.string.wallet_pending_expire, Integer.valueOf(optInt)));
                                textView6.setTextColor(Color.parseColor("#888888"));
                                textView6.setTextSize(2, 11.0f);
                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                                layoutParams3.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 8.0f);
                                linearLayout.addView(textView6, layoutParams3);
                                LinearLayout linearLayout3 = new LinearLayout(activity);
                                linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
                                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the button row
                                // spans the card width.
                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams4.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 14.0f);
                                linearLayout.addView(linearLayout3, layoutParams4);
                                MaterialButton materialButton = new MaterialButton(activity, null, R.attr.materialButtonOutlinedStyle);
                                materialButton.setText(R.string.wallet_pending_cancel);
                                materialButton.setTextColor(Color.parseColor("#666666"));
                                materialButton.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#DDDDDD")));
                                materialButton.setCornerRadius((int) (activity.getResources().getDisplayMetrics().density * 22.0f));
                                // Both buttons get a WalletClickListener2 for the same rechargeNo:
                                // mode 0 on the outlined cancel button and mode 1 on the filled
                                // continue button.
                                materialButton.setOnClickListener(new WalletClickListener2(activity, trim, 0));
                                // Each button has zero width and weight 1, so the two share the
                                // row evenly apart from the 10 dp start margin on the second.
                                linearLayout3.addView(materialButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                MaterialButton materialButton2 = new MaterialButton(activity, null);
                                materialButton2.setText(R.string.wallet_pending_continue);
                                materialButton2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FE7105")));
                                materialButton2.setTextColor(-1);
                                materialButton2.setCornerRadius((int) (activity.getResources().getDisplayMetrics().density * 22.0f));
                                materialButton2.setOnClickListener(new WalletClickListener2(activity, trim, 1));
                                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                layoutParams5.setMarginStart((int) (activity.getResources().getDisplayMetrics().density * 10.0f));
                                linearLayout3.addView(materialButton2, layoutParams5);
                                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
                                // Only cards after the first get the top gap, so there is no space
                                // above the first card.
                                if (i > 0) {
                                    layoutParams6.topMargin = cardSpacing;
                                }
                                activity.countdownContainer.addView(linearLayout, layoutParams6);
                            }
                        }
                        // Recomputed from the cards actually added. Three entries with one blank
                        // rechargeNo leave two cards and true; entries that are all blank leave no
                        // cards and hide the container.
                        activity.paymentStarted = activity.countdownContainer.getChildCount() > 0;
                        if (!activity.paymentStarted) {
                            activity.countdownContainer.setVisibility(View.GONE);
                            return;
                        }
                        activity.stopCountdown();
                        if (!activity.paymentStarted) {
                            return;
                        }
                        // updateCountdowns runs once at once. The next countdownTask is queued one
                        // second later only if countdownExpired is still false afterwards.
                        activity.updateCountdowns();
                        if (!activity.countdownExpired) {
                            Handler handler = activity.mainHandler;
                            handler.postDelayed(activity.countdownTask, 1000L);
                        }
                        return;
                    }
                    String message5 = result.message;
                    ToastHelper.showToast(activity, message5 == null ? activity.getString(R.string.wallet_refresh_failed) : message5, 0);
                }
                return;
        }
    }

}
