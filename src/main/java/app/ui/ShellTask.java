/*
 * Runnable holding four WebPlayerView steps, chosen by action: re-run the page's layout script,
 * handle back navigation, fetch a product number and pass it on, or flush JsBridge's deferred
 * calls. Back navigation prefers a MiniProgramActivity host's own handler. Otherwise it finishes
 * whichever Activity the view's context wraps.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import app.device.DeviceHelper;
import app.mall.MultiTaskRunnable;
import app.webbridge.JsBridge;
import app.account.WebViewCallbacks;

import com.raldevan.app.ui.MiniProgramActivity;

/**
 * Runnable running one of several WebPlayerView tasks chosen by {@code action}.
 */
public final class ShellTask implements Runnable {
    public final int action;
    public final WebPlayerView container;

    public ShellTask(WebPlayerView container, int action) {
        this.action = action;
        this.container = container;
    }

    @Override
    public void run() {
        final WebPlayerView container = this.container;
        switch (action) {
            case 0:
                // The script calls relayoutShellChrome if the page defines it, otherwise
                // resetShellLayoutInsets if that is defined, and otherwise does nothing. The null
                // callback drops the script's result.
                container.webView.evaluateJavascript("if(typeof relayoutShellChrome==='function'){relayoutShellChrome();}else if(typeof resetShellLayoutInsets==='function'){resetShellLayoutInsets();}", null);
                break;
            case 1:
                {
                    WebViewCallbacks host = container.listener;
                    if (host != null && host.getActivity() instanceof MiniProgramActivity) {
                        ((MiniProgramActivity) host.getActivity()).handleBackPressed();
                        return;
                    }
                    Activity activity = null;
                    Context ctx = container.getContext();
                    // Unwraps ContextWrapper layers until an Activity turns up. A chain that ends
                    // in a context that is not a wrapper leaves activity null, and nothing is
                    // finished.
                    while (ctx instanceof ContextWrapper) {
                        if (ctx instanceof Activity) {
                            activity = (Activity) ctx;
                            break;
                        }
                        ctx = ((ContextWrapper) ctx).getBaseContext();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
                break;
            case 2:
                String shellResult = DeviceHelper.fetchProductNo(container.defaultShell);
                // The fetched value goes back through View.post, so the MultiTaskRunnable that
                // receives it runs on the UI thread.
                container.post(new MultiTaskRunnable(container, 12, shellResult));

                break;
            default:
                JsBridge.dispatchDeferred(container.webView);
                break;
        }
    }
}
