/*
 * Runnable that performs one of several small view actions chosen by an action code, meant to be
 * posted so it runs later.
 */
package app.mall;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raldevan.app.ui.setting.SettingActivity;

import app.util.ClickDebounceInstaller;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

public final class ViewAction implements Runnable {
    public final int action;
    public final View view;

    public ViewAction(int action, View view) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        switch (this.action) {
            case 0:
                // Restores the view's scale to 1 over 140 ms.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).start();
                break;
            // Code 1 and the default both show the soft keyboard for the view, with flags 0 and 1
            // respectively.
            case 1:
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            case 2:
                // Codes 2 and 3 both ask for insets to be dispatched again; code 3 first loads
                // SettingActivity's static field.
                ViewCompat.requestApplyInsets(view);
                break;
            case 3:
                // Ensures SettingActivity is initialized first
                int SettingActivity_initialIndex = SettingActivity.initialIndex;
                ViewCompat.requestApplyInsets(view);
                break;
            case 4:
                // Codes 4 and 5 behave identically.
                ClickDebounceInstaller.installDebounce(view);
                break;
            case 5:
                ClickDebounceInstaller.installDebounce(view);
                break;
            default:
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                break;
        }
    }
}
