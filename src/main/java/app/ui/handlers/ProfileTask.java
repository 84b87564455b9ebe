/*
 * Runs profile screen jobs, with the mode choosing the job. Mode 0 reposts itself to the UI thread
 * as mode 3. Modes 1 to 3 refresh the views, mode 4 shows a toast, and modes 5 and 6 end an
 * in-flight save with an error toast. Any other mode loads the avatar. Modes 5 and 6 reset the
 * pendingSave flag and the save button that ProfileActionListener's save path sets, which lets
 * another save start.
 */
package app.ui.handlers;

import android.widget.TextView;

import com.raldevan.app.ui.ProfileInfoActivity;

import app.account.SessionStore;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.util.ToastHelper;

import java.io.File;

import org.json.JSONObject;

public final class ProfileTask implements Runnable {
    public final int mode;
    public final ProfileInfoActivity activity;

    public ProfileTask(ProfileInfoActivity profileInfoActivity, int mode) {
        this.mode = mode;
        this.activity = profileInfoActivity;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        ProfileInfoActivity profileInfoActivity = this.activity;
        switch (currentMode) {
            case 0: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                // Hops to the UI thread so the view refresh in mode 3 runs there.
                profileInfoActivity.runOnUiThread(new ProfileTask(profileInfoActivity, 3));
                return;
            }
            case 1:
                // Skips the refresh while the profile is marked stale.
                if (!profileInfoActivity.profileStale) {
                    profileInfoActivity.refreshViews();
                }
                return;
            case 2: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.refreshViews();
                return;
            }
            case 3: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.refreshViews();
                return;
            }
            case 4: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.getClass();
                ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887474), 0);
                return;
            }
            case 5: {
                // Clears the in-flight flag and re-enables the save button; the two modes differ
                // only in their toast message.
                profileInfoActivity.pendingSave = false;
                TextView saveButton = profileInfoActivity.accountView;
                if (saveButton != null) {
                    saveButton.setEnabled(true);
                    profileInfoActivity.accountView.setAlpha(1.0f);
                }
                ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887648), 0);
                return;
            }
            case 6: {
                profileInfoActivity.pendingSave = false;
                TextView saveButton = profileInfoActivity.accountView;
                if (saveButton != null) {
                    saveButton.setEnabled(true);
                    profileInfoActivity.accountView.setAlpha(1.0f);
                }
                ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887597), 0);
                return;
            }
            default:
                // Load the avatar only if nothing is shown yet
                if (profileInfoActivity.avatarView.getDrawable() == null) {
                    SessionStore sessionStore = SessionStore.getInstance(profileInfoActivity);
                    File cachedFile = AvatarUtils.cachedAvatarFile(sessionStore.getLocalAvatarPath());
                    if (cachedFile != null) {
                        AvatarUtils.loadLocalAvatar(profileInfoActivity.avatarView, cachedFile);
                    } else {
                        JSONObject profile = profileInfoActivity.profileJson;
                        Object model;
                        if (profile == null) {
                            // With no profileJson there is no model, so the default avatar is
                            // shown.
                            model = null;
                        } else {
                            model = AvatarUtils.buildGlideModel(AvatarUtils.getAvatarUrl(profile), AvatarUtils.getOpenId(profile),
                                    AvatarUtils.sessionKeyOf(sessionStore), profileInfoActivity.localEditTime, AvatarUtils.hasAvatarFlag(profile));
                        }
                        if (model != null) {
                            AvatarUtils.loadAvatarObject(profileInfoActivity.avatarView, model, true);
                        } else {
                            AvatarUtils.showDefaultAvatar(profileInfoActivity.avatarView);
                        }
                    }
                }
                return;
        }
    }
}
