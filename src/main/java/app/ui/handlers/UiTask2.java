package app.ui.handlers;

import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.StringResult;
import app.runner.ActivityCallback;
import app.account.DialogUtil;
import app.mall.ActionClickListener3;
import app.mall.ClickActionListener;
import app.prefs.AppPrefs;
import app.remote.CountedLabel;
import app.util.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raldevan.app.R;

import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.MallWebActivity;
import app.account.SessionStore;

import java.util.List;

/**
 * Runs the step selected by {@code kind} against {@code target} with {@code payload}. Kind 0
 * deletes the feedback ids in payload for FeedbackHistoryActivity, off the main thread.
 */
public final class UiTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public UiTask2(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FeedbackHistoryActivity activity = (FeedbackHistoryActivity) this.target;
                StringResult result = MallApi.deleteFeedback(SessionTokenCache.getSessionToken(activity.getApplicationContext()), (List) this.payload);
                // Any kind past 28 lands in ActivityCallback's delete-result branch.
                activity.runOnUiThread(new ActivityCallback(activity, 29, result));
                return;
            }
            case 1: {
                // The catalog fetch failed: its message, or the generic one, as a toast.
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
                if (!fragment.isAdded()) return;
                Throwable error = (Throwable) this.payload;
                String message = error != null ? error.getMessage() : null;
                ToastHelper.showToast(fragment.requireContext(),
                        message != null && !message.isEmpty() ? message : fragment.getString(R.string.load_failed), 0);
                return;
            }
            case 2: {
                showUpgradeDialog((MiniProgramHomeFragment) this.target, (CountedLabel) this.payload);
                return;
            }
            case 7: {
                // Back on the mall page while signed in: the stored login goes to the page.
                MallWebActivity activity = (MallWebActivity) this.target;
                SessionStore store = (SessionStore) this.payload;
                String openId = store.getOpenId();
                String token = store.getToken();
                if (openId != null && !openId.isEmpty() || token != null && !token.isEmpty()) {
                    activity.runOnUiThread(new MallWebLoadTask(activity, openId, token, store.getNickname(), store.getPhone(), 0));
                }
                return;
            }
            case 8:
                ((MallWebActivity) ((WebChromeHandler) this.target).host).onPermissionRequest((PermissionRequest) this.payload);
                return;
            default:
                VideoKinds.run(this.kind, this.target, this.payload);
                return;
        }
    }

    /**
     * Offers a newer app version once per version: "later" (or closing) keeps asking on the next
     * check, "ignore" stores the version, "update" opens the store.
     */
    private static void showUpgradeDialog(MiniProgramHomeFragment fragment, CountedLabel update) {
        if (update == null || !update.firstFlag || !fragment.isAdded() || fragment.active) return;
        String version = update.label;
        AppPrefs prefs = fragment.localStore;
        if (prefs != null && version != null && !version.isEmpty()
                && ((SharedPreferences) prefs.prefs).getBoolean("app_upgrade_ignore_" + version, false)) {
            return;
        }
        Context context = fragment.requireContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DialogUtil.dp(context, 20);
        content.setPadding(pad, pad, pad, pad);
        TextView notes = new TextView(context);
        notes.setText(update.description);
        content.addView(notes);
        FrameLayout ignoreButton = new FrameLayout(context);
        TextView ignoreLabel = new TextView(context);
        ignoreLabel.setText(R.string.upgrade_ignore);
        ignoreLabel.setPadding(0, pad / 2, 0, 0);
        ignoreButton.addView(ignoreLabel);
        ignoreButton.setVisibility(update.secondFlag ? View.GONE : View.VISIBLE);
        content.addView(ignoreButton);
        AlertDialog dialog = DialogUtil.createBuilder(context)
                .setTitle(context.getString(R.string.upgrade_title, version))
                .setView(content)
                .setCancelable(!update.secondFlag)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.upgrade_update), (DialogInterface.OnClickListener) null);
        dialog.setOnDismissListener(new PanelDismissListener(fragment, 2));
        ignoreButton.setOnClickListener(new ClickActionListener(fragment, ignoreButton, version, dialog, 1));
        fragment.active = true;
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener3(fragment, 14, dialog));
    }
}
