/*
 * Handles clicks on the profile screen, with the constructor's mode choosing the action. Modes 0
 * and 1 open the avatar source chooser. Mode 2 edits the nickname, mode 3 edits the signature,
 * mode 4 opens a photo menu, mode 5 opens a birthday picker and mode 6 saves. Any other mode
 * closes the activity. The edit actions read and write the activity's current profile fields such
 * as nickname, signature and birthday. The save action compares those fields with their saved
 * counterparts and sends only the fields that differ to a background task. While that task runs,
 * the pendingSave flag and a disabled save button prevent a second save.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileInfoActivity;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.mall.DialogDismissListener;
import app.util.ToastHelper;
import app.ui.ClickHandler2;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.media2.ImageUtils;

public final class ProfileActionListener implements View.OnClickListener {
    public final int mode;
    public final ProfileInfoActivity activity;

    public ProfileActionListener(ProfileInfoActivity profileInfoActivity, int mode) {
        this.mode = mode;
        this.activity = profileInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = this.mode;
        ProfileInfoActivity profileInfoActivity = this.activity;
        switch (currentMode) {
            // Modes 0 and 1 are two entry points to the same avatar source dialog.
            case 0: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.showAvatarSourceDialog();
                return;
            }
            case 1: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                profileInfoActivity.showAvatarSourceDialog();
                return;
            }
            // Nickname editing needs stored user JSON that is non-empty. Each missing case shows
            // its own toast and stops before any dialog is built.
            case 2: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                SessionStore sessionStore = SessionStore.getInstance(profileInfoActivity);
                if (!sessionStore.hasUserJson()) {
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887583), 0);
                    return;
                }
                String rawUserJson = sessionStore.getUserJsonString();
                if (rawUserJson == null || rawUserJson.isEmpty()) {
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887648), 0);
                    return;
                }
                float density = profileInfoActivity.getResources().getDisplayMetrics().density;
                // Converts dp to px with rounding. For example, at density 2.75, 24 dp gives
                // (int)(66.0 + 0.5) = 66 px and 8 dp gives (int)(22.0 + 0.5) = 22 px.
                int horizontalMargin = (int) ((24.0f * density) + 0.5f);
                int verticalMargin = (int) ((8.0f * density) + 0.5f);
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(profileInfoActivity, 2131952286);
                EditText editText = new EditText(contextThemeWrapper);
                editText.setHint(2131887519);
                editText.setInputType(8193);
                editText.setSingleLine(true);
                DialogUtil.styleEditText(editText);
                // Pre-fills the current nickname and puts the cursor at its end. An empty nickname
                // leaves only the hint showing.
                if (!profileInfoActivity.nickname.isEmpty()) {
                    editText.setText(profileInfoActivity.nickname);
                    editText.setSelection(editText.length());
                }
                FrameLayout frameLayout = new FrameLayout(contextThemeWrapper);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
                frameLayout.addView(editText, layoutParams);
                MaterialAlertDialogBuilder newThemedBuilder = DialogUtil.newBuilder(profileInfoActivity);
                newThemedBuilder.setTitle(2131887520);
                newThemedBuilder.setView(frameLayout);
                // The positive button gets no listener here; DialogShowListener2, attached before
                // show(), receives the dialog and the edit text when it appears.
                newThemedBuilder.setPositiveButton(2131887638, null);
                newThemedBuilder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = newThemedBuilder.create();
                dialog.setOnShowListener(new DialogShowListener2(profileInfoActivity, dialog, editText, 0));
                dialog.show();
                return;
            }
            case 3: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                if (profileInfoActivity.checkSessionReady()) {
                    // Shown only when the session is ready. ProfileInfoCallback in mode 1 receives
                    // the result, and the current signature is passed in as the starting text.
                    DialogUtil.showInputDialog(profileInfoActivity, profileInfoActivity.getString(2131887521), null, profileInfoActivity.getString(2131887655), profileInfoActivity.signature, 16385, 120, profileInfoActivity.getString(2131886500), profileInfoActivity.getString(2131887638), new ProfileInfoCallback(profileInfoActivity, 1));
                    return;
                }
                return;
            }
            case 4: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                if (profileInfoActivity.checkSessionReady()) {
                    // Builds a bottom sheet with a title and take photo, pick image and cancel
                    // entries. The two photo entries go to ProfilePhotoMenuListener with modes 2
                    // and 3, and cancel just dismisses the sheet.
                    View menuView = profileInfoActivity.getLayoutInflater().inflate(2131492964, null);
                    BottomSheetDialog sheetDialog = new BottomSheetDialog(profileInfoActivity, 2131952393);
                    sheetDialog.setContentView(menuView);
                    sheetDialog.setOnShowListener(new DialogShowListener(sheetDialog, 3));
                    ImageUtils.expandBottomSheet(sheetDialog);
                    TextView titleView = (TextView) menuView.findViewById(R.id.manageTitle);
                    TextView takePhotoView = (TextView) menuView.findViewById(R.id.takePhotoBtn);
                    TextView pickImageView = (TextView) menuView.findViewById(R.id.pickImageBtn);
                    TextView cancelView = (TextView) menuView.findViewById(R.id.cancelBtn);
                    titleView.setText(2131887550);
                    takePhotoView.setText(2131887548);
                    pickImageView.setText(2131887547);
                    cancelView.setText(2131887549);
                    takePhotoView.setOnClickListener(new ProfilePhotoMenuListener(profileInfoActivity, sheetDialog, 2));
                    pickImageView.setOnClickListener(new ProfilePhotoMenuListener(profileInfoActivity, sheetDialog, 3));
                    cancelView.setOnClickListener(new DialogDismissListener(sheetDialog, 6));
                    sheetDialog.show();
                    return;
                }
                return;
            }
            case 5: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                if (profileInfoActivity.checkSessionReady()) {
                    // Today's date in the default time zone is the upper bound for the picker;
                    // Calendar months are 0-based, so 1 is added.
                    TimeZone timeZone = TimeZone.getDefault();
                    Calendar instance = Calendar.getInstance(timeZone);
                    int currentYear = instance.get(1);
                    int currentMonthIndex = instance.get(2);
                    int currentMonth = currentMonthIndex + 1;
                    int currentDay = instance.get(5);
                    String birthdayText;
                    // Source order for the birthday: the activity's current value, then
                    // profileJson's birthday, then the session user's birthday or birthDate. An
                    // empty string means none was found.
                    if (!profileInfoActivity.birthday.isEmpty()) {
                        birthdayText = profileInfoActivity.birthday;
                    } else {
                        // Fall back to the birthday stored in the session user object
                        JSONObject userJson = SessionStore.getInstance(profileInfoActivity).getUserJson();
                        String sessionBirthday;
                        if (userJson == null) {
                            sessionBirthday = "";
                        } else {
                            String cleanText = ProfileInfoActivity.cleanText(userJson.optString("birthday", ""));
                            sessionBirthday = !cleanText.isEmpty() ? cleanText : ProfileInfoActivity.cleanText(userJson.optString("birthDate", ""));
                        }
                        JSONObject jSONObject = profileInfoActivity.profileJson;
                        if (jSONObject != null) {
                            birthdayText = jSONObject.optString("birthday", "").trim();
                            if (birthdayText.isEmpty()) {
                                birthdayText = sessionBirthday;
                            }
                        } else {
                            birthdayText = sessionBirthday;
                        }
                    }
                    // The substrings below expect a yyyy-MM-dd shape. For example, 1995-07-14
                    // gives year 1995, month 7 and day 14.
                    String parseBirthday = ProfileInfoActivity.parseBirthday(birthdayText);
                    int year = 2000;
                    int month;
                    int day;
                    if (parseBirthday != null) {
                        month = 1;
                        // Each field is parsed in turn, so a failure keeps the fields already
                        // read. If the day fails, the year and month stand and the day becomes 1.
                        // If nothing parses, the date is 2000-01-01.
                        try {
                            year = Integer.parseInt(parseBirthday.substring(0, 4));
                            month = Integer.parseInt(parseBirthday.substring(5, 7));
                            day = Integer.parseInt(parseBirthday.substring(8, 10));
                        } catch (Exception e) {
                            day = 1;
                        }
                    } else {
                        day = 1;
                        month = 1;
                    }
                    // The default lenient Calendar normalises impossible dates, so 2001-02-30 is
                    // read back as 2001-03-02 before clamping.
                    Calendar instance2 = Calendar.getInstance(timeZone);
                    instance2.clear();
                    instance2.set(year, month - 1, day);
                    int clampYear = instance2.get(1);
                    int clampMonth = instance2.get(2) + 1;
                    int clampDay = instance2.get(5);
                    // Keep the date between 1900-01-01 and today
                    if (clampYear < 1900) {
                        instance2.clear();
                        instance2.set(1900, 0, 1);
                    } else if (clampYear > currentYear || (clampYear == currentYear && (clampMonth > currentMonth || (clampMonth == currentMonth && clampDay > currentDay)))) {
                        instance2.clear();
                        instance2.set(currentYear, currentMonthIndex, currentDay);
                    }
                    int pickedYear = instance2.get(1);
                    int pickedMonth = instance2.get(2) + 1;
                    int pickedDay = instance2.get(5);
                    LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(profileInfoActivity, 2131952181));
                    View dialogView = inflater.inflate(2131492963, (ViewGroup) null);
                    BottomSheetDialog birthdayDialog = new BottomSheetDialog(profileInfoActivity, 2131952364);
                    birthdayDialog.setContentView(dialogView);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.title);
                    TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
                    TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm);
                    NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.pickerYear);
                    NumberPicker numberPicker2 = (NumberPicker) dialogView.findViewById(R.id.pickerMonth);
                    NumberPicker numberPicker3 = (NumberPicker) dialogView.findViewById(R.id.pickerDay);
                    titleView.setText(2131887540);
                    cancelView.setText(2131886500);
                    confirmView.setText(2131886506);
                    profileInfoActivity.setupPicker(numberPicker);
                    profileInfoActivity.setupPicker(numberPicker2);
                    profileInfoActivity.setupPicker(numberPicker3);
                    numberPicker.setMinValue(1900);
                    numberPicker.setMaxValue(currentYear);
                    numberPicker.setValue(pickedYear);
                    numberPicker2.setMinValue(1);
                    numberPicker2.setMaxValue(12);
                    numberPicker2.setValue(pickedMonth);
                    // The day picker starts at 1..31; updateDayPicker is then given the bounds and
                    // the chosen day.
                    numberPicker3.setMinValue(1);
                    numberPicker3.setMaxValue(31);
                    numberPicker3.setValue(pickedDay);
                    profileInfoActivity.updateDayPicker(numberPicker, numberPicker2, numberPicker3, currentYear, currentMonth, currentDay, pickedDay);
                    // One listener watches year and month changes, so a change in either can
                    // update the day picker. The day picker has no listener of its own.
                    PickerChangeListener pickerChangeListener = new PickerChangeListener(profileInfoActivity, numberPicker, numberPicker2, numberPicker3, currentYear, currentMonth, currentDay, 0);
                    numberPicker.setOnValueChangedListener(pickerChangeListener);
                    numberPicker2.setOnValueChangedListener(pickerChangeListener);
                    cancelView.setOnClickListener(new DialogDismissListener(birthdayDialog, 4));
                    confirmView.setOnClickListener(new ClickHandler2(profileInfoActivity, numberPicker, numberPicker2, numberPicker3, birthdayDialog, 3));
                    birthdayDialog.show();
                    // Posted to run after the sheet's view has been laid out, carrying the chosen
                    // day.
                    dialogView.post(new UiTask(profileInfoActivity, numberPicker, numberPicker2, numberPicker3, pickedDay, 0));
                    return;
                }
                return;
            }
            case 6:
                // pendingSave blocks a second save while one is in flight.
                if (profileInfoActivity.pendingSave || !profileInfoActivity.checkSessionReady()) {
                    return;
                }
                JSONObject changes = new JSONObject();
                try {
                    // Only fields that differ from their saved copies go into the request. An
                    // empty changed nickname stops the save with a toast and sends nothing.
                    if (!profileInfoActivity.nickname.equals(profileInfoActivity.savedNickname)) {
                        if (profileInfoActivity.nickname.isEmpty()) {
                            ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887596), 0);
                            return;
                        } else {
                            changes.put("nickname", profileInfoActivity.nickname);
                        }
                    }
                    if (!profileInfoActivity.signature.equals(profileInfoActivity.savedSignature)) {
                        changes.put("signature", profileInfoActivity.signature);
                    }
                    int selectedGender = profileInfoActivity.genderCode;
                    if (selectedGender != profileInfoActivity.savedGenderCode) {
                        changes.put("gender", selectedGender);
                    }
                    if (!profileInfoActivity.birthday.equals(profileInfoActivity.savedBirthday)) {
                        changes.put("birthday", profileInfoActivity.birthday);
                    }
                } catch (Exception e) {
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887597), 0);
                    return;
                }
                // Nothing changed, so a toast is shown and no request is made.
                if (changes.length() == 0) {
                    ToastHelper.showToast(profileInfoActivity, profileInfoActivity.getString(2131887598), 0);
                    return;
                }
                // The new birthday is passed separately only when it is part of the changes, and
                // is null otherwise.
                String changedBirthday = changes.has("birthday") ? profileInfoActivity.birthday : null;
                if (profileInfoActivity.checkSessionReady()) {
                    // Marks the save as in flight and dims the save button to 0.55 alpha;
                    // ProfileTask modes 5 and 6 clear this state and restore full alpha.
                    profileInfoActivity.pendingSave = true;
                    TextView saveButton = profileInfoActivity.accountView;
                    if (saveButton != null) {
                        saveButton.setEnabled(false);
                        profileInfoActivity.accountView.setAlpha(0.55f);
                    }
                    profileInfoActivity.postBackground(new MultiTaskRunnable(profileInfoActivity, changes, changedBirthday, 2));
                    return;
                }
                return;
            default: {
                int code = ProfileInfoActivity.DEFAULT_CODE;
                // Any unlisted mode closes the screen.
                profileInfoActivity.finish();
                return;
            }
        }
    }
}
