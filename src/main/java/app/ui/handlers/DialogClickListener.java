/*
 * Handles clicks for a home fragment's quick-action panel, with an action code picking the
 * behaviour. Code 0 toggles the panel: it dismisses a showing dialog, or else inflates the panel
 * layout into a translucent dialog stored on the fragment and wires the panel's items to new
 * listeners. Codes 1 and 2 stop scanning and open the search screen. Codes 3 and 4 dismiss the
 * panel and report "Add" or "Scan", and any other code only dismisses it. The fragment's
 * activeDialog is the shared state every branch reads or clears.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.mall.ActionRunnable;
import app.mall.TaskRunnable;
import app.ui.ClickRouter;
import com.raldevan.app.ui.SearchActivity;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; the listeners built here for the panel's items reuse codes 3,
     * 4 and 5.
     */
    public final int action;

    public final MiniProgramHomeFragment fragment;

    public DialogClickListener(MiniProgramHomeFragment miniProgramHomeFragment, int i5) {
        this.action = i5;
        this.fragment = miniProgramHomeFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MiniProgramHomeFragment miniProgramHomeFragment = this.fragment;
                Dialog dialog = miniProgramHomeFragment.activeDialog;
                // A second tap while the panel is showing closes it instead of stacking a new
                // dialog.
                if (dialog != null && dialog.isShowing()) {
                    miniProgramHomeFragment.activeDialog.dismiss();
                    return;
                }
                // The panel's view is inflated from the context returned by d_2.E, while the
                // dialog itself uses the plain fragment context.
                Context applyLocaleContext = com.bumptech.glide.d_2.E(miniProgramHomeFragment.requireContext());
                View inflate = LayoutInflater.from(applyLocaleContext).inflate(2131493082, null);
                miniProgramHomeFragment.pendingView = inflate;
                miniProgramHomeFragment.activeDialog = new Dialog(miniProgramHomeFragment.requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
                miniProgramHomeFragment.activeDialog.setContentView(inflate);
                miniProgramHomeFragment.activeDialog.setCancelable(true);
                miniProgramHomeFragment.activeDialog.setCanceledOnTouchOutside(true);
                // PanelDismissListener with code 0 is notified however the dialog closes, whether
                // by a button, a back press or a touch outside.
                miniProgramHomeFragment.activeDialog.setOnDismissListener(new PanelDismissListener(miniProgramHomeFragment, 0));
                TextView textView = (TextView) inflate.findViewById(2131297267);
                TextView textView2 = (TextView) inflate.findViewById(2131297266);
                ImageView imageView = (ImageView) inflate.findViewById(2131297264);
                View findViewById = inflate.findViewById(2131297265);
                View searchView = inflate.findViewById(2131297268);
                // Guarded because findViewById may return null for this id; when the view is
                // present, it is forced to VISIBLE.
                if (findViewById != null) {
                    findViewById.setVisibility(0);
                }
                textView.setOnClickListener(new DialogClickListener(miniProgramHomeFragment, 3));
                textView2.setOnClickListener(new DialogClickListener(miniProgramHomeFragment, 4));
                // The search item gets a ClickRouter, not a listener of this class.
                searchView.setOnClickListener(new ClickRouter(4));
                imageView.setOnClickListener(new DialogClickListener(miniProgramHomeFragment, 5));
                ImageView imageView2 = (ImageView) inflate.findViewById(2131297269);
                View findViewById2 = inflate.findViewById(2131297270);
                // Records where the tapped view sits on screen; the TaskRunnable built next
                // receives these coordinates along with the panel views.
                int[] iArr = new int[2];
                view.getLocationOnScreen(iArr);
                TaskRunnable taskRunnable = new TaskRunnable(miniProgramHomeFragment, inflate, iArr, imageView, findViewById, 6);
                // taskRunnable is not run here; it is handed to the ActionRunnable, which runs
                // either now or later.
                ActionRunnable actionRunnable = new ActionRunnable(miniProgramHomeFragment, inflate, taskRunnable, 24);
                // Without the image view, or below API 26, the action runs at once. Otherwise a
                // second TaskRunnable wrapping it is posted to the decor view, so it runs on a
                // later pass of the UI thread's message queue.
                if (imageView2 == null || Build.VERSION.SDK_INT < 26) {
                    actionRunnable.run();
                    return;
                }
                View decorView = miniProgramHomeFragment.requireActivity().getWindow().getDecorView();
                decorView.post(new TaskRunnable(miniProgramHomeFragment, decorView, actionRunnable, imageView2, findViewById2, 7));
                return;
            // Codes 1 and 2 take the same steps.
            case 1:
                MiniProgramHomeFragment miniProgramHomeFragment2 = this.fragment;
                // Scanning is stopped before the search screen opens.
                miniProgramHomeFragment2.stopScanning();
                miniProgramHomeFragment2.startActivity(new Intent(miniProgramHomeFragment2.requireContext(), SearchActivity.class));
                return;
            case 2:
                MiniProgramHomeFragment miniProgramHomeFragment3 = this.fragment;
                miniProgramHomeFragment3.stopScanning();
                miniProgramHomeFragment3.startActivity(new Intent(miniProgramHomeFragment3.requireContext(), SearchActivity.class));
                return;
            case 3:
                MiniProgramHomeFragment miniProgramHomeFragment4 = this.fragment;
                Dialog dialog2 = miniProgramHomeFragment4.activeDialog;
                // The null check lets these codes run even if the panel was never opened.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // The dialog is dismissed first, then the choice is passed on as a fixed label.
                miniProgramHomeFragment4.onActionSelected("Add");
                return;
            case 4:
                MiniProgramHomeFragment miniProgramHomeFragment5 = this.fragment;
                Dialog dialog3 = miniProgramHomeFragment5.activeDialog;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                miniProgramHomeFragment5.onActionSelected("Scan");
                return;
            // Code 5, used for the panel's image view, and any unknown code only dismiss the
            // panel.
            default:
                Dialog dialog4 = this.fragment.activeDialog;
                if (dialog4 != null) {
                    dialog4.dismiss();
                    return;
                }
                return;
        }
    }
}
