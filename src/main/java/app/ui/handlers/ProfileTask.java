package app.ui.handlers;

import android.widget.TextView;

import com.raldevan.app.ui.ProfileInfoActivity;

import app.account.SessionStore;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.util.ToastHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * Profile-screen work selected by mode. Mode 0 hops to the UI thread and refreshes the views as
 * mode 3. Mode 1 reloads only while the activity is not stopped, and mode 2 reloads always.
 */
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
                profileInfoActivity.runOnUiThread(new ProfileTask(profileInfoActivity, 3));
                return;
            }
            case 1:
                if (!profileInfoActivity.stopped) {
                    profileInfoActivity.loadProfile();
                }
                return;
            case 2: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.loadProfile();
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
                // Modes 5 and 6 undo the saving state set by ProfileActionListener: they re-enable
                // the button and restore full alpha. They differ only in the toast.
                profileInfoActivity.saving = false;
                TextView saveButton = profileInfoActivity.saveButton;
                if (saveButton != null) {
                    saveButton.setEnabled(true);
                    profileInfoActivity.saveButton.setAlpha(1.0f);
                }
                ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887648), 0);
                return;
            }
            case 6: {
                profileInfoActivity.saving = false;
                TextView saveButton = profileInfoActivity.saveButton;
                if (saveButton != null) {
                    saveButton.setEnabled(true);
                    profileInfoActivity.saveButton.setAlpha(1.0f);
                }
                ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887597), 0);
                return;
            }
            default:
                // Load the avatar only if nothing is shown yet
                if (profileInfoActivity.avatarView.getDrawable() == null) {
                    SessionStore sessionStore = SessionStore.getInstance(profileInfoActivity);
                    File cachedFile = AvatarUtils.findCachedAvatar(sessionStore.getUserId());
                    if (cachedFile != null) {
                        AvatarUtils.loadFile(profileInfoActivity.avatarView, cachedFile);
                    } else {
                        String baseUrl = AvatarUtils.getImageBaseUrl(sessionStore);
                        long userId = MallApi.resolveUserId(profileInfoActivity.profile, profileInfoActivity.userId);
                        JSONObject profile = profileInfoActivity.profile;
                        Object model;
                        if (profile == null) {
                            model = null;
                        } else {
                            String avatarPath = AvatarUtils.getAvatarPath(profile);
                            boolean hasAvatar = AvatarUtils.hasAvatar(profile);
                            model = AvatarUtils.buildAvatarModel(avatarPath, AvatarUtils.getAvatarVersion(profile), baseUrl, userId, hasAvatar);
                        }
                        if (model != null) {
                            AvatarUtils.loadModel(profileInfoActivity.avatarView, model, true);
                        } else {
                            AvatarUtils.showDefault(profileInfoActivity.avatarView);
                        }
                    }
                }
                return;
        }
    }
}
