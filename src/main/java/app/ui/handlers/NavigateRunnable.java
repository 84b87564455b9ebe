/*
 * Opens a screen from the profile fragment, treating the stored string as a tab or an order
 * filter. Action 0 opens the relations screen on the tab that normalizeTab makes of it. Any other
 * action builds an order-list URL and opens it in the mall web view. Both do nothing when the
 * fragment is no longer attached, because requireContext would throw then.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.account.SessionStore;
import app.mall.MallApi;
import app.util.ToastHelper;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;

public final class NavigateRunnable implements Runnable {

    public final int action;

    public final MallProfileFragment fragment;

    /**
     * Tab name for action 0 and order filter for the others; the order path calls isEmpty on it
     * directly, so there it must be non-null.
     */
    public final String filter;

    public NavigateRunnable(MallProfileFragment mallProfileFragment, String str, int i5) {
        this.action = i5;
        this.fragment = mallProfileFragment;
        this.filter = str;
    }

    @Override
    public final void run() {
        String str = this.filter;
        MallProfileFragment mallProfileFragment = this.fragment;
        switch (action) {
            case 0:
                if (mallProfileFragment.isAdded()) {
                    Context context = mallProfileFragment.requireContext();
                    Intent intent = new Intent(context, ProfileRelationsActivity.class);
                    intent.putExtra("tab", ProfileRelationsActivity.normalizeTab(str));
                    mallProfileFragment.startActivity(intent);
                    return;
                }
                return;
            default:
                if (mallProfileFragment.isAdded()) {
                    String phone = SessionStore.getInstance(mallProfileFragment.requireContext()).getPhone();
                    SessionStore sessionStore = SessionStore.getInstance(mallProfileFragment.requireContext());
                    String sessionKey = sessionStore.getSessionKey();
                    // A session key that is not MD5 hex is replaced by the token, and a null token
                    // by the empty string. An empty key then ends in a toast instead of opening
                    // the page.
                    if (!MallApi.isMd5Hex(sessionKey)) {
                        sessionKey = sessionStore.getToken();
                        if (sessionKey == null) {
                            sessionKey = "";
                        }
                    }
                    if (sessionKey.isEmpty()) {
                        ToastHelper.showToast(mallProfileFragment.requireContext(), 2131887648);
                        return;
                    }
                    String buildWebUrl = MallApi.buildWebUrl(sessionKey, phone);
                    String str2 = str;
                    // An empty filter or "all" opens the unfiltered list. Any other value is
                    // URL-encoded into the query, so "to pay" becomes
                    // "#/pages/order/list?filter=to%20pay".
                    String concat = str2.isEmpty() || "all".equals(str2) ? MallApi.resolveUrl(buildWebUrl, "#/pages/order/list") : MallApi.resolveUrl(buildWebUrl, "#/pages/order/list?filter=".concat(Uri.encode(str2)));
                    mallProfileFragment.startActivity(MallWebActivity.createIntent(mallProfileFragment.requireContext(), concat, true));
                    return;
                }
                return;
        }
    }
}
