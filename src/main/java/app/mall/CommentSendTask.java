/*
 * Starts sending a comment on a video. It reads the input text and stops on empty text; when no
 * user is signed in it hides the keyboard, closes the dialog and opens the login screen instead of
 * sending. When signed in it disables the send button and queues a VideoCommentTask on
 * UiHelper.executor with the text, video id, shared count and list views, so the network work
 * happens off this thread.
 */
package app.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.runner.StringUtils;

import com.raldevan.app.ui.AudioLoginActivity;

public final class CommentSendTask implements Runnable {
    public final EditText commentInput;
    public final Activity activity;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final TextView sendButton;
    public final String sessionKey;
    /**
     * Id of the video the comment is posted to; passed unchanged to VideoCommentTask.
     */
    public final long videoId;
    /**
     * One-element count array handed on to VideoCommentTask as is, so any change it makes lands in
     * the caller's array.
     */
    public final long[] countHolder;
    public final TextView countView;
    public final TickListener listState;
    public final MemberAdapter adapter;
    public final TextView emptyView;
    public final RecyclerView recyclerView;

    public CommentSendTask(EditText commentInput,
                           Activity activity,
                           com.google.android.material.bottomsheet.BottomSheetDialog dialog,
                           TextView sendButton,
                           String sessionKey,
                           long videoId,
                           long[] countHolder,
                           TextView countView,
                           TickListener listState,
                           MemberAdapter adapter,
                           TextView emptyView,
                           RecyclerView recyclerView) {
        this.commentInput = commentInput;
        this.activity = activity;
        this.dialog = dialog;
        this.sendButton = sendButton;
        this.sessionKey = sessionKey;
        this.videoId = videoId;
        this.countHolder = countHolder;
        this.countView = countView;
        this.listState = listState;
        this.adapter = adapter;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        EditText commentInput;
        String commentText;
        Activity activity;
        SessionStore mobile;
        String phone ;
        String sessionKey;
        long videoId;
        long[] countHolder;
        TextView countView;
        TickListener listState;
        MemberAdapter adapter;
        TextView emptyView;
        RecyclerView recyclerView;
        // 获取评论文本
        commentInput = this.commentInput;
        String finalCommentText;
        // A null Editable is read as empty text, which ends the method below without any change.
        if (commentInput.getText() != null) {
            commentText = StringUtils.textOf(commentInput);
        } else {
            commentText = "";
        }
        // Captured before the sign-in check so the queued task gets exactly the text read here,
        // even if the input changes later.
        finalCommentText = commentText;

        // 评论非空校验
        if (TextUtils.isEmpty(commentText)) return;

        activity = this.activity;
        mobile = SessionStore.getInstance(activity);

        // 未登录分支：关闭键盘、关闭弹窗、跳转登录页
        if (!mobile.hasUserJson()) {
            UiHelper.hideKeyboard(activity, commentInput);
            this.dialog.dismiss();
            phone = mobile.getPhone();
            // An empty saved phone is passed on as null.
            activity.startActivity(AudioLoginActivity.createStartIntent(activity, TextUtils.isEmpty(phone) ? null : phone));
            return;
        }

        // 已登录：禁用发送按钮，提交评论到后台线程
        this.sendButton.setEnabled(false);
        sessionKey = this.sessionKey;
        videoId = this.videoId;
        countHolder = this.countHolder;
        countView = this.countView;
        listState = this.listState;
        adapter = this.adapter;
        emptyView = this.emptyView;
        recyclerView = this.recyclerView;
        UiHelper.executor.execute(
                new VideoCommentTask(
                        activity,
                        sessionKey,
                        this.sendButton,
                        this.commentInput,
                        this.dialog,
                        mobile,
                        videoId,
                        finalCommentText,
                        countHolder,
                        countView,
                        listState,
                        adapter,
                        emptyView,
                        recyclerView
                )
        );
    }
}
