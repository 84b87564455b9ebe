/*
 * Applies the outcome of a comment deletion to the screen, and does nothing once the activity is
 * finishing. On success it drops the comment from the adapter, lowers the shared count, refreshes
 * the count label and listener, and swaps between the list and the empty view. On a failure whose
 * message mentions login or the session key it hides the keyboard, closes the dialog and opens the
 * login screen; any other failure shows a toast.
 */
package app.mall;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.util.ToastHelper;

import com.raldevan.app.ui.AudioLoginActivity;

import java.util.ArrayList;

public final class CommentDeleteResultTask implements Runnable {
    public final Activity activity;
    public final ApiResult result;
    public final EditText commentInput;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final MemberAdapter adapter;
    public final int position;
    public final long[] countHolder;
    public final TextView countView;
    public final TickListener listState;
    public final TextView emptyView;
    public final RecyclerView recyclerView;

    public CommentDeleteResultTask(Activity activity, ApiResult result, EditText commentInput, com.google.android.material.bottomsheet.BottomSheetDialog dialog, MemberAdapter adapter, int position, long[] countHolder, TextView countView, TickListener listState, TextView emptyView, RecyclerView recyclerView) {
        this.activity = activity;
        this.result = result;
        this.commentInput = commentInput;
        this.dialog = dialog;
        this.adapter = adapter;
        this.position = position;
        this.countHolder = countHolder;
        this.countView = countView;
        this.listState = listState;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        if (!activity.isFinishing()) {
            ApiResult result = this.result;
            if (result.success) {
                MemberAdapter adapter = this.adapter;
                ArrayList<FeedbackComment> items = adapter.items;
                int i = this.position;
                // The position was captured when the deletion started, so it is checked against
                // the current list size; if it is out of range only the count and views change.
                if (i >= 0 && i < items.size()) {
                    adapter.items.remove(this.position);
                    MemberAdapter listUpdater = adapter;
                    listUpdater.notifyItemRangeRemoved(this.position, 1);
                    // Rebinds every item from the removed position to the end, e.g. removing
                    // position 2 from five items rebinds the three that shifted into positions 2
                    // to 4.
                    listUpdater.notifyItemRangeChanged(this.position, adapter.items.size() - this.position, null);
                }
                long[] countHolder = this.countHolder;
                // Clamped at zero, so a count already at 0 stays 0 instead of going negative.
                countHolder[0] = Math.max(0L, countHolder[0] - 1);
                UiHelper.setRemainingTime(this.countView, activity, countHolder[0]);
                this.listState.onTick(this.countHolder[0]);
                // The empty view becomes VISIBLE (0) when no comments remain, otherwise GONE (8);
                // the list goes INVISIBLE (4) or VISIBLE to match.
                this.emptyView.setVisibility(this.adapter.items.size() == 0 ? 0 : 8);
                this.recyclerView.setVisibility(this.adapter.items.size() == 0 ? 4 : 0);
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(activity, activity.getString(2131888049), 0);
                return;
            }
            String str = result.message;
            if (str == null) {
                // A null message is treated as empty, which matches none of the login keywords and
                // falls through to the generic toast.
                str = "";
            }
            if (str.contains("SessionKey") || str.contains("无商城") || str.contains("请先登录") || str.contains("登录")) {
                UiHelper.hideKeyboard(activity, this.commentInput);
                this.dialog.dismiss();
                SessionStore mobile = SessionStore.getInstance(activity);
                String phone = mobile.getPhone();
                // An empty stored phone is passed on as null rather than as an empty string.
                if (TextUtils.isEmpty(phone)) {
                    phone = null;
                }
                activity.startActivity(AudioLoginActivity.createStartIntent(activity, phone));
                return;
            }
            String pickText = UiHelper.pickText(activity, result.message, activity.getString(2131888048));
            ToastHelper.showToast(activity, pickText, 0);
        }
    }
}
