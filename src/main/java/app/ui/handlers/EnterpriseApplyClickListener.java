/*
 * Routes each click on the enterprise application screen to EnterpriseApplyActivity, with the
 * action code fixed at construction selecting the behaviour. Most codes forward straight to an
 * activity method, while the email check (2) and the submit path (10) validate input first and
 * show a toast on the first problem found. State lives on the activity: its inputs, the submitting
 * flag, the edit and consent flags, and the loaded apply objects, which this listener reads and
 * sometimes overwrites.
 */
package app.ui.handlers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.runner.ActivityCallback;
import app.runner.StringUtils;
import app.util.ToastHelper;
import app.account.DialogUtil;

import com.raldevan.app.ui.EnterpriseApplyActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class EnterpriseApplyClickListener implements View.OnClickListener {
    public final EnterpriseApplyActivity activity;

    public final int action;

    public EnterpriseApplyClickListener(EnterpriseApplyActivity enterpriseApplyActivity, int action) {
        this.action = action;
        this.activity = enterpriseApplyActivity;
    }

    @Override
    public final void onClick(View view) {
        EnterpriseApplyActivity enterpriseApplyActivity;
        String string;
        EnterpriseApplyActivity enterpriseApplyActivity2 = this.activity;
        switch (this.action) {
            case 0:
                String[] strArr = EnterpriseApplyActivity.enterpriseTypes;
                enterpriseApplyActivity2.handleBack(true);
                return;
            case 1:
                String[] strArr2 = EnterpriseApplyActivity.enterpriseTypes;
                enterpriseApplyActivity2.enterEditMode();
                return;
            case 2:
                EditText editText = enterpriseApplyActivity2.contactEmailInput;
                // A missing input field is treated as an empty address, which then fails the check
                // below.
                String email = editText != null ? StringUtils.getInputText(editText) : "";
                if (email.isEmpty() || email.length() < 5 || !email.matches("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(enterpriseApplyActivity2, enterpriseApplyActivity2.getString(2131886714), 0);
                    return;
                }
                View view2 = enterpriseApplyActivity2.nextButton;
                if (view2 != null) {
                    view2.setEnabled(false);
                    enterpriseApplyActivity2.nextButton.setText(2131886810);
                }
                // The email goes to ActivityCallback with code 17 on the executor, and this
                // listener does not re-enable the button itself.
                enterpriseApplyActivity2.executor.execute(new ActivityCallback(enterpriseApplyActivity2, 17, email));
                return;
            case 3:
                String[] strArr3 = EnterpriseApplyActivity.enterpriseTypes;
                // The snapshot is taken after clearing, so it records the empty form; taken
                // earlier, it would hold the old values.
                enterpriseApplyActivity2.clearForm();
                enterpriseApplyActivity2.step = "form";
                enterpriseApplyActivity2.formSnapshot = enterpriseApplyActivity2.buildFormSnapshot();
                enterpriseApplyActivity2.updateViewState();
                return;
            case 4:
                enterpriseApplyActivity2.setMoreExpanded(!enterpriseApplyActivity2.expanded);
                return;
            case 5:
                String[] strArr4 = EnterpriseApplyActivity.enterpriseTypes;
                ActivityResultContracts.PickVisualMedia.ImageOnly mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
                // The picker request is limited to images, and the chosen result arrives through
                // the activity's launcher callback, not here.
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
                enterpriseApplyActivity2.activityLauncher.launch(request);
                return;
            case 6:
                // Cases 6 and 8 differ only in the URL shown: licenseImageUrl here versus
                // displayedLicenseUrl below.
                enterpriseApplyActivity2.showFullscreenImage(enterpriseApplyActivity2.licenseImageUrl);
                return;
            case 7:
                String[] strArr5 = EnterpriseApplyActivity.enterpriseTypes;
                enterpriseApplyActivity2.licenseImageUrl = null;
                enterpriseApplyActivity2.refreshLicensePreview();
                return;
            case 8:
                enterpriseApplyActivity2.showFullscreenImage(enterpriseApplyActivity2.displayedLicenseUrl);
                return;
            case 9:
                JSONObject jSONObject = enterpriseApplyActivity2.draftApply;
                // Falls back to getRejectedApply when no draft is held, and the result is passed
                // on without a null check.
                if (jSONObject == null) {
                    jSONObject = enterpriseApplyActivity2.getRejectedApply();
                }
                enterpriseApplyActivity2.showLoadedApply(jSONObject, true, true);
                return;
            case 10:
                AtomicBoolean atomicBoolean = enterpriseApplyActivity2.submitting;
                // compareAndSet lets only one submission proceed at a time; a tap while the flag
                // is already true returns without any message.
                if (atomicBoolean.compareAndSet(false, true)) {
                    // Required fields are checked in the order company name, contact name, contact
                    // phone, license number, and only the first failure is reported.
                    if (TextUtils.isEmpty(enterpriseApplyActivity2.companyNameInput.getText().toString().trim())) {
                        enterpriseApplyActivity = enterpriseApplyActivity2;
                        string = enterpriseApplyActivity.getString(2131886783);
                    } else if (TextUtils.isEmpty(enterpriseApplyActivity2.contactNameInput.getText().toString().trim())) {
                        enterpriseApplyActivity = enterpriseApplyActivity2;
                        string = enterpriseApplyActivity.getString(2131886785);
                    } else if (TextUtils.isEmpty(enterpriseApplyActivity2.contactPhoneInput.getText().toString().trim())) {
                        enterpriseApplyActivity = enterpriseApplyActivity2;
                        string = enterpriseApplyActivity.getString(2131886786);
                    } else {
                        // The license number is optional: empty passes; otherwise, after trimming
                        // and upper-casing, it must be exactly 15 or 18 digits or capital letters,
                        // so a lower-case 15-character entry passes.
                        String upperCase = enterpriseApplyActivity2.licenseNoInput.getText().toString().trim().toUpperCase();
                        if (upperCase.isEmpty()) {
                            enterpriseApplyActivity = enterpriseApplyActivity2;
                            string = null;
                        } else if (upperCase.matches("^[0-9A-Z]{15}$|^[0-9A-Z]{18}$")) {
                            enterpriseApplyActivity = enterpriseApplyActivity2;
                            string = null;
                        } else {
                            enterpriseApplyActivity = enterpriseApplyActivity2;
                            string = enterpriseApplyActivity.getString(2131886715);
                        }
                    }
                    if (string != null) {
                        // The flag is released before the toast, so the user can correct the field
                        // and submit again.
                        atomicBoolean.set(false);
                        ToastHelper.showToast(enterpriseApplyActivity, string, 0);
                        return;
                    }
                    // Edit mode skips the consent requirement, while a new application needs
                    // agreedToTerms or gets the toast below.
                    if (enterpriseApplyActivity2.editMode || enterpriseApplyActivity2.agreedToTerms) {
                        if (enterpriseApplyActivity2.editMode) {
                            // In edit mode the submitting flag stays set when submitApply is
                            // called, and this listener does not clear it on that path.
                            enterpriseApplyActivity2.submitApply();
                            return;
                        }
                        // For a new application the flag is released before any dialog opens, so
                        // the dialog listeners start from a cleared flag.
                        atomicBoolean.set(false);
                        // The timeout is floored at 1, lastLoadTime is subtracted, and the result
                        // is floored at 0; timeoutMillis 5000 and lastLoadTime 2000 give 3000 and
                        // the first dialog, while lastLoadTime 6000 gives 0.
                        long max = Math.max(0L, Math.max(1L, enterpriseApplyActivity2.timeoutMillis) - enterpriseApplyActivity2.lastLoadTime);
                        if (max > 0) {
                            DialogUtil.showConfirmDialog(enterpriseApplyActivity2, enterpriseApplyActivity2.getString(2131886513), enterpriseApplyActivity2.getString(2131886713, new Object[]{EnterpriseApplyActivity.formatNumber(max)}), enterpriseApplyActivity2.getString(android.R.string.cancel), enterpriseApplyActivity2.getString(2131886861), null, new EnterpriseApplyDialogListener(enterpriseApplyActivity2, 3));
                            return;
                        } else {
                            // Here the message shows max(1, timeoutMillis) instead of the
                            // difference, and the dialog uses EnterpriseApplyDialogListener code 0
                            // rather than 3.
                            DialogUtil.showConfirmDialog(enterpriseApplyActivity2, enterpriseApplyActivity2.getString(2131886711), enterpriseApplyActivity2.getString(2131886708, new Object[]{EnterpriseApplyActivity.formatNumber(Math.max(1L, enterpriseApplyActivity2.timeoutMillis))}), enterpriseApplyActivity2.getString(android.R.string.cancel), enterpriseApplyActivity2.getString(2131886710), null, new EnterpriseApplyDialogListener(enterpriseApplyActivity2, 0));
                            return;
                        }
                    }
                    atomicBoolean.set(false);
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(enterpriseApplyActivity2, enterpriseApplyActivity2.getString(2131886769), 0);
                    return;
                }
                return;
            case 11:
                JSONObject jSONObject2 = enterpriseApplyActivity2.currentApply;
                // currentApply takes precedence over rejectedApply, and with neither present the
                // click does nothing.
                if (jSONObject2 == null) {
                    jSONObject2 = enterpriseApplyActivity2.rejectedApply;
                }
                if (jSONObject2 != null) {
                    long optLong = jSONObject2.optLong("id", 0L);
                    // The id comes from the id key, falling back to applyId when id is missing or
                    // not positive; with both absent, optLong gives 0 and no dialog is shown.
                    if (optLong <= 0) {
                        optLong = jSONObject2.optLong("applyId", 0L);
                    }
                    if (optLong > 0) {
                        MaterialAlertDialogBuilder builder = DialogUtil.createDialogBuilder(enterpriseApplyActivity2);
                        builder.setTitle(2131886513);
                        builder.setMessage(2131886718);
                        builder.setNegativeButton(android.R.string.cancel, null);
                        // The resolved id is passed to DialogConfirmListener with code 0, which is
                        // reached only when the positive button is pressed.
                        builder.setPositiveButton(2131886717, new DialogConfirmListener(enterpriseApplyActivity2, optLong, 0));
                        DialogUtil.showDialog(builder);
                        return;
                    }
                    return;
                }
                return;
            case 12:
                String[] strArr6 = EnterpriseApplyActivity.enterpriseTypes;
                enterpriseApplyActivity2.handleBack(false);
                return;
            default:
                String[] strArr7 = EnterpriseApplyActivity.enterpriseTypes;
                enterpriseApplyActivity2.enterEditMode();
                return;
        }
    }
}
