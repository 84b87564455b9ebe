/*
 * Handles clicks on the profile header background screen. The source sheet is a bottom sheet
 * dialog built from an inflated layout, with a title, two pick buttons and a third button wired to
 * a DialogDismissListener holding the dialog. Saving runs HeaderBackgroundSaveTask on the
 * activity's executor, so the click returns without waiting for the save.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.mall.DialogDismissListener;
import app.media2.ImageUtils;

import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Mode 0 cancels, mode 1 opens the background source sheet, and any other mode saves the background to the gallery.
 */
public final class ProfileHeaderBgClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileHeaderBgActivity activity;

    public ProfileHeaderBgClickListener(ProfileHeaderBgActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileHeaderBgActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // 0 is Activity.RESULT_CANCELED, so the caller gets a cancelled result when
                    // this screen closes.
                    activity.setResult(0);
                    activity.finish();
                    return;
                }
            case 1:
                {
                    // Inflated with a null parent; the view is attached to the dialog by
                    // setContentView below.
                    View sheetView = activity.getLayoutInflater().inflate(2131492962, null);
                    BottomSheetDialog dialog = new BottomSheetDialog(activity, 2131952393);
                    dialog.setContentView(sheetView);
                    // The show listener and expandBottomSheet are applied before dialog.show, so
                    // they are in place when the sheet first appears.
                    dialog.setOnShowListener(new DialogShowListener(dialog, 1));
                    ImageUtils.expandBottomSheet(dialog);
                    TextView titleView = (TextView) sheetView.findViewById(2131296508);
                    // Only the title lookup is null-checked; the three button lookups below are
                    // used directly and need those views in the layout.
                    if (titleView != null) {
                        titleView.setText(2131887555);
                    }
                    // Both pick options receive the dialog. Mode 0 picks from the gallery, mode 1 takes a photo.
                    sheetView.findViewById(2131296505).setOnClickListener(new ImagePickerClickListener(activity, dialog, 0));
                    sheetView.findViewById(2131296506).setOnClickListener(new ImagePickerClickListener(activity, dialog, 1));
                    sheetView.findViewById(2131296507).setOnClickListener(new DialogDismissListener(dialog, 3));
                    dialog.show();
                    return;
                }
            default:
                {
                    // Task mode 1 goes to the executor, and the click handler returns without
                    // waiting for it.
                    HeaderBackgroundSaveTask task = new HeaderBackgroundSaveTask(activity, 1);
                    activity.executor.execute(task);
                    return;
                }
        }
    }
}
