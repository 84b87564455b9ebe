/*
 * Confirms a dialog for one of two activities, picked by kind. Kind 0 treats the target as
 * EnterpriseApplyActivity: it disables the cancel button and hands the id to a DeferredTask2 on
 * the activity's executor. Any other kind treats the target as ProfileVideoDetailActivity: it
 * reports the id as deleted to the caller, queues a ToastRunnable on ThreadPools.EXECUTOR and
 * finishes the screen. The target must be the activity type that matches its kind, or the cast
 * throws.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.base.BaseActivity;
import app.mall.DeferredTask2;
import app.mall.ThreadPools;
import app.mall.ToastRunnable;
import app.mall.WorksCache;
import app.mall.SessionTokenCache;

import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import java.util.concurrent.ExecutorService;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity target;
    public final long id;

    public DialogConfirmListener(BaseActivity target, long id, int kind) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity target = this.target;
        long id = this.id;
        switch (kind) {
        case 0:
            EnterpriseApplyActivity activity = (EnterpriseApplyActivity) target;
            // compareAndSet lets only the tap that flips loading from false to true through; while
            // loading is true, a repeated tap does nothing.
            if (activity.loading.compareAndSet(false, true)) {
                activity.cancelButton.setEnabled(false);
                DeferredTask2 task = new DeferredTask2(activity, id, 3);
                activity.executor.execute(task);
                return;
            }
            return;
        default:
            ProfileVideoDetailActivity activity2 = (ProfileVideoDetailActivity) target;
            // An id of 0 or below leaves the confirm with no effect.
            if (id > 0L) {
                // wasFullscreen is set first and acts as a once-only guard, so a second confirm
                // can't set the result or queue the task again.
                if (!activity2.wasFullscreen) {
                    activity2.wasFullscreen = true;
                    Intent intent = new Intent();
                    // ActivityResultHandler's default branch reads result_deleted_id to remove the
                    // item from the list.
                    intent.putExtra("result_deleted_id", id);
                    activity2.setResult(Activity.RESULT_OK, intent);
                    WorksCache.clear(activity2);
                    String token = SessionTokenCache.getSessionToken(activity2);
                    ExecutorService executor = ThreadPools.EXECUTOR;
                    if (id > 0L) {
                        // The application context is passed because the activity is finished right
                        // after the task is queued.
                        Context applicationContext = activity2.getApplicationContext();
                        ToastRunnable runnable = new ToastRunnable(token, id, applicationContext);
                        ThreadPools.EXECUTOR.execute(runnable);
                    }
                    activity2.finish();
                    return;
                }
                return;
            }
            int defaultCode = ProfileVideoDetailActivity.DEFAULT_CODE;
            return;
        }
    }
}
