/*
 * Hands a confirmed dialog action to a background thread by packing twelve captured references
 * into a CommentDeleteTask. The constructor stores the activity, key, model, input and display
 * views, adapter, mode and a click-time array. onClick copies them into the task and submits it to
 * UiHelper.executor, so the click itself does no work. The listener keeps no mutable state of its
 * own.
 */
package app.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;


public final class ShareConfirmListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String shareKey;
    public final FeedbackComment shareModel;
    public final EditText titleInput;
    public final BottomSheetDialog userSession;
    public final MemberAdapter shareTarget;
    public final int mode;
    /**
     * Passed on as the same array object, not a copy, so the task and the code that built this
     * listener share one slot.
     */
    public final long[] clickTimes;
    public final TextView titleView;
    public final TickListener adapterRef;
    public final TextView countView;
    public final RecyclerView recyclerView;

    public ShareConfirmListener(
            Activity activity, String shareKey, FeedbackComment shareModel, EditText titleInput,
            BottomSheetDialog userSession, MemberAdapter shareTarget, int mode, long[] clickTimes,
            TextView titleView, TickListener adapterRef, TextView countView, RecyclerView recyclerView) {
        this.activity = activity;
        this.shareKey = shareKey;
        this.shareModel = shareModel;
        this.titleInput = titleInput;
        this.userSession = userSession;
        this.shareTarget = shareTarget;
        this.mode = mode;
        this.clickTimes = clickTimes;
        this.titleView = titleView;
        this.adapterRef = adapterRef;
        this.countView = countView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        FeedbackComment shareModel = this.shareModel;
        BottomSheetDialog userSession = this.userSession;
        MemberAdapter shareTarget = this.shareTarget;
        long[] clickTimes = this.clickTimes;
        TextView titleView = this.titleView;
        TickListener adapterRef = this.adapterRef;
        RecyclerView recyclerView = this.recyclerView;
        String shareKey = this.shareKey;
        EditText titleInput = this.titleInput;
        int mode = this.mode;
        TextView countView = this.countView;

        // The arguments keep the constructor's order; the task receives exactly the references
        // captured when the listener was built.
        CommentDeleteTask task = new CommentDeleteTask(
                activity, shareKey, shareModel, titleInput,
                userSession, shareTarget, mode, clickTimes,
                titleView, adapterRef, countView, recyclerView);
        // Submitting to the executor lets onClick return at once; no result or error comes back to
        // the dialog through this listener.
        UiHelper.executor.execute(task);
    }
}
