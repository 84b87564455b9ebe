/*
 * Immutable bundle of the screen, session key, input field, dialog, list adapter and views that a
 * comment deletion needs; it only stores the references passed to its constructor.
 */
package app.mall;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CommentDeleteParams {
    public final Activity activity;
    public final String sessionKey;
    public final EditText commentInput;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final MemberAdapter adapter;
    /**
     * One-element array whose slot 0 holds the comment count; sharing the array lets every holder
     * of it update one count in place.
     */
    public final long[] countHolder;
    public final TextView countView;
    public final TickListener listState;
    public final TextView emptyView;
    public final RecyclerView recyclerView;

    public CommentDeleteParams(Activity activity, String sessionKey, EditText commentInput, com.google.android.material.bottomsheet.BottomSheetDialog dialog, MemberAdapter adapter, long[] countHolder, TextView countView, TickListener listState, TextView emptyView, RecyclerView recyclerView) {
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.commentInput = commentInput;
        this.dialog = dialog;
        this.adapter = adapter;
        this.countHolder = countHolder;
        this.countView = countView;
        this.listState = listState;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }
}
