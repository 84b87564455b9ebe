/*
 * Click handler for the profile settings screen, with kind picking the action; every action works
 * on the ProfileSettingsActivity held by the ConfigStore owner. The actions open a language bottom
 * sheet, the about, feedback, agreement and privacy screens, an info dialog and two confirmation
 * dialogs, or start a logout that runs LogoutTask on the owner's executor. The last two kinds open
 * password change or enterprise apply, but a user with no stored user JSON is sent to audio login
 * instead. Each confirmation sends its confirm button to a ProfileDialogClickListener whose kind
 * chooses the follow-up action.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.raldevan.app.ui.AboutActivity;
import com.raldevan.app.ui.AgreementViewerActivity;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.locale.LanguageOptions;
import app.mall.DialogDismissListener;
import app.media2.ImageUtils;
import app.util.ConfigStore;
import app.util.ToastHelper;

import java.util.concurrent.ExecutorService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final ConfigStore owner;

public ProfileClickListener( final ConfigStore owner, final int id) {
     kind = id;
     this.owner = owner;
    }

    @Override
    public final void onClick( final View v) {
       final ConfigStore owner = this.owner;
        switch (kind)
        {
            case 0:
                {
                    final Activity activity = (ProfileSettingsActivity)owner.activity;
                    // Nothing is shown once the activity is finishing, so no dialog is attached to
                    // a window that is going away.
                    if (!activity.isFinishing())
                    {
                        final View view = LayoutInflater.from(activity).inflate(2131492961, null);
                        final BottomSheetDialog sheetDialog = new BottomSheetDialog(activity, 2131952393);
                        sheetDialog.setContentView(view);
                        // DialogShowListener kind 4 and expandBottomSheet are both applied before
                        // show, so they are in place when the sheet first appears.
                        final DialogShowListener dialogShowListener = new DialogShowListener(sheetDialog, 4);
                        sheetDialog.setOnShowListener(dialogShowListener);
                        ImageUtils.expandBottomSheet(sheetDialog);
                        // The value from d_2.k is passed to each of the three language rows. Each
                        // row is bound with its own code (zh, en or ru), its row view and its
                        // check image.
                        final String configuredLocale = com.bumptech.glide.d_2.k(activity);
                        LanguageOptions.bindOption(activity, sheetDialog, view.findViewById(2131297109), (ImageView)view.findViewById(2131297106), "zh", configuredLocale);
                        LanguageOptions.bindOption(activity, sheetDialog, view.findViewById(2131297107), (ImageView)view.findViewById(2131297104), "en", configuredLocale);
                        LanguageOptions.bindOption(activity, sheetDialog, view.findViewById(2131297108), (ImageView)view.findViewById(2131297105), "ru", configuredLocale);
                        final View findViewById = view.findViewById(2131297113);
                        // The close view may be absent from the layout; when present it dismisses
                        // the sheet through DialogDismissListener kind 9.
                        if (findViewById != null)
                        {
                            findViewById.setOnClickListener(new DialogDismissListener(sheetDialog, 9));
                        }

                        sheetDialog.show();
                    }
                    return;
                }
            case 1:
            {
                    final Context activity2 = (ProfileSettingsActivity)owner.activity;
                    activity2.startActivity(new Intent(activity2, AboutActivity.class));
                    return;
            }
            case 2:
            {
                    final boolean loggedIn = owner.isLoggedIn();
                    final ProfileSettingsActivity activity3 = (ProfileSettingsActivity)owner.activity;
                    // A user who is not logged in only sees a toast. A logged-in user gets a toast
                    // first, and then LogoutTask kind 0 is handed to the owner's executor rather
                    // than run in the click handler.
                    if (!loggedIn)
                    {
                        ToastHelper.showToast(activity3, 2131887595);
                    }
                    else
                    {
                        ToastHelper.showToast(activity3, 2131887488);
                        final LogoutTask logoutTask = new LogoutTask(owner, 0);
                        ((ExecutorService)owner.executor).execute(logoutTask);
                    }

                    return;
            }
            case 3:
                {
                        final Context activity4 = (ProfileSettingsActivity)owner.activity;
                        activity4.startActivity(new Intent(activity4, FeedbackActivity.class));
                        return;
                }
            case 4:
                {
                    final Context activity5 = (ProfileSettingsActivity)owner.activity;
                    final String string = activity5.getString(2131886513);
                    String message = activity5.getString(2131887490);
                    final String string2 = activity5.getString(android.R.string.cancel);
                    final String string3 = activity5.getString(android.R.string.ok);
                    // Title, message and button labels come from resources. The confirm button
                    // runs ProfileDialogClickListener kind 1, which clears the caches, and null is
                    // passed for the remaining handler argument.
                    DialogUtil.showConfirmDialog(activity5, string, message, string2, string3, null, new ProfileDialogClickListener(owner, 1));
                    return;
                }
            case 5:
            {
                    final ProfileSettingsActivity activity6 = (ProfileSettingsActivity)owner.activity;
                    final View inflate = LayoutInflater.from(activity6).inflate(2131492996, null);
                    final MaterialAlertDialogBuilder b = DialogUtil.newBuilder(activity6);
                    b.setTitle(2131887651);
                    b.setView(inflate);
                    // The OK button has no listener, so pressing it only closes the dialog.
                    b.setPositiveButton(android.R.string.ok, null);
                    DialogUtil.show(b);
                    return;
            }
                    case 6:
            {
                        final ProfileSettingsActivity activity7 = (ProfileSettingsActivity)owner.activity;
                        // The agreement file depends on whether the d_2.k result starts with zh:
                        // if it does the zh HTML opens, and any other value opens the en one.
                        AgreementViewerActivity.launch(
                                activity7,
                                2131887663,
                                com.bumptech.glide.d_2.k(activity7).startsWith("zh") ? "user_agreement_zh.html"
                                        : "user_agreement_en.html"
                        );
                        return;
            }

            case 7:
            {
                    final ProfileSettingsActivity activity8 = (ProfileSettingsActivity)owner.activity;
                    // The privacy policy follows the same rule: a result starting with zh picks
                    // the zh file, and anything else picks the en file.
                    AgreementViewerActivity.launch(
                            activity8,
                            2131887635,
                            com.bumptech.glide.d_2.k(activity8).startsWith("zh") ? "privacy_policy_zh.html"
                                    : "privacy_policy_en.html"
                    );
                    return;
            }

            case 8:
            {
                    final Context activity9 = (ProfileSettingsActivity)owner.activity;
                    // With no stored user JSON the user gets a toast and no dialog. Otherwise
                    // confirming runs ProfileDialogClickListener kind 0, which logs out,
                    // relaunches MainActivity and finishes this screen.
                    if (!SessionStore.getInstance(activity9).hasUserJson())
                    {
                        ToastHelper.showToast(activity9, 2131887587);
                        return;
                    }

                    final String string4 = activity9.getString(android.R.string.cancel);
                    final String message = activity9.getString(2131887585);
                    final String string5 = activity9.getString(2131887584);
                    DialogUtil.showConfirmDialog(activity9, null, message, string4, string5, null, new ProfileDialogClickListener(owner, 0));
                    return;
            }
            case 9:
            {
                    final Context activity10 = (ProfileSettingsActivity)owner.activity;
                    // A user with no stored user JSON gets a toast and is sent to
                    // AudioLoginActivity instead of the password screen.
                    if (!SessionStore.getInstance(activity10).hasUserJson())
                    {
                        ToastHelper.showToast(activity10, 2131887583);
                        final Context activity11 = (ProfileSettingsActivity)owner.activity;
                        final String phone = SessionStore.getInstance(activity11).getPhone();
                        String s = phone;
                        // An empty stored phone becomes null before reaching createStartIntent, so
                        // an empty string is never passed on.
                        if (phone.isEmpty())
                        {
                            s = null;
                        }

                        activity11.startActivity(AudioLoginActivity.createStartIntent(activity11, s));
                        return;
                    }
                    activity10.startActivity(new Intent(activity10, ChangePasswordActivity.class));
                    return;
            }
            default:
            {
                    final Context activity12 = (ProfileSettingsActivity)owner.activity;
                    // This uses the same gate as the password kind: with no user JSON there is a
                    // toast and then audio login, given the phone or null when it is empty. Only a
                    // session with user JSON reaches EnterpriseApplyActivity.
                    if (!SessionStore.getInstance(activity12).hasUserJson())
                    {
                        ToastHelper.showToast(activity12, 2131887583);
                        final Context activity13 = (ProfileSettingsActivity)owner.activity;
                        final String phone = SessionStore.getInstance(activity13).getPhone();
                        String s = phone;
                        if (phone.isEmpty())
                        {
                            s = null;
                        }

                        activity13.startActivity(AudioLoginActivity.createStartIntent(activity13, s));
                        return;
                    }
                    activity12.startActivity(new Intent(activity12, EnterpriseApplyActivity.class));
                    return;
            }
        }
}
}
