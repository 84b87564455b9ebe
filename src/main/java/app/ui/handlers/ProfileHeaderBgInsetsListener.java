package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.raldevan.app.ui.ProfileHeaderBgActivity;

import app.device.DeviceHelper;

/**
 * The header background screen's small callbacks: 0 the camera button keeps clear of the
 * navigation bar, 1 the overlay keeps clear of the status bar, 2 a picked photo, 3 a taken
 * photo, 4 the camera permission answer, 5 the crop screen's result.
 */
public final class ProfileHeaderBgInsetsListener implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final ProfileHeaderBgActivity activity;
    public final int kind;

    public ProfileHeaderBgInsetsListener(ProfileHeaderBgActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        float density = activity.getResources().getDisplayMetrics().density;
        if (kind == 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = Math.round(16 * density) + bars.bottom;
                view.setLayoutParams(lp);
            }
        } else {
            view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        }
        return insets;
    }

    @Override
    public void onActivityResult(Object result) {
        ProfileHeaderBgActivity a = activity;
        switch (kind) {
            case 2:
                // A picked image is copied and re-encoded off the main thread.
                if (result != null) {
                    a.executor.execute(new ProfileAvatarRunnable(a, (Uri) result, 0));
                }
                return;
            case 3:
                if (Boolean.TRUE.equals(result) && a.captureUri != null) {
                    a.executor.execute(new ProfileAvatarRunnable(a, a.captureUri, 0));
                }
                return;
            case 4:
                if (Boolean.TRUE.equals(result)) {
                    a.launchCamera();
                }
                return;
            case 5: {
                ActivityResult r = (ActivityResult) result;
                if (r != null && r.getResultCode() == Activity.RESULT_OK) {
                    // The crop screen wrote and uploaded the new background: show it, and tell
                    // the profile page to refresh.
                    DeviceHelper.loadHeaderBgInto(a.profileImage);
                    a.setResult(Activity.RESULT_OK, new Intent());
                }
                return;
            }
            default:
                return;
        }
    }
}
