package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.account.SessionStore;
import app.mall.MallApi;
import app.util.ToastHelper;

import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.WalletActivity;

/**
 * What a profile-tab entry opens once the user is signed in; the kind picks the entry:
 * 3 pending orders, 4 wallet, 5 and 6 the profile, 7 coupons, 11 favourites.
 */
public final class ProfileAction implements Runnable {
    public final int kind;
    public final Object target;

    public ProfileAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        MallProfileFragment fragment = (MallProfileFragment) target;
        if (!fragment.isAdded()) return;
        Context context = fragment.requireContext();
        switch (kind) {
            case 3:
                new NavigateRunnable(fragment, "pending", 1).run();
                return;
            case 4:
                fragment.startActivity(new Intent(context, WalletActivity.class));
                return;
            case 7:
                openMallPage(fragment, "#/pages/coupon/list");
                return;
            case 11:
                openMallPage(fragment, "#/pages/favorite/list");
                return;
            default:
                fragment.openProfileOrLogin();
                return;
        }
    }

    /** A page of the mall web app, signed in with the stored session. */
    private static void openMallPage(MallProfileFragment fragment, String page) {
        Context context = fragment.requireContext();
        SessionStore store = SessionStore.getInstance(context);
        String sessionKey = store.getSessionKey();
        if (!MallApi.isMd5Hex(sessionKey)) {
            sessionKey = store.getToken();
        }
        if (sessionKey == null || sessionKey.isEmpty()) {
            ToastHelper.showToast(context, 2131887648);
            return;
        }
        String url = MallApi.resolveUrl(MallApi.buildWebUrl(sessionKey, store.getPhone()), page);
        fragment.startActivity(MallWebActivity.createIntent(context, url, true));
    }
}
