/*
 * Handles the rows of a profile bottom sheet menu; each branch dismisses the sheet first and then
 * acts on the profile activity. Code 0 opens the system photo picker limited to images. Code 1
 * opens the camera or asks for the camera permission. Code 2 sets genderCode to 1 and any higher
 * code sets it to 2, both then rebinding the profile fields.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileInfoActivity;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.ContextCompat;

public final class ProfilePhotoMenuListener implements View.OnClickListener {
    public final ProfileInfoActivity activity;
    public final BottomSheetDialog dialog;
    public final int action;

    public ProfilePhotoMenuListener(ProfileInfoActivity profileInfoActivity, BottomSheetDialog sheetDialog, int action) {
        this.action = action;
        this.activity = profileInfoActivity;
        this.dialog = sheetDialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatDialog sheetDialog = this.dialog;
        ProfileInfoActivity activity = this.activity;
        switch (this.action) {
            case 0:
                int defaultCode = ProfileInfoActivity.DEFAULT_CODE;
                activity.getClass();
                // Dismissing first keeps the sheet from staying on top of the picker or the
                // permission prompt.
                sheetDialog.dismiss();
                ActivityResultContracts.PickVisualMedia.ImageOnly imageOnly = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
                // ImageOnly limits the picker to images; the chosen image reaches the activity
                // through photoPickLauncher's callback.
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(imageOnly).build();
                activity.photoPickLauncher.launch(request);
                return;
            case 1:
                int defaultCode2 = ProfileInfoActivity.DEFAULT_CODE;
                activity.getClass();
                sheetDialog.dismiss();
                // 0 is PERMISSION_GRANTED; when the permission is missing, the launcher asks for
                // it and opening the camera is then left to that launcher's result callback.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    activity.openCamera();
                    return;
                } else {
                    activity.permissionLauncher.launch("android.permission.CAMERA");
                    return;
                }
            case 2:
                int defaultCode3 = ProfileInfoActivity.DEFAULT_CODE;
                sheetDialog.dismiss();
                activity.genderCode = 1;
                // genderCode is set before bindProfileFields so the rebind shows the new value.
                activity.bindProfileFields();
                return;
            default:
                int defaultCode4 = ProfileInfoActivity.DEFAULT_CODE;
                sheetDialog.dismiss();
                activity.genderCode = 2;
                activity.bindProfileFields();
                return;
        }
    }
}
