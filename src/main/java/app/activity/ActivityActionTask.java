package app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;

import app.core.TaskRunner;
import app.media.util.AppHelper;
import app.ui.AudioSceneView;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import app.webbridge.JsBridge;

import com.raldevan.app.R;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MiniProgramActivity;

/**
 * A page request run on the UI thread, chosen by kind: 10 starts the accessory scan, 11 starts
 * pairing an accessory by its code, 12 colours the bars from "background|accent".
 */
public final class ActivityActionTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final WebView webView;
    public final String first;
    public final String second;

    public ActivityActionTask(JsBridge bridge, Activity activity, WebView webView, int kind) {
        this(activity, webView, null, null, kind);
    }

    public ActivityActionTask(Activity activity, WebView webView, String code, int kind) {
        this(activity, webView, code, null, kind);
    }

    public ActivityActionTask(Activity activity, String first, String second, int kind) {
        this(activity, null, first, second, kind);
    }

    private ActivityActionTask(Activity activity, WebView webView, String first, String second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.webView = webView;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                // Accessories are scanned by the device page of a mini program only.
                if (activity instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) activity).startBleScan(webView);
                } else {
                    ToastHelper.showToast(activity, activity.getString(R.string.ble_notice), 0);
                }
                return;
            case 11: {
                AudioSceneView controller = activity instanceof MiniProgramActivity
                        ? ((MiniProgramActivity) activity).getController() : null;
                if (controller != null) {
                    // The code also goes to the controller's code field, as a scanned code does.
                    controller.codeInput.setText(first);
                    controller.updateConfirmEnabled();
                    controller.hideCodeKeyboard();
                }
                // The pairing job (app.core.TaskRunner kind 7) sends the code to the device and
                // reports "accessory_bind_result" or "accessory_bind_error" to the page.
                new Thread(new TaskRunner(7, new AppHelper(activity, webView, first)), "AccessoryBind").start();
                return;
            }
            default:
                if (activity instanceof AudioWebActivity) {
                    ((AudioWebActivity) activity).applyThemeColors(first, second);
                } else if (first != null && !first.isEmpty()) {
                    AudioAppUtils.applyStatusBarColor(activity.getWindow(), AudioWebActivity.parseColorOr(Color.BLACK, first));
                }
        }
    }
}
