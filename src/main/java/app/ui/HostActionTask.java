package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import app.account.WebViewCallbacks;
import app.mall.MultiTaskRunnable;
import app.webbridge.JsBridge;
import com.raldevan.app.ui.MiniProgramActivity;
import app.device.DeviceHelper;

/** Runnable for host-action callbacks. */
public final class HostActionTask implements Runnable {
    public final int id;
    public final EmbeddedWebView host;

    public HostActionTask(EmbeddedWebView host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final void run() {
        // id selects which host action this runnable performs.
        switch (id) {
            case 0:
                JsBridge.dispatchDeferred(host.webView);
                break;
            case 1: // fetch the product number and hand it to the host
                // The product number is read from the program detail and handed to the host
                // message task as action 14.
                String encoded = DeviceHelper.fetchProductNo(host.projectNo);
                host.post(new MultiTaskRunnable(host, 14, encoded));
                break;
            case 2: // finishHost — close the enclosing activity
                WebViewCallbacks listener = host.listener;

                // When the listener's activity is a MiniProgramActivity, its back handling runs
                // instead of finishing an activity directly.
                if (listener == null || !(listener.getActivity() instanceof MiniProgramActivity)) {
                    // find the enclosing Activity under any ContextWrapper layers
                    Context ctx = host.getContext();
                    Activity act = null;
                    // Unwraps ContextWrapper layers until an Activity is found. If none is found,
                    // nothing is finished. An activity that is already finishing is left alone.
                    while (ctx instanceof ContextWrapper) {
                        if (ctx instanceof Activity) {
                            act = (Activity) ctx;
                            break;
                        }
                        ctx = ((ContextWrapper) ctx).getBaseContext();
                    }
                    if (act != null && !act.isFinishing()) {
                        act.finish();
                    }
                } else {
                    ((MiniProgramActivity) listener.getActivity()).handleBackPressed();
                }
                break;
            default: // relayout the web shell chrome
                // Calls relayoutShellChrome when the page defines it, otherwise
                // resetShellLayoutInsets. If neither exists, this does nothing.
                host.webView.evaluateJavascript(
                        "if(typeof relayoutShellChrome==='function'){relayoutShellChrome();}" +
                        "else if(typeof resetShellLayoutInsets==='function'){resetShellLayoutInsets();}",
                        null);
                break;
        }
    }
}
