/*
 * Serves as result callback, string callback and window-insets listener for a profile editing
 * activity, with kind choosing the result branch. Kinds 0 and 2 pass a picked or captured image
 * Uri to postBackground as UiTask2 code 24. Kind 3 takes a file path returned by another activity
 * and processes it on the activity's executor. Other kinds read the result as a permission grant.
 * accept stores a trimmed signature and rebinds fields; onApplyWindowInsets ignores kind.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.raldevan.app.ui.ProfileInfoActivity;

import app.util.StringCallback;
import app.util.ToastHelper;

import java.io.File;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ProfileInfoCallback implements ActivityResultCallback, StringCallback, OnApplyWindowInsetsListener {
    public final int kind;
    public final ProfileInfoActivity activity;

    public ProfileInfoCallback(ProfileInfoActivity profileInfoActivity, int i) {
        this.kind = i;
        this.activity = profileInfoActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ProfileInfoActivity profileInfoActivity;
        Uri uri;
        switch (this.kind) {
            case 0:
                profileInfoActivity = this.activity;
                uri = (Uri) obj;
                int i = ProfileInfoActivity.DEFAULT_CODE;
                // A null Uri is ignored.
                if (uri != null) {
                    profileInfoActivity.postBackground(new UiTask2(profileInfoActivity, 24, uri));
                    return;
                }
                return;
            case 2:
                profileInfoActivity = this.activity;
                // The Boolean only says whether capture succeeded; the image Uri comes from the
                // activity's cameraUri field, not from the result.
                if (!((Boolean) obj).booleanValue()) {
                    return;
                }
                uri = profileInfoActivity.cameraUri;
                int i2 = ProfileInfoActivity.DEFAULT_CODE;
                if (uri != null) {
                    profileInfoActivity.postBackground(new UiTask2(profileInfoActivity, 24, uri));
                    return;
                }
                return;
            case 3:
                ActivityResult activityResult = (ActivityResult) obj;
                int i3 = ProfileInfoActivity.DEFAULT_CODE;
                ProfileInfoActivity profileInfoActivity2 = this.activity;
                int i4 = activityResult.getResultCode();
                Intent intent = activityResult.getData();
                // -1 is Activity.RESULT_OK; the result_path extra must be non-empty and name an
                // existing file.
                if (i4 == -1 && intent != null) {
                    String stringExtra = intent.getStringExtra("result_path");
                    if (stringExtra != null && !stringExtra.isEmpty()) {
                        File file = new File(stringExtra);
                        if (file.exists()) {
                            // profileStale is set before submitting and reset if execute throws,
                            // for example when the executor rejects the task, with an error toast
                            // shown.
                            profileInfoActivity2.profileStale = true;
                            try {
                                profileInfoActivity2.executor.execute(new ProfileInfoRunnable(profileInfoActivity2, file, 0));
                                return;
                            } catch (Exception unused) {
                                profileInfoActivity2.profileStale = false;
                                ToastHelper.showToast(profileInfoActivity2, profileInfoActivity2.getString(2131887474), 0);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                int i5 = ProfileInfoActivity.DEFAULT_CODE;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                ProfileInfoActivity profileInfoActivity3 = this.activity;
                // A granted permission opens the camera; a denial shows a toast and nothing else.
                if (booleanValue) {
                    profileInfoActivity3.openCamera();
                    return;
                } else {
                    ToastHelper.showToast(profileInfoActivity3, profileInfoActivity3.getString(2131887483), 0);
                    return;
                }
        }
    }

    @Override
    public void accept(String value) {
        String str;
        ProfileInfoActivity profileInfoActivity = this.activity;
        // Null becomes the empty string; other values lose leading and trailing whitespace, so "
        // hi " is stored as "hi".
        if (value == null) {
            str = "";
        } else {
            int i = ProfileInfoActivity.DEFAULT_CODE;
            str = value.trim();
        }
        profileInfoActivity.signature = str;
        profileInfoActivity.bindProfileFields();
    }

    // Adds the bottom inset plus 8dp of spacing to the view's bottom padding.
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int i = ProfileInfoActivity.DEFAULT_CODE;
        AppCompatActivity baseActivity = this.activity;
        // Type 2 is WindowInsetsCompat.Type.navigationBars().
        Insets insets = windowInsetsCompat.getInsets(2);
        // setPadding replaces the bottom padding rather than adding to it, so repeated inset
        // dispatches do not accumulate. At density 3.0 with insets.bottom of 48, the padding becomes 24
        // + 48 = 72 px.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Math.round(8 * baseActivity.getResources().getDisplayMetrics().density) + insets.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }
}
