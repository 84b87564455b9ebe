/*
 * Adjusts ProfileHeaderBgActivity's views for system bar insets and handles the results of its
 * image picker, camera, permission and child-activity launches. Picked and captured images both go
 * to ProfileAvatarRunnable mode 0 on the activity's executor. A permission grant opens the camera.
 * An OK result from another screen is passed on as this activity's result before it closes.
 */
package app.ui.handlers;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import app.util.ToastHelper;
import com.raldevan.app.ui.ProfileHeaderBgActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-inset and activity-result callbacks for ProfileHeaderBgActivity.
 */
public final class ProfileHeaderListener implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final ProfileHeaderBgActivity activity;
    public final int mode; // 0 = top-margin inset, 1 = bottom padding inset, 2 = picked image, 3 = camera shot, 4 = camera permission, otherwise activity result

    public ProfileHeaderListener(ProfileHeaderBgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        AppCompatActivity a = activity;
        switch (mode) {
            case 0: {
                Insets bars = insets.getInsets(7);
                // The view must sit in a FrameLayout, because its layout params are cast to
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                // The top margin is bars.top plus 12dp and the start margin is 16dp. At density 3.0
                // with bars.top = 60 that gives 96px and 48px.
                lp.topMargin = bars.top + Math.round(12 * a.getResources().getDisplayMetrics().density);
                lp.setMarginStart(Math.round(16 * a.getResources().getDisplayMetrics().density));
                v.setLayoutParams(lp);
                // The insets are returned as received, so other views still get them. The margins
                // are set outright rather than added, so repeated dispatches give the same values.
                return insets;
            }
            // Every mode other than 0 applies the bottom padding.
            default: {
                Insets bars = insets.getInsets(7);
                float d = a.getResources().getDisplayMetrics().density;
                // The bottom padding is replaced rather than added to, so repeated dispatches
                // don't accumulate. It is bars.bottom + 16dp.
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                        bars.bottom + Math.round(16 * d));
                return insets;
            }
        }
    }

    @Override
    public void onActivityResult(Object o) {
        ProfileHeaderBgActivity a = activity;
        switch (mode) {
            case 2: {
                Uri uri = (Uri) o;
                // A null Uri, as when the picker closes without a choice, starts nothing.
                if (uri != null) {
                    ProfileAvatarRunnable task = new ProfileAvatarRunnable(a, uri, 0);
                    a.executor.execute(task);
                }
                return;
            }
            case 3: {
                Boolean success = (Boolean) o;
                // The captured image is read from captureUri, so captureUri must be set when the
                // camera is launched. A false or null result starts nothing.
                if (Boolean.TRUE.equals(success) && a.captureUri != null) {
                    ProfileAvatarRunnable task = new ProfileAvatarRunnable(a, a.captureUri, 0);
                    a.executor.execute(task);
                }
                return;
            }
            case 4: {
                Boolean granted = (Boolean) o;
                if (granted) {
                    a.launchCamera();
                } else {
                    ToastHelper.showToast(a, a.getString(2131887483), 0);
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) o;
                // Any other result code leaves the activity open with its result unset.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    a.setResult(Activity.RESULT_OK);
                    a.finish();
                }
                return;
            }
        }
    }
}
