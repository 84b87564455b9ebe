/*
 * Periodic jobs selected by kind, each casting target to the object it serves and reposting itself
 * on that object's handler while a guard holds. Stopping needs no cancel call: once the guard
 * fails or the work runs out, the branch breaks without reposting and the chain ends. Intervals
 * differ per kind, from 300 ms for energy timing to 15 s for mall refreshes, and kind 12 hands
 * continuation to a separate follow-up instead of reposting.
 */
package app.ui;

import app.deeplink.DeepLinkUtils;
import app.bridge.CallbackBridge;
import app.mall.TexturePool;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.MessagePollTask;
import app.ui.handlers.StringFloatPair;
import app.util.ConfigStore;
import ble.BleManager;
import ble.program.RunPopupController;
import com.byazt.qa.Downloader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.raldevan.app.ads.MiniProgramAdGateActivity;
import com.raldevan.app.ads.MiniProgramAdTopBarActivity;
import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.TrajectoryActivity;
import com.raldevan.app.ui.WalletActivity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;

/**
 * The CameraX, androidx, material, Glide and Guava code that the minified build merged here runs
 * from the library itself.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Cast per kind in run(), so kind and target type must match or a ClassCastException is
     * thrown.
     */
    public final Object target;
    // selects which of the merged tasks run() performs
    public final int kind;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /* Runs queued tasks one after another until the queue is empty, keeping the thread's interrupt flag. */
    @Override
    public final void run() {
        long mNow;
        long delta;
        switch (kind) {
            case 0:
                EnergyBarView view = (EnergyBarView) target;

                // Keeps polling even with no operators, so names added later get timed.
                if (view.opNames.isEmpty()) {
                    view.handler.postDelayed(this, 300);
                    break;
                }

                long nowTime = System.currentTimeMillis();
                long maxDelta = 0;

                for (String op : (Iterable<String>) view.opNames)
                {
                    // Each open interval is charged up to now and restarted at now, so
                    // StateListener's close step adds only the rest; two operators held for 300 ms
                    // add 600 to maxDelta.
                    long lastTime = view.lastSeen.containsKey(op) ? (Long) view.lastSeen.get(op) : 0L;
                    if (lastTime > 0) {
                        long diff = nowTime - lastTime;
                        maxDelta += diff;
                        view.lastSeen.put(op, nowTime);
                    }
                }
                if (maxDelta > 0) {
                    view.accumulated += maxDelta;
                    final double consumed = Math.min(view.accumulated * 5.0 / 1000d, 100d);
                    view.post(new ValueRunnable(view, consumed, 0));
                }
                view.handler.postDelayed(this, 300);
                break;
            case 1: {
                AudioSceneView audioView = (AudioSceneView) target;
                // Repeats every 2 s only while actionDisabled is set, stopping the activity's
                // tasks each time it is a MiniProgramActivity.
                if (!(audioView.actionDisabled)) break;

                Activity activity = audioView.findActivity();
                if (activity instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) activity).stopAllTasks();
                }
                audioView.mainHandler.postDelayed(this, 2000);
                break;
            }
            case 7: {
                CustomerServiceActivity act = (CustomerServiceActivity) target;
                // The poll runs on the background executor from the last seen message id; a
                // destroyed activity or no session ends the 2.5 s loop.
                if (!(act.destroyed.get()) && act.sessionId > 0) {
                    MessagePollTask task = new MessagePollTask(0, act, act.sessionId, act.lastMessageId);
                    act.backgroundExecutor.execute(task);
                    act.mainHandler.postDelayed(this, 2500);
                }
                break;
            }
            case 8: {

                MallProfileFragment fragment = (MallProfileFragment) target;
                // A detached or hidden fragment ends the 15 s refresh chain.
                if (fragment.isAdded() && !fragment.isHidden()) {
                    fragment.refreshRemoteData();
                    fragment.mainHandler.postDelayed(this, 15000);
                }
                break;
            }
            case 9: {
                TrajectoryActivity activity = (TrajectoryActivity) target;
                if (!(activity.running) || activity.trajectoryPoints == null) break;

                // Past the last point the trajectory is stopped and nothing is reposted.
                if (activity.pointIndex >= activity.trajectoryPoints.size()) {
                    activity.stopTrajectory(false);
                    break;
                }

                StringFloatPair point = (StringFloatPair) activity.trajectoryPoints.get(activity.pointIndex++);
                // A point's ratio is the wait in seconds before the next point, at least 0.05 s;
                // ratio 0.3 gives 300 ms and a null point 100 ms.
                delta = (long) (Math.max(0.05f, (point != null ? point.ratio : 0.1f)) * 1000);
                // Blank text or no connection skips the send, but the index still advances and the
                // wait still applies.
                if (point != null && point.text != null && !point.text.trim().isEmpty()) {
                    BleManager manager = BleManager.getInstance(activity);
                    if (manager != null && manager.isConnected()) {
                        manager.sendHex(point.text.trim(), false, false);
                    }
                }
                activity.handler.postDelayed(this, delta);
                break;
            }
            case 10: {
                WalletActivity act = (WalletActivity) target;
                act.updateCountdowns();
                // Reposts each second only while payment has started, countdown rows exist and
                // none has expired.
                if (act.paymentStarted && act.countdownContainer != null && act.countdownContainer.getChildCount() > 0 && !act.countdownExpired) {
                    act.mainHandler.postDelayed(this, 1000);
                }
                break;
            }
            case 12: {
                RunPopupController controller = (RunPopupController) target;
                // Read before the checks and compared after them, so a step change from elsewhere
                // in between drops this send.
                final int currentStepIndex = controller.stepIndex;
                if (!(controller.running)) break;

                String popup = (String) controller.popup;
                if (popup == null || popup.isEmpty()) break;
                if (currentStepIndex != controller.stepIndex) {
                    break;
                }
                BleManager manager = BleManager.getInstance(controller.context);
                if (manager == null || !manager.isConnected()) break;

                manager.sendHex((String) controller.popup, true, true);
                ((Handler) controller.handler).postDelayed(new TaskRunnable3(currentStepIndex, 18, this), 180);
                break;
            }
            case 26: {
                MiniProgramAdTopBarActivity overlay = (MiniProgramAdTopBarActivity) target;
                // An overlay already closed or finishing needs nothing more.
                if (overlay.closed || overlay.isFinishing()) {
                    break;
                }
                MiniProgramAdGateActivity.getInstance();
                Log.w("MiniProgramAdTopBar", "gate session inactive, finish overlay");
                // closed is set and pending handler callbacks removed before finishing, so queued
                // work on that handler does not run afterwards.
                if (!overlay.closed) {
                    overlay.closed = true;
                    overlay.handler.removeCallbacksAndMessages(null);
                    if (!overlay.isFinishing()) {
                        overlay.finish();
                    }
                }
                break;
            }

        }
    }
}
