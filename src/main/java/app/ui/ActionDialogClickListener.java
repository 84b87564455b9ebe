package app.ui;

import app.ui.handlers.FavoritesController;
import app.account.DialogUtil;
import app.runner.ActivityCallback;
import app.runner.UiTaskRunnable;
import app.background.ProgrammingPanel;
import android.app.Activity;
import app.prefs.AppPrefs;


import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Collections;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * One listener serves several dialogs. The target must match the type for actionId, or the cast
 * throws ClassCastException. Any id above 10 takes the barcode branch.
 */
public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final Object target;

    public ActionDialogClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0:
                ((PendingTask) target).run();
                return;
            case 1:
                ((SharedPreferences) ((AppPrefs) target).prefs).edit().putBoolean("privacyConsentRecording", false).putBoolean("privacyOptionalConsentsSet", true).apply();
                return;
            case 2:
                AudioLoginActivity activity = (AudioLoginActivity) target;
                activity.openRegionPicker(activity.subMode == 2 || activity.registerRegionGated);
                return;
            case 3:
                EditAddressActivity addressActivity = (EditAddressActivity) target;
                // Only an existing address being edited (mode 1, positive id) can become the
                // default; any other state closes the screen. The flag is set before the
                // background task, so a second click queues nothing.
                if (addressActivity.mode == 1 && addressActivity.addressId > 0L) {
                    if (!addressActivity.saving) {
                        addressActivity.saving = true;
                        addressActivity.executor.execute(new UiTaskRunnable(7, addressActivity));
                    }
                    return;
                } else {
                    addressActivity.finish();
                    return;
                }
            case 4:
                int i = EnterpriseProductLinkEditActivity.FLAG_NONE;
                ((EnterpriseProductLinkEditActivity) target).finish();
                return;
            case 5:
                FeedbackDetailActivity feedbackDetailActivity = (FeedbackDetailActivity) target;
                // dataLoaded is set first, so repeat clicks while loading do nothing; non-positive
                // ids are ignored.
                if (!feedbackDetailActivity.dataLoaded && feedbackDetailActivity.feedbackId > 0L) {
                    feedbackDetailActivity.dataLoaded = true;
                    feedbackDetailActivity.replyButton.setEnabled(false);
                    feedbackDetailActivity.replyButton.setAlpha(0.4f);
                    feedbackDetailActivity.dismissLoadingDialog();
                    ProgressBar progressBar = new ProgressBar(feedbackDetailActivity);
                    // Converts 24dp to pixels with rounding; density 2.75 gives 66.5, stored as
                    // 66.
                    int applyDimension = (int) ((feedbackDetailActivity.getResources().getDisplayMetrics().density * 24.0f) + 0.5f);
                    FrameLayout frameLayout = new FrameLayout(feedbackDetailActivity);
                    frameLayout.setPadding(applyDimension, applyDimension, applyDimension, applyDimension);
                    // -2, -2 and 17 are WRAP_CONTENT, WRAP_CONTENT and Gravity.CENTER.
                    frameLayout.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, 17));
                    MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(feedbackDetailActivity);
                    builder.setTitle(2131887012);
                    builder.setView(frameLayout);
                    builder.setCancelable(false);
                    feedbackDetailActivity.loadingDialog = builder.create();
                    feedbackDetailActivity.loadingDialog.show();
                    // The request carries the single feedback id as a one-element list.
                    feedbackDetailActivity.loadExecutor.execute(new ActivityCallback(feedbackDetailActivity, 26, Collections.singletonList(Long.valueOf(feedbackDetailActivity.feedbackId))));
                    return;
                }
                return;
            case 6:
                MallShootActivity mallShootActivity = (MallShootActivity) target;
                // Recording is stopped before the cancelled result (0) is set and the screen
                // closes.
                mallShootActivity.stopRecording();
                mallShootActivity.setResult(0);
                mallShootActivity.finish();
                return;
            case 7:
                ((FavoritesController) target).startPlayback();
                return;
            case 8:
                int i2 = ProfileVideoPreviewActivity.ZERO_FLAG;
                Context context = (ProfileVideoPreviewActivity) target;
                context.startActivity(ProfileVideoDraftsActivity.createIntent(context));
                return;
            case 9:
                ((BottomSheetDialog) target).dismiss();
                return;
            // Clears the actions, notifies the adapter, then persists, so the saved program list
            // ends up empty.
            case 10:
                ((ProgrammingPanel) target).actions.clear();
                ((ProgrammingPanel) target).adapter.notifyDataSetChanged();
                ((ProgrammingPanel) target).savePrograms();
                return;
            default:
                ((Activity) target).finish();
                return;
        }
    }
}
