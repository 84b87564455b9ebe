/*
 * Serves ProfileVideoPreviewActivity in two roles. As a completion callback, it hides the progress
 * bar and shows a toast. As an insets listener, it stores the status-bar top inset in
 * activity.sourceType, moves a view below that inset, pads the bottom bar above the navigation bar
 * and posts ProfilePreviewTask kind 1. That task reads sourceType for the video view's top margin,
 * so the store must happen before the post, as it does here.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import app.util.ToastHelper;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ProfilePreviewInsetsListener implements
        CompletionCallback, OnApplyWindowInsetsListener {

    public final ProfileVideoPreviewActivity activity;

    public ProfilePreviewInsetsListener(final ProfileVideoPreviewActivity ac) {

        this.activity = ac;
    }

    @Override public void onFinished() {
        if (this.activity.progressBar != null) {
            this.activity.progressBar.setVisibility(View.GONE);
        }
        ToastHelper.showToast(this.activity, this.activity.getString(2131887747), 0);
    }

    @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        final WindowInsetsCompat impl = insets;
        // In WindowInsetsCompat.Type, 1 is statusBars and 2 is navigationBars. sourceType here
        // holds a pixel inset.
        this.activity.sourceType = impl.getInsets(1).top;
        final int id = impl.getInsets(2).bottom;
        final View button = this.activity.findViewById(2131297445);
        if (button != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button.getLayoutParams();
            // 4 dp is converted with the screen density. For example, at density 3 that is 12 px,
            // and with a 72 px inset the top margin becomes 84.
            layoutParams.topMargin = this.activity.sourceType + Math.round(4 * this.activity.getResources().getDisplayMetrics().density);
            button.setLayoutParams(layoutParams);
        }
        if (this.activity.bottomBar != null) {
            // The bottom padding is 12 dp plus the navigation inset. For example, density 2.75
            // gives round(33) = 33, and with a 66 px inset the padding is 99.
            this.activity.bottomBar.setPadding(this.activity.bottomBar.getPaddingLeft(), this.activity.bottomBar.getPaddingTop(), this.activity.bottomBar.getPaddingRight(), Math.round(12 * this.activity.getResources().getDisplayMetrics().density) + id);
        }
        if (this.activity.videoView != null && this.activity.bottomBar != null) {
            // Posting defers the video resize to a later message-loop turn. Both views are checked
            // for null first.
            this.activity.bottomBar.post(new ProfilePreviewTask(this.activity, 1));
        }
        return insets;
    }
}
