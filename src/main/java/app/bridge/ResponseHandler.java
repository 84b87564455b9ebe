package app.bridge;

import android.app.Dialog;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import app.ui.handlers.JsonResultCallback;
import app.ui.handlers.MiniProgramHomeFragment;
import miniprogram.download.ProgressListener;

/**
 * Callbacks merged into one class, created with (target, kind, payload); the kind picks the job:
 * 7 a mini program's install progress on its device-list row, 10 a choice picked from a sheet.
 */
public final class ResponseHandler implements ProgressListener, SwipeRefreshLayout.OnRefreshListener {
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

    @Override
    public void onRefresh() {
    }

    /** Kind 10: the sheet closes and the picked choice goes to the caller. */
    public void handle(Object item) {
        if (kind != 10) return;
        ((Dialog) target).dismiss();
        ((JsonResultCallback) payload).onResult((JSONObject) item);
    }
}
