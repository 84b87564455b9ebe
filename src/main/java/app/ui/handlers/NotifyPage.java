/*
 * Serves AudioWebActivity as both a window-insets listener and an activity-result callback, with
 * kind choosing which result it handles. Kind 1 finishes a login flow: it checks the returned
 * token and phone, then starts a BackgroundTask thread with the pending login code. Other kinds
 * take a runtime-permission result and grant or deny the WebView's pending PermissionRequest. The
 * insets callback pads the view, sizes the bottom bar to the navigation inset and pushes that
 * inset into the page when it changes.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.raldevan.app.ui.AudioWebActivity;

import app.account.SessionStore;
import app.core.AppUtils;
import app.runner.ActivityCallback;
import app.ui.BackgroundTask;
import app.util.ToastHelper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class NotifyPage implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final int kind;
    public final AudioWebActivity activity;

    public NotifyPage(AudioWebActivity audioWebActivity, int kind) {
        this.kind = kind;
        this.activity = audioWebActivity;
    }

    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        switch (this.kind) {
            case 1:
                ActivityResult activityResult = (ActivityResult) obj;
                boolean inForeground = AudioWebActivity.sInForeground;
                AudioWebActivity resultActivity = this.activity;
                // -1 is Activity.RESULT_OK; on any other code the pending login code is only
                // cleared.
                if (activityResult.getResultCode() == -1) {
                    Intent intent = activityResult.getData();
                    String token = intent != null ? intent.getStringExtra("result_token") : null;
                    String phone = intent != null ? intent.getStringExtra("result_phone") : null;
                    // With no token the stored session is cleared, but the thread still starts; a
                    // missing phone falls back to the stored one.
                    if (token == null || token.isEmpty()) {
                        SessionStore.getInstance(resultActivity).clearSession();
                    }
                    if (phone == null || phone.isEmpty()) {
                        phone = SessionStore.getInstance(resultActivity).getPhone();
                    }
                    // The code is read before it is reset to 0, so the thread gets the pending
                    // value; both branches leave it at 0.
                    int loginCode = resultActivity.pendingLoginCode;
                    new Thread(new BackgroundTask(resultActivity, phone, loginCode, 1)).start();
                    resultActivity.pendingLoginCode = 0;
                    return;
                }
                resultActivity.pendingLoginCode = 0;
                return;
            default:
                Boolean granted = (Boolean) obj;
                AudioWebActivity audioWebActivity = this.activity;
                PermissionRequest permissionRequest = audioWebActivity.pendingPermissionRequest;
                // The field is cleared before answering, so a second result finds nothing to
                // answer; with no pending request the result is ignored.
                audioWebActivity.pendingPermissionRequest = null;
                if (permissionRequest != null) {
                    if (granted.booleanValue()) {
                        // Grants every resource the page asked for; a denial also shows a long
                        // toast from a string resource.
                        permissionRequest.grant(permissionRequest.getResources());
                        return;
                    } else {
                        permissionRequest.deny();
                        ToastHelper.showToast(audioWebActivity, audioWebActivity.getString(2131886350), 1);
                        return;
                    }
                }
                return;
        }
    }

    @Override // OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        boolean inForeground = AudioWebActivity.sInForeground;
        AudioWebActivity audioWebActivity = this.activity;
        WindowInsetsCompat insetsImpl = windowInsets;
        Insets topInsets = insetsImpl.getInsets(129);
        Insets navigationInsets = insetsImpl.getInsets(2);
        Insets sideInsets = insetsImpl.getInsets(131);
        // Bottom padding stays 0; the bottom bar below takes the navigation inset height instead.
        view.setPadding(sideInsets.left, topInsets.top, sideInsets.right, 0);
        View bottomBar = audioWebActivity.findViewById(2131296466);
        if (bottomBar != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = Math.max(0, navigationInsets.bottom);
                bottomBar.setLayoutParams(layoutParams);
            }
            bottomBar.setBackgroundColor(audioWebActivity.textColor);
            // The bar is shown only when the navigation inset is positive, and is hidden
            // otherwise.
            bottomBar.setVisibility(navigationInsets.bottom > 0 ? 0 : 8);
        }
        int bottomInset = navigationInsets.bottom;
        WebView webView = audioWebActivity.webView;
        // tintColor holds the last inset sent, so the script is posted only when the bottom inset
        // changes.
        if (webView != null && bottomInset >= 0 && bottomInset != audioWebActivity.tintColor) {
            audioWebActivity.tintColor = bottomInset;
            // Hands the bottom inset in dp to the page as a CSS variable.
            float density = Math.max(audioWebActivity.getResources().getDisplayMetrics().density, 0.01f);
            webView.post(new ActivityCallback(audioWebActivity, 7, AppUtils.buildScript(Math.max(0, Math.round(bottomInset / density)), "(function(){try{var r=document.documentElement;r.style.setProperty('--bottom-safe-inset','", "px');if(typeof window.relayoutShellChrome==='function'){window.relayoutShellChrome({});}}catch(e){}})();")));
        }
        // Returns the insets unchanged, so they are not consumed here.
        return windowInsets;
    }
}
