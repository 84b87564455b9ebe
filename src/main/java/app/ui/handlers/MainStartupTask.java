/*
 * A Runnable that MainActivity uses for one of several startup jobs, chosen by mode. Mode 0
 * refreshes the profile tab, or flags a refresh for later when the tab is not attached. Mode 1
 * shows the profile's expiry prompt, once per prompt key, and records shown keys in shared
 * preferences. Mode 2 starts a background task at most once every 45 seconds. Mode 3 handles a
 * deep link from the activity's intent, and other modes set up the mall WebView. Modes share state
 * through the static fields MallProfileFragment.pendingRefresh, MallApi.enabled and
 * AsyncUtils.lastCallTime.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.account.SessionStore;
import app.deeplink.DeepLinkUtils;
import app.exec.AsyncUtils;
import app.mall.ClickListener;
import app.mall.DismissListener;
import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.NavigationClickListener;
import app.ui.ActivityTask;

import com.raldevan.app.ui.MainActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.Fragment;

public final class MainStartupTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainStartupTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        JSONObject profile;
        JSONObject expiryPrompt;
        String promptKey;
        switch (this.mode) {
            case 0:
                int unused0 = MainActivity.INITIAL_INDEX;
                // When the tab is missing, of another type or not added, pendingRefresh is set so
                // the refresh can happen later. When the tab is added, the flag is cleared and a
                // ProfileTaskRunnable (mode 8) runs through runWhenLoggedIn.
                Fragment profileTab = this.activity.getSupportFragmentManager().findFragmentByTag("tab_profile");
                if (profileTab instanceof MallProfileFragment) {
                    MallProfileFragment mallProfileFragment = (MallProfileFragment) profileTab;
                    if (!mallProfileFragment.isAdded()) {
                        MallProfileFragment.pendingRefresh = true;
                        return;
                    } else {
                        MallProfileFragment.pendingRefresh = false;
                        mallProfileFragment.runWhenLoggedIn(new ProfileTaskRunnable(mallProfileFragment, 8));
                        return;
                    }
                }
                MallProfileFragment.pendingRefresh = true;
                return;
            case 1:
                int unused1 = MainActivity.INITIAL_INDEX;
                MainActivity mainActivity = this.activity;
                // MallApi.enabled is set just before the dialog is shown. While it is true, this
                // mode does nothing, and it is reset here only if showing fails.
                if (!mainActivity.isFinishing() && !mainActivity.isFinishing() && !MallApi.enabled && SessionStore.getInstance(mainActivity).hasUserJson()) {
                    profile = SessionStore.getInstance(mainActivity).getProfileJson();
                    // Requires an expiryPrompt object in the stored profile, with show set to true
                    // and a promptKey that is not blank after trimming.
                    if (!mainActivity.isFinishing() && !MallApi.enabled && profile != null && (expiryPrompt = profile.optJSONObject("expiryPrompt")) != null && expiryPrompt.optBoolean("show", false) && !TextUtils.isEmpty(promptKey = expiryPrompt.optString("promptKey", "").trim())) {
                        // shown_keys holds the keys already shown as one newline-separated string.
                        String shownKeys = mainActivity.getSharedPreferences("raldevan_em_expiry_prompt", 0).getString("shown_keys", "");
                        // Each prompt key is shown only once.
                        if (!TextUtils.isEmpty(shownKeys)) {
                            for (String shownKey : shownKeys.split("\n")) {
                                if (promptKey.equals(shownKey)) {
                                    return;
                                }
                            }
                        }
                        String title = expiryPrompt.optString("title", mainActivity.getString(2131886834));
                        String message = expiryPrompt.optString("message", "");
                        // With an empty message nothing is shown and the key is not recorded, so a
                        // later run can still show it.
                        if (!TextUtils.isEmpty(message)) {
                            boolean grainEnough = expiryPrompt.optBoolean("grainEnough", true);
                            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("raldevan_em_expiry_prompt", 0);
                            String storedKeys = sharedPreferences.getString("shown_keys", "");
                            // Rebuilds the list: up to 40 earlier non-empty keys in stored order,
                            // then the current key at the end. For example, stored "a\nb" with key
                            // "c" becomes "a\nb\nc". With 41 stored keys, the 41st is dropped.
                            StringBuilder sb = new StringBuilder();
                            if (!TextUtils.isEmpty(storedKeys)) {
                                int kept = 0;
                                for (String storedKey : storedKeys.split("\n")) {
                                    if (!TextUtils.isEmpty(storedKey) && !promptKey.equals(storedKey)) {
                                        if (kept >= 40) {
                                            break;
                                        }
                                        if (sb.length() > 0) {
                                            sb.append('\n');
                                        }
                                        sb.append(storedKey);
                                        kept++;
                                    }
                                }
                            }
                            if (sb.length() > 0) {
                                sb.append('\n');
                            }
                            sb.append(promptKey);
                            // The key is saved before the dialog is shown, so it counts as shown
                            // even if show throws.
                            sharedPreferences.edit().putString("shown_keys", sb.toString()).apply();
                            MallApi.enabled = true;
                            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                            alertDialogBuilder.setTitle(title);
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.setOnDismissListener(new DismissListener(0));
                            alertDialogBuilder.setNegativeButton(2131886835, new ClickListener(0));
                            // grainEnough defaults to true when missing. It picks the positive
                            // button's label and passes NavigationClickListener mode 1 when true
                            // and 0 when false.
                            if (grainEnough) {
                                alertDialogBuilder.setPositiveButton(2131886836, new NavigationClickListener(mainActivity, 1));
                            } else {
                                alertDialogBuilder.setPositiveButton(2131886838, new NavigationClickListener(mainActivity, 0));
                            }
                            try {
                                alertDialogBuilder.show();
                                return;
                            } catch (Exception ignored) {
                                MallApi.enabled = false;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                int unused2 = MainActivity.INITIAL_INDEX;
                Activity activity = this.activity;
                if (!activity.isFinishing()) {
                    ExecutorService unusedExecutor = AsyncUtils.executor;
                    if (!activity.isFinishing()) {
                        // lastCallTime is updated before the session check, so a run with no
                        // stored user still uses up the 45-second window.
                        long now = System.currentTimeMillis();
                        // Run at most once every 45 seconds.
                        if (now - AsyncUtils.lastCallTime >= 45000L) {
                            AsyncUtils.lastCallTime = now;
                            // The task runs on the shared executor only when a user is stored and
                            // the initialized flag is still false.
                            if (SessionStore.getInstance(activity).hasUserJson() && !AsyncUtils.initialized.get()) {
                                AsyncUtils.executor.execute(new ActivityTask(activity, 1));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                int unused3 = MainActivity.INITIAL_INDEX;
                Activity activity2 = this.activity;
                // Passes the activity's current intent to the deep-link handler.
                DeepLinkUtils.handleDeepLinkIntent(activity2, activity2.getIntent());
                return;
            default:
                Activity activity3 = this.activity;
                // The mall WebView is set up only while the activity is not finishing.
                if (!activity3.isFinishing()) {
                    MallFeedManager.INSTANCE.initWebView(activity3);
                    return;
                }
                return;
        }
    }
}
