package app.bridge;

import android.app.Dialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import app.ui.handlers.JsonResultCallback;
import app.ui.handlers.MiniProgramHomeFragment;
import miniprogram.download.ProgressListener;

/**
 * Callbacks merged into one class, created with (target, kind, payload); the kind picks the job:
 * 1 a commenter's avatar, 7 a mini program's install progress on its device-list row, 8 the
 * relations row menu's unfollow, 9 the product-link sheet pulled to reload, 10 a choice picked
 * from a sheet.
 */
public final class ResponseHandler implements ProgressListener, SwipeRefreshLayout.OnRefreshListener, Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResponseHandler(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /** Kind 7: the row of the mini program being installed shows the progress. */
    @Override
    public void onProgress(int progress) {
        if (kind != 7) return;
        MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) target;
        String uuid = (String) payload;
        fragment.mainHandler.post(() -> {
            if (fragment.isAdded() && fragment.adapter != null) fragment.adapter.setProgress(progress, uuid);
        });
    }

    /** Kind 9: the publish screen's product-link sheet is pulled to reload its list. */
    @Override
    public void onRefresh() {
        if (kind != 9) return;
        app.util2.AppUtils.startListLoading((app.base.BaseActivity) target, (app.ui.handlers.CategorySelector) payload, true, true);
    }

    /** Kind 8: the relations row menu's unfollow; the follow toggle runs on the screen's executor. */
    @Override
    public void run() {
        if (kind != 8) return;
        com.raldevan.app.ui.ProfileRelationsActivity activity = (com.raldevan.app.ui.ProfileRelationsActivity) target;
        app.ui.handlers.RelationItem item = (app.ui.handlers.RelationItem) payload;
        activity.executor.execute(new app.ui.handlers.BackgroundTaskRunnable(activity, item, item.following, 5));
    }

    /** Kind 10: the sheet closes and the picked choice goes to the caller. */
    public void handle(Object item) {
        if (kind == 1) {
            // Kind 1: a commenter's avatar in the comment sheet opens their home; the keyboard
            // of the comment input closes first.
            android.app.Activity activity = (android.app.Activity) target;
            android.widget.EditText input = (android.widget.EditText) payload;
            String openId = ((app.mall.FeedbackComment) item).openId;
            if (openId == null || openId.trim().isEmpty() || activity.isFinishing()) return;
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            activity.startActivity(com.raldevan.app.ui.UserHomeActivity.createIntent(activity, openId.trim()));
            return;
        }
        if (kind != 10) return;
        ((Dialog) target).dismiss();
        ((JsonResultCallback) payload).onResult((JSONObject) item);
    }
}
