/*
 * Handles clicks for ProfileHeaderCropActivity, with kind choosing the button. Kind 0 finishes
 * with result code 0, kind 1 resets the crop view, and any other kind starts the crop processing
 * job, UiTaskRunnable kind 18, on the activity's executor.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileHeaderCropActivity;

import app.runner.UiTaskRunnable;

public final class CropActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileHeaderCropActivity activity;

    public CropActivityClickListener(ProfileHeaderCropActivity profileHeaderCropActivity, int kind) {
        this.kind = kind;
        this.activity = profileHeaderCropActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileHeaderCropActivity profileHeaderCropActivity = this.activity;
        switch (this.kind) {
            case 0:
                                profileHeaderCropActivity.setResult(0);
                profileHeaderCropActivity.finish();
                break;
            case 1:
                profileHeaderCropActivity.cropView.reset();
                break;
            default:
                // compareAndSet lets only the first click start the job, so a double tap cannot
                // queue two jobs; further clicks do nothing while isProcessing stays true.
                if (profileHeaderCropActivity.isProcessing.compareAndSet(false, true)) {
                    profileHeaderCropActivity.executor.execute(new UiTaskRunnable(18, profileHeaderCropActivity));
                    break;
                }
                break;
        }
    }
}
