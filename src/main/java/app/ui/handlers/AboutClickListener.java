/*
 * Routes clicks on the about screen to one of four actions chosen by the index fixed at
 * construction: closing the screen, opening the user agreement page, opening the privacy policy
 * page, or starting the account deletion screen.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.d_2;
import com.raldevan.app.ui.AboutActivity;
import com.raldevan.app.ui.AccountDeletionActivity;
import com.raldevan.app.ui.AgreementViewerActivity;

public final class AboutClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    /**
     * Selects the action in onClick. 0, 1 and 2 map to fixed actions, and any other value,
     * including a negative one, falls through to the account deletion screen.
     */
    public final int index;

    public AboutClickListener(AboutActivity activity, int dp) {
        this.index = dp;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AboutActivity activity = this.activity;
        switch (this.index) {
            // case 0: close
            case 0:
                int i = AboutActivity.VERSION_CODE_UNUSED;
                activity.finish();
                break;
            // case 1: user agreement
            case 1:
                int i2 = AboutActivity.VERSION_CODE_UNUSED;
                // A value from d_2.k(activity) that starts with "zh" picks the Chinese HTML file.
                // Any other value, such as "en" or "ru", gets the English file.
                AgreementViewerActivity.launch(activity, 2131887663, d_2.k(activity).startsWith("zh") ? "user_agreement_zh.html" : "user_agreement_en.html");
                break;
            // case 2: privacy policy
            case 2:
                int i3 = AboutActivity.VERSION_CODE_UNUSED;
                AgreementViewerActivity.launch(activity, 2131887635, d_2.k(activity).startsWith("zh") ? "privacy_policy_zh.html" : "privacy_policy_en.html");
                break;
            // default: startActivity(AccountDeletionActivity.class)
            default:
                int i4 = AboutActivity.VERSION_CODE_UNUSED;
                activity.getClass();
                activity.startActivity(new Intent(activity, AccountDeletionActivity.class));
                break;
        }
    }
}
