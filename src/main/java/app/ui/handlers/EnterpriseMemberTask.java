/*
 * Runs membership requests off the UI thread and posts each outcome back with runOnUiThread. Mode
 * 0 fetches a quote and hands it to MemberInfoRunnable mode 0. Modes 1 and 2 first fetch a quote
 * and stop with EnterpriseMemberTask2 if it says funds are not enough. Otherwise they post the
 * open or renew request and report through MemberInfoRunnable mode 3 or 4.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.MallApi;
import com.raldevan.app.ui.EnterpriseMemberActivity;

import org.json.JSONObject;

/**
 * Network tasks for EnterpriseMemberActivity: fetching the current
 * membership-quote info, and the open/renew membership flows after the
 * user confirms the dialog in EnterpriseMemberDialogListener.
 */
public final class EnterpriseMemberTask implements Runnable {
    public final EnterpriseMemberActivity activity;
    public final String token;
    public final int months;
    public final String renewMode;
    public final String planType;
    public final int mode; // 0 = load info, 1 = open, 2 = renew

    public EnterpriseMemberTask(EnterpriseMemberActivity activity, String token, int months,
                                String renewMode, String planType, int mode) {
        this.activity = activity;
        this.token = token;
        this.months = months;
        this.renewMode = renewMode;
        this.planType = planType;
        this.mode = mode;
    }

    @Override
    public void run() {
        String token = this.token;
        int months = this.months;
        EnterpriseMemberActivity a = activity;
        switch (mode) {
            case 0: {
                ApiResult r = MallApi.requestMembershipQuote(months, token, renewMode, planType);
                a.runOnUiThread(new MemberInfoRunnable(a, r, 0));
                return;
            }
            case 1: {
                ApiResult res;
                ApiResult quote = MallApi.requestMembershipQuote(months, token, renewMode, planType);
                // The task stops here only when the quote succeeded, has a JSON body with an
                // "enough" key, and that key is false. A failed quote or a missing key lets the
                // request go ahead.
                if (quote.success && quote.json != null && quote.json.has("enough") && !quote.json.optBoolean("enough", true)) {
                    a.runOnUiThread(new EnterpriseMemberTask2(a, 0));
                    return;
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("months", months);
                    body.put("renewMode", renewMode);
                    // A null or blank plan type is sent as BASIC, and any other value is trimmed,
                    // so " PRO " becomes "PRO".
                    String pt = (planType == null || planType.trim().isEmpty()) ? "BASIC" : planType.trim();
                    body.put("planType", pt);
                    res = MallApi.postMallObject("/mall/mini/enterprise/membership/open", token, "开通失败", body);
                } catch (Exception e) {
                    // Any exception while building or sending the request becomes a failure result
                    // carrying its message, so the UI step still runs.
                    res = ApiResult.failureOrDefaultMsg(e.getMessage());
                }
                a.runOnUiThread(new MemberInfoRunnable(a, res, 3));
                return;
            }
            default: {
                ApiResult res;
                ApiResult quote = MallApi.requestMembershipQuote(months, token, renewMode, planType);
                if (quote.success && quote.json != null && quote.json.has("enough") && !quote.json.optBoolean("enough", true)) {
                    a.runOnUiThread(new EnterpriseMemberTask2(a, 1));
                    return;
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("months", months);
                    body.put("renewMode", renewMode);
                    // Unlike open, renew leaves planType out of the body when it is null or blank.
                    if (planType != null && !planType.trim().isEmpty()) body.put("planType", planType.trim());
                    res = MallApi.postMallObject("/mall/mini/enterprise/membership/renew", token, "续费失败", body);
                } catch (Exception e) {
                    res = ApiResult.failureOrDefaultMsg(e.getMessage());
                }
                a.runOnUiThread(new MemberInfoRunnable(a, res, 4));
                return;
            }
        }
    }
}
