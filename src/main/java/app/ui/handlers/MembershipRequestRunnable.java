/*
 * Posts an empty JSON body to one of three mall membership endpoints chosen by mode, using the
 * given session token: 0 enables the subscription, 1 cancels it, and any other value loads the
 * membership. Each ApiResult goes to MemberInfoRunnable on the UI thread with code 1, 2 or 5, so
 * that runnable can tell which request finished. Enable and cancel pass the same fixed message
 * text, while the load passes a different one.
 */
package app.ui.handlers;

import com.raldevan.app.ui.EnterpriseMemberActivity;

import app.mall.ApiResult;
import app.mall.MallApi;

import org.json.JSONObject;

public final class MembershipRequestRunnable implements Runnable {
    public final int mode;
    public final EnterpriseMemberActivity activity;
    public final String token;

    public MembershipRequestRunnable(EnterpriseMemberActivity activity, String token, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void run() {
        EnterpriseMemberActivity enterpriseMemberActivity = activity;
        String sessionToken = token;
        switch (mode) {
            case 0:
                int enableColor = EnterpriseMemberActivity.PRIMARY_COLOR;
                enterpriseMemberActivity.getClass();
                ApiResult enableResult = MallApi.postMallObject("/mall/mini/enterprise/membership/enable-subscribe", sessionToken, "操作失败", new JSONObject());
                enterpriseMemberActivity.runOnUiThread(new MemberInfoRunnable(enterpriseMemberActivity, enableResult, 1));
                break;
            case 1:
                int cancelColor = EnterpriseMemberActivity.PRIMARY_COLOR;
                enterpriseMemberActivity.getClass();
                ApiResult cancelResult = MallApi.postMallObject("/mall/mini/enterprise/membership/cancel-subscribe", sessionToken, "操作失败", new JSONObject());
                enterpriseMemberActivity.runOnUiThread(new MemberInfoRunnable(enterpriseMemberActivity, cancelResult, 2));
                break;
            // Any mode other than 0 or 1 falls into the load request, so an unexpected mode loads
            // the membership rather than failing.
            default:
                int loadColor = EnterpriseMemberActivity.PRIMARY_COLOR;
                ApiResult memberResult = MallApi.postMallObject("/mall/mini/enterprise/membership/get", sessionToken, "加载失败", new JSONObject());
                enterpriseMemberActivity.runOnUiThread(new MemberInfoRunnable(enterpriseMemberActivity, memberResult, 5));
                break;
        }
    }
}
