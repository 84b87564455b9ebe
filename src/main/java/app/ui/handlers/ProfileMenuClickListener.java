/*
 * Dispatches taps on the profile page's menu entries, one instance per entry, by kind. Most kinds
 * wrap their work in a runnable and hand it to the fragment's runWhenLoggedIn. The rest act
 * directly, and some of those check isAdded before calling requireContext. Kinds 10 and 11 share
 * one action, as do 14 and 18, and so do 19 and every kind above it.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.SessionStore;
import app.util.ConfigStore;
import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseMemberActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;
import com.raldevan.app.ui.QRCodeScannerActivity;

import org.json.JSONObject;

public final class ProfileMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MallProfileFragment fragment;

    public ProfileMenuClickListener(MallProfileFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
        case 0: {
            boolean debugFlag = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 11);
            // runWhenLoggedIn decides whether the action runs now. The ProfileTaskRunnable code selects
            // what it does.
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 1: {
            boolean debugFlag2 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment2 = this.fragment;
            // Kinds 1 to 4 run the same navigation with different tab keys: "mutual", "following"
            // and "followers" pass 0 as the last argument, and "all" passes 1.
            NavigateRunnable runnable = new NavigateRunnable(fragment2, "mutual", 0);
            fragment2.runWhenLoggedIn(runnable);
            return;
        }
        case 2: {
            boolean debugFlag3 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment3 = this.fragment;
            NavigateRunnable runnable2 = new NavigateRunnable(fragment3, "following", 0);
            fragment3.runWhenLoggedIn(runnable2);
            return;
        }
        case 3: {
            boolean debugFlag4 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment4 = this.fragment;
            NavigateRunnable runnable3 = new NavigateRunnable(fragment4, "followers", 0);
            fragment4.runWhenLoggedIn(runnable3);
            return;
        }
        case 4: {
            boolean debugFlag5 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment5 = this.fragment;
            NavigateRunnable runnable4 = new NavigateRunnable(fragment5, "all", 1);
            fragment5.runWhenLoggedIn(runnable4);
            return;
        }
        case 5: {
            MallProfileFragment fragment = this.fragment;
            JSONObject userInfo = fragment.userInfo;
            // The entry does nothing until userInfo has loaded; UiTask2 gets the JSONObject as it
            // stands at tap time.
            if (userInfo != null) {
                fragment.runWhenLoggedIn(new UiTask2(fragment, 18, userInfo));
            }
            return;
        }
        case 6: {
            boolean debugFlag6 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            // Kinds 0, 6, 7, 9, 13 and 16 differ only in the ProfileTaskRunnable number they pass
            // (11, 6, 4, 7, 3, 5), each deferred through runWhenLoggedIn.
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 6);
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 7: {
            boolean debugFlag7 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 4);
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 8: {
            boolean debugFlag8 = MallProfileFragment.debugFlag;
            Fragment fragment = this.fragment;
            if (fragment.isAdded()) {
                // Unlike the runWhenLoggedIn kinds, this entry checks hasUserJson itself and only
                // shows a login toast, without deferring anything.
                if (!SessionStore.getInstance(fragment.requireContext()).hasUserJson()) {
                    ToastHelper.showToast(fragment.requireContext(), R.string.action_login);
                    return;
                }
                Context context = fragment.requireContext();
                int primaryColor = EnterpriseMemberActivity.PRIMARY_COLOR;
                context.startActivity(new Intent(context, EnterpriseMemberActivity.class));
                return;
            }
            return;
        }
        case 9: {
            boolean debugFlag9 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 7);
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 10: {
            boolean debugFlag10 = MallProfileFragment.debugFlag;
            Fragment fragment = this.fragment;
            if (fragment.isAdded()) {
                // Kinds 10 and 11 both clear ConfigStore with a null second argument; nothing
                // happens when the fragment isn't added.
                ConfigStore.clear(fragment.requireContext(), null);
                return;
            }
            return;
        }
        case 11: {
            boolean debugFlag11 = MallProfileFragment.debugFlag;
            Fragment fragment = this.fragment;
            if (fragment.isAdded()) {
                ConfigStore.clear(fragment.requireContext(), null);
                return;
            }
            return;
        }
        case 12: {
            boolean debugFlag12 = MallProfileFragment.debugFlag;
            // Settings opens directly, with no login or isAdded check.
            Context context = this.fragment.requireContext();
            int zeroFlag = ProfileSettingsActivity.ZERO_FLAG;
            context.startActivity(new Intent(context, ProfileSettingsActivity.class));
            return;
        }
        case 13: {
            boolean debugFlag13 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 3);
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 14: {
            boolean debugFlag14 = MallProfileFragment.debugFlag;
            ((MallProfileFragment) this.fragment).openProfileOrLogin();
            return;
        }
        case 15: {
            boolean debugFlag15 = MallProfileFragment.debugFlag;
            Fragment fragment = this.fragment;
            try {
                // Any exception from starting the scanner, such as ActivityNotFoundException, is
                // turned into a toast instead of propagating.
                fragment.startActivity(new Intent(fragment.requireContext(), QRCodeScannerActivity.class));
                return;
            } catch (Exception e) {
                ToastHelper.showToast(fragment.requireContext(), R.string.scanner_open_failed);
                return;
            }
        }
        case 16: {
            boolean debugFlag16 = MallProfileFragment.debugFlag;
            MallProfileFragment fragment = this.fragment;
            ProfileTaskRunnable action = new ProfileTaskRunnable(fragment, 5);
            fragment.runWhenLoggedIn(action);
            return;
        }
        case 17: {
            boolean debugFlag17 = MallProfileFragment.debugFlag;
            Fragment fragment = this.fragment;
            // Feedback opens without a login check, and only while the fragment is added.
            if (fragment.isAdded()) {
                Context context = fragment.requireContext();
                int defaultType = FeedbackActivity.DEFAULT_TYPE;
                context.startActivity(new Intent(context, FeedbackActivity.class));
                return;
            }
            return;
        }
        case 18: {
            boolean debugFlag18 = MallProfileFragment.debugFlag;
            ((MallProfileFragment) this.fragment).openProfileOrLogin();
            return;
        }
        case 19: {
            boolean debugFlag19 = MallProfileFragment.debugFlag;
            ((MallProfileFragment) this.fragment).copyRaldevanNo();
            return;
        }
        default: {
            boolean debugFlag20 = MallProfileFragment.debugFlag;
            ((MallProfileFragment) this.fragment).copyRaldevanNo();
            return;
        }
        }
    }
}
