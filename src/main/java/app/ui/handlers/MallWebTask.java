/*
 * Carries out mall web screen actions on a MallWebActivity, with kind picking the action. Kinds 4,
 * 6 and 3 form a chain. Kind 4 syncs the stored token and posts kind 6 to the UI thread, kind 6
 * starts a new thread running kind 3 if the web view is alive, and kind 3 syncs again, reads the
 * session and posts a MallWebLoadTask to the UI thread. The other kinds log out and reload, tell
 * the page script a shoot was cancelled, show a size toast, close the mall, return a result to the
 * caller, or navigate back.
 */
package app.ui.handlers;

import android.content.Intent;
import android.webkit.WebView;

import com.raldevan.app.ui.MallWebActivity;

import app.account.SessionStore;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.util.ToastHelper;

/** Runs one of several MallWebActivity actions, selected by {@link #kind}. */
public final class MallWebTask implements Runnable
{
    public final int kind;
    public final MallWebActivity activity;

public MallWebTask( final MallWebActivity activity, final int id)
{
this.kind = id;
this.activity = activity;
}

@Override
public final void run()
{
        MallWebActivity activity = this.activity;
        switch (kind)
        {
            case 0:
            {
                if (activity.isWebViewAlive())
                {
                    MallApi.logout(activity);
                    activity.loadDefaultUrl();
                }
                return;
            }
            case 1:
                // Calls the page's window.__raldevanShootCancelled hook only if the page defined
                // it as a function; script errors are caught inside the page, and no callback is
                // wanted.
                activity.webView.evaluateJavascript("(function(){try{if(typeof window.__raldevanShootCancelled==='function'){window.__raldevanShootCancelled();}}catch(e){}})();",
                        null);
                return;
            case 2:
            {
                // The toast says the video is too large and may not exceed 500MB.
                ToastHelper.showToast(activity, "视频过大，不能超过500MB", 1);
                return;
            }
            case 3:
            {
                SessionStore store = SessionStore.getInstance(activity);
                String token = store.getToken();
                // A null or empty token skips the sync, but the session is still read and may
                // still be reported below.
                if (token != null && !token.isEmpty())
                {
                    SessionTokenCache.syncToken(store, token, store.getPhone());
                }
                // The session is read again after the sync step, so the posted values are those
                // present once syncToken has run.
                SessionStore latest = SessionStore.getInstance(activity);
                String openId = latest.getOpenId();
                String latestToken = latest.getToken();
                String nickname = latest.getNickname();
                String phone = latest.getPhone();
                // Only report the login state to the page when there is something to report.
                if (openId != null && !openId.isEmpty() || latestToken != null && !latestToken.isEmpty())
                {
                    // The arguments land in MallWebLoadTask as title=openId, subtitle=token,
                    // extra1=nickname and extra2=phone.
                    activity.runOnUiThread(new MallWebLoadTask(activity, openId, latestToken, nickname, phone, 1));
                }
                return;
            }
            case 4:
            {
                SessionStore store = SessionStore.getInstance(activity);
                String token = store.getToken();
                if (token != null && !token.isEmpty())
                {
                    SessionTokenCache.syncToken(store, token, store.getPhone());
                }
                // Kind 6 runs on the UI thread and starts the background thread that runs kind 3.
                activity.runOnUiThread(new MallWebTask(activity, 6));
                return;
            }
            case 5:
            {
                activity.closeMall();
                return;
            }
            case 6:
            {
                if (activity.isWebViewAlive())
                {
                    (new Thread(new MallWebTask(activity, 3))).start();
                }
                return;
            }
            case 7:
            {
                    Intent intent = new Intent();
                    intent.putExtra("mall_web_result_select_nav_id", 2131297321);
                    intent.putExtra("mall_web_result_launch_profile_shoot", true);
                    // -1 is Activity.RESULT_OK; the intent carries a nav item id and the
                    // launch-profile-shoot flag for the caller to act on.
                    activity.setResult(-1, intent);
                    activity.finish();
                    return;
            }
            default:
                {
                    final WebView webView = activity.webView;
                    // With no web view there is no page history to consult, so the mall is closed
                    // directly.
                    if (webView == null)
                    {
                        activity.closeMall();
                    }
                    else
                    {
                        // Goes back one page inside the web app if it has history, otherwise the callback closes the mall.
                        webView.evaluateJavascript("(function(){try{var p=typeof getCurrentPages==='function'?getCurrentPages():[];if(p&&p.length>1){uni.navigateBack({delta:1});return 1;}}catch(e){}return 0;})();",
                                new PageNavigateCallback(activity, 0));
                    }
                    return;
                }
        }
    }
}
