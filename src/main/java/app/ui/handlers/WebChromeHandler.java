/*
 * WebChromeClient shared by two web activities, with kind choosing the host. Kind 0 expects an
 * AudioWebActivity and any other kind a MallWebActivity, so a mismatched host throws
 * ClassCastException. Permission requests are passed on to the host's UI thread, a cancelled
 * request clears the host's matching pending one, and file choosers are delegated to the host.
 */
package app.ui.handlers;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MallWebActivity;

import java.util.Objects;

import app.runner.ActivityCallback;

public final class WebChromeHandler extends WebChromeClient {
    /**
     * Beyond choosing the host, the console handler treats kind 1 specially.
     */
    public final int kind;
    public final AppCompatActivity host;

    public WebChromeHandler(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.kind) {
            case 1:
                // The message fields are read but not logged.
                if (consoleMessage != null) {
                    Objects.toString(consoleMessage.messageLevel());
                    consoleMessage.message();
                    consoleMessage.sourceId();
                    consoleMessage.lineNumber();
                }
                return super.onConsoleMessage(consoleMessage);
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // Each request is reposted to the host's UI thread instead of being answered here: kind 0
        // through ActivityCallback kind 9, other kinds through UiTask2 kind 8.
        switch (this.kind) {
            case 0:
                ((AudioWebActivity) this.host).runOnUiThread(new ActivityCallback(this, 9, permissionRequest));
                break;
            default:
                ((MallWebActivity) this.host).runOnUiThread(new UiTask2(this, 8, permissionRequest));
                break;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        switch (this.kind) {
            case 0:
                AudioWebActivity audioWebActivity = (AudioWebActivity) this.host;
                // Clears the field only when the cancelled request is the same object that is
                // still pending, so a newer pending request is kept.
                if (audioWebActivity.pendingPermissionRequest == permissionRequest) {
                    audioWebActivity.pendingPermissionRequest = null;
                }
                break;
            default:
                MallWebActivity mallWebActivity = (MallWebActivity) this.host;
                if (mallWebActivity.pendingPermissionRequest == permissionRequest) {
                    mallWebActivity.pendingPermissionRequest = null;
                }
                break;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        switch (this.kind) {
            case 0:
                // Returns the host's answer, which tells the WebView whether a chooser is being
                // handled and valueCallback will be called.
                return ((AudioWebActivity) this.host).jsBridge.showFileChooser(valueCallback, fileChooserParams);
            default:
                return ((MallWebActivity) this.host).pendingTask.showFileChooser(valueCallback, fileChooserParams);
        }
    }
}
