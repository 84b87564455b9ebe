package app.mall;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import app.ui.handlers.MiniProgramHomeFragment;
import app.util.ToastHelper;

import com.raldevan.app.ui.CircularProgressView;

import miniprogram.download.MiniProgramManager;
import miniprogram.download.ProgressListener;

import org.json.JSONObject;

/**
 * Kind 3: installs a catalog program from the device tab off the main thread, showing its
 * progress on the ring; when done the dialog closes and the list is reloaded, on failure the add
 * button comes back.
 */
public final class SelectListener implements Runnable, ProgressListener {
    public final MiniProgramHomeFragment fragment;
    public final MiniProgramManager manager;
    public final JSONObject program;
    public final CircularProgressView ring;
    public final Dialog dialog;
    public final ImageButton addButton;
    public final int kind;

    public SelectListener(MiniProgramHomeFragment fragment, MiniProgramManager manager, JSONObject program,
                          CircularProgressView ring, Dialog dialog, ImageButton addButton, int kind) {
        this.fragment = fragment;
        this.manager = manager;
        this.program = program;
        this.ring = ring;
        this.dialog = dialog;
        this.addButton = addButton;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean ok;
        String message = null;
        try {
            manager.install(program, this, false);
            ok = true;
        } catch (Exception e) {
            ok = false;
            message = e.getMessage();
        }
        ring.post(new Done(this, ok, message));
    }

    @Override
    public void onProgress(int progress) {
        ring.post(new Progress(ring, progress));
    }

    static final class Progress implements Runnable {
        final CircularProgressView ring;
        final int progress;

        Progress(CircularProgressView ring, int progress) {
            this.ring = ring;
            this.progress = progress;
        }

        @Override
        public void run() {
            ring.setProgress(progress);
        }
    }

    static final class Done implements Runnable {
        final SelectListener task;
        final boolean ok;
        final String message;

        Done(SelectListener task, boolean ok, String message) {
            this.task = task;
            this.ok = ok;
            this.message = message;
        }

        @Override
        public void run() {
            task.ring.setVisibility(View.GONE);
            if (!task.fragment.isAdded()) return;
            if (ok) {
                if (task.dialog != null && task.dialog.isShowing()) task.dialog.dismiss();
                task.fragment.refreshList();
            } else {
                task.addButton.setVisibility(View.VISIBLE);
                if (message != null && !message.isEmpty()) ToastHelper.showToast(task.fragment.requireContext(), message, 0);
            }
        }
    }
}
