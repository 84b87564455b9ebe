/*
 * Click listener that closes a bottom sheet dialog. Every action value, listed or not, ends with
 * dismiss; actions 2, 3 and 4 to 6 first read a static value from a screen class into a local
 * before dismissing.
 */
package app.mall;

import android.view.View;

import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.raldevan.app.ui.ProfileInfoActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    @Override
    public final void onClick(View view) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = this.dialog;

        // Actions 0 and 7 to 9, and any value not listed, all take the first branch.
        switch (this.action) {

            case 0:
            case 7:
            case 8:
            case 9:
            default:
                dialog.dismiss();
                break;


            case 1: {
                dialog.dismiss();
                break;
            }


            case 2: {
                int value = FeedbackActivity.DEFAULT_TYPE;
                dialog.dismiss();
                break;
            }


            case 3: {
                int value = ProfileHeaderBgActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            }


            case 4:
            case 5:
            case 6: {
                int value = ProfileInfoActivity.DEFAULT_CODE;
                dialog.dismiss();
                break;
            }
        }
    }
    /**
     * Arguments arrive as dialog then action, the reverse of the field order.
     */
    public DialogDismissListener(com.google.android.material.bottomsheet.BottomSheetDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }
}
