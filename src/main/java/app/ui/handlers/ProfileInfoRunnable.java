/*
 * Carries one avatar file through a step of the profile info screen chosen by kind: 0 saves it, 1
 * hands it to the crop screen, and any other kind stores it as the local avatar and shows it.
 */
package app.ui.handlers;

import android.content.Intent;

import app.account.SessionStore;
import app.mall.AvatarUtils;

import com.raldevan.app.ui.ProfileAvatarCropActivity;
import com.raldevan.app.ui.ProfileInfoActivity;

import java.io.File;

public final class ProfileInfoRunnable implements Runnable {

    public final int kind;
    public final ProfileInfoActivity activity;
    public final File file;

    public ProfileInfoRunnable(ProfileInfoActivity activity, File file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        File file = this.file;
        ProfileInfoActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                try {
                    // Exceptions from saveAvatar are not rethrown; a UiTask2 with code 25 is
                    // posted through runOnUiThread instead, so the error report runs on the main
                    // thread whichever thread runs this.
                    activity.saveAvatar(file);
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    activity.runOnUiThread(new UiTask2(activity, 25, e));
                    return;
                }
            }
            case 1: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                activity.getClass();
                String path = file.getAbsolutePath();
                Intent intent = new Intent(activity, ProfileAvatarCropActivity.class);
                // The crop screen receives only the absolute path, under "source_path", and its
                // result returns to the activity through cropLauncher.
                intent.putExtra("source_path", path);
                activity.cropLauncher.launch(intent);
                return;
            }
            default: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                activity.getClass();
                SessionStore sessionStore = SessionStore.getInstance(activity);
                // The path is persisted in SessionStore before the image is loaded into
                // avatarView.
                sessionStore.saveLocalAvatarPath(file.getAbsolutePath());
                AvatarUtils.loadLocalAvatar(activity.avatarView, file);
                return;
            }
        }
    }
}
