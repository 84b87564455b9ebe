package app.ui;

import app.deeplink.DeepLinkUtils;
import app.bridge.CallbackBridge;
import app.mall.TexturePool;
import app.ui.handlers.MallTabFragment;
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
import executor.CameraExecutor;
import executor.ClearableRunnable;
import audio.AudioBuffer;
import future.TaskFuture;
import scroll.FlingScroller;
import panel.PanelState;
import app.media.util.DotAnimator;
import recorder.Mp4Muxer;
import download.DownloadTask;
import appbar.PanelHost;
import appbar.PanelCallback;
import menu.PopupAnchor;
import media.SlotHolder;
import media.Slot;
import disposable.Disposable;
import releasable.Releasable;
import widget.TintButton;
import ref.CleanupRef;
import recycler.ScrollLayoutManager;
import recycler.ScrollSession;
import recycler.ScrollThumbController;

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

import java.lang.ref.ReferenceQueue;
import com.bumptech.glide.RequestManager;

public final class TaskRunnable implements Runnable {
    public final Object target;
    // selects which of the merged tasks run() performs
    public final int kind;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /* Runs queued tasks one after another until the queue is empty, keeping the thread's interrupt flag. */
    public void drainQueue() {
        boolean started = false;
        boolean withInterrupt = false;
        try {
            while (true) {
                Runnable task;
                synchronized (((CameraExecutor) target).queue) {
                    // The running check happens only on the first pass. A second caller that finds
                    // state 4 returns at once and leaves the queued tasks to the current drainer.
                    if (!started) {
                        if (((CameraExecutor) target).state == 4) {
                            return;
                        }
                        ((CameraExecutor) target).runCount++;
                        ((CameraExecutor) target).state = 4;
                        started = true;
                    }

                    task = (Runnable) ((CameraExecutor) target).queue.poll();
                    if (task == null) {
                        ((CameraExecutor) target).state = 1;
                        return;
                    }
                }

                // Clears the interrupt flag before each task so one task's interrupt does not
                // reach the next. The flag is restored in the finally block.
                withInterrupt |= Thread.interrupted();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    DeepLinkUtils.logErrorWithThrowable("SequentialExecutor",
                            "Exception while executing runnable " + task, e);
                }
            }
        } finally {
            if (withInterrupt) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        long mNow;
        long delta;
        switch (kind) {
            case 0:
                EnergyBarView view = (EnergyBarView) target;

                if (view.opNames.isEmpty()) {
                    // This ticks every 300 ms, even while there are no operators.
                    view.handler.postDelayed(this, 300);
                    break;
                }

                long nowTime = System.currentTimeMillis();
                long maxDelta = 0;

                // Only operators with a start time above 0 are timed. Moving lastSeen to now makes
                // each interval count once, both here and when StateListener adds the rest on
                // release.
                for (String op : view.opNames)
                {
                    long lastTime = view.lastSeen.containsKey(op) ? view.lastSeen.get(op) : 0L;
                    if (lastTime > 0) {
                        long diff = nowTime - lastTime;
                        maxDelta += diff;
                        view.lastSeen.put(op, nowTime);
                    }
                }
                if (maxDelta > 0) {
                    view.accumulated += maxDelta;
                    // Every 1000 ms adds 5, capped at 100. For example, 4000 ms gives 20.0 and
                    // 20000 ms reaches the cap.
                    final double consumed = Math.min(view.accumulated * 5.0 / 1000d, 100d);
                    view.post(new ValueRunnable(view, consumed, 0));
                }
                view.handler.postDelayed(this, 300);
                break;
            case 1: {
                AudioSceneView audioView = (AudioSceneView) target;
                if (!(audioView.actionDisabled)) break;

                Activity activity = audioView.findActivity();
                if (activity instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) activity).stopAllTasks();
                }
                audioView.mainHandler.postDelayed(this, 2000);
                break;
            }
            case 2: {
                ConfigStore store = (ConfigStore) target;
                // getAndSet(null) lets only one caller see the pending value, so removeCallbacks
                // runs once per pending task.
                if (((ClearableRunnable) store.task).pending.getAndSet(null) != null) {
                    ((Handler) store.handler).removeCallbacks((ClearableRunnable) store.task);
                }
                break;
            }
            case 3: {
                try {
                    drainQueue();
                } catch (Error parent) {
                    synchronized (((CameraExecutor) target).queue) {
                        ((CameraExecutor) target).state = 1;
                    }

                    throw parent;
                }
                break;
            }
            case 4: {
                ((TaskFuture) target).cancel(true);
                break;
            }


            case 5: {
                AudioBuffer buffer = (AudioBuffer) target;
                buffer.header = null;
                buffer.payload = null;
                break;
            }

            case 6: {
                FlingScroller scroller = (FlingScroller) target;

                if (!(scroller.running)) break;

                // The first frame starts the clock. endTime -1 means no end has been set, so the
                // timeout check below is skipped.
                if (scroller.firstFrame) {
                    scroller.firstFrame = false;

                    mNow = (AnimationUtils.currentAnimationTimeMillis());
                    scroller.state.startTime = mNow;
                    scroller.state.endTime = (-1L);
                    scroller.state.lastTime = mNow;
                    scroller.state.velocity = (0.5f);
                }
                if (scroller.state.endTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.state.endTime + scroller.state.duration) {
                    scroller.running = false;
                    break;
                }
                if (!scroller.canScroll()) {
                    scroller.running = false;
                    break;
                }
                // Sends one ACTION_CANCEL so the view drops its current touch gesture before
                // scrolling starts.
                if (scroller.cancelTouch) {
                    scroller.cancelTouch = false;
                    long t = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(t, t,
                            MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                    scroller.view.onTouchEvent(cancel);
                    cancel.recycle();
                }

                float interpolatedTime;
                if (scroller.state.lastTime == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }

                long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                interpolatedTime = scroller.state.interpolate(currentAnimationTimeMillis);
                // The factor 4t - 4t² is 0 at t = 0 and t = 1 and peaks at 1 when t = 0.5. For
                // example, 16 ms at t = 0.5 scrolls 16 × scale px, and the cast drops the
                // fraction.
                float timeDelta = (currentAnimationTimeMillis - scroller.state.lastTime) * (interpolatedTime * 4.0f + -4.0f * interpolatedTime * interpolatedTime) * scroller.state.scale;
                scroller.state.lastTime = currentAnimationTimeMillis;
                int computedValue = (int) (timeDelta);
                scroller.list.scrollListBy(computedValue);

                // Reposts for the next frame until running goes false.
                scroller.view.postOnAnimation(this);
                break;
            }
            case 7: {
                CustomerServiceActivity act = (CustomerServiceActivity) target;
                if (!(act.destroyed.get()) && act.sessionId > 0) {
                    // Polls messages in the background every 2500 ms. Polling stops once the
                    // activity is destroyed or there is no session.
                    MessagePollTask task = new MessagePollTask(0, act, act.sessionId, act.lastMessageId);
                    act.backgroundExecutor.execute(task);
                    act.mainHandler.postDelayed(this, 2500);
                }
                break;
            }
            case 8: {

                MallTabFragment fragment = (MallTabFragment) target;
                // Refreshes every 15 s only while the fragment is added and visible. A hidden
                // fragment stops the cycle.
                if (fragment.isAdded() && !fragment.isHidden()) {
                    fragment.refreshRemoteData();
                    fragment.mainHandler.postDelayed(this, 15000);
                }
                break;
            }
            case 9: {
                TrajectoryActivity activity = (TrajectoryActivity) target;
                if (!(activity.running) || activity.trajectoryPoints == null) break;

                // Past the last point, the run stops instead of rescheduling.
                if (activity.pointIndex >= activity.trajectoryPoints.size()) {
                    activity.stopTrajectory(false);
                    break;
                }

                StringFloatPair point = activity.trajectoryPoints.get(activity.pointIndex++);
                // The delay is the point's ratio in seconds with a floor of 50 ms. A ratio of 0.02
                // gives 50 ms, and a null point uses 0.1, giving 100 ms.
                delta = (long) (Math.max(0.05f, (point != null ? point.ratio : 0.1f)) * 1000);
                // Blank or null commands are skipped, but the timing still advances.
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
                // Ticks every second while a payment countdown is shown and has not expired.
                if (act.paymentStarted && act.countdownContainer != null && act.countdownContainer.getChildCount() > 0 && !act.countdownExpired) {
                    act.mainHandler.postDelayed(this, 1000);
                }
                break;
            }
            case 11: {
                int i0 = (Integer) 0;
                ((PanelState) target).setOffset(i0);
                break;
            }
            case 12: {
                RunPopupController controller = (RunPopupController) target;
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
            case 13: {
                DotAnimator dots = (DotAnimator) target;
                if (dots.running) {
                    // dotCount cycles 1, 2, 3, 1. From 3, (3 % 3) + 1 gives 1.
                    dots.dotCount = (dots.dotCount % 3) + 1;
                    StringBuilder suffix = new StringBuilder();
                    for (int i = 0; i < dots.dotCount; i++) {
                        suffix.append('.');
                    }
                    ((TextView) dots.label).setText(((String) dots.baseText) + suffix.toString());
                    ((Handler) dots.handler).postDelayed(this, 450);
                }
                break;
            }
            case 14: {
                    ScrollThumbController controller = (ScrollThumbController) target;
                    switch (controller.state) {
                        default:
                        case 0:
                        case 3:
                            break;
                        // A running animator is cancelled and then falls through, so both states
                        // fade from the current value to 0 over 500 ms.
                        case 1:
                            controller.animator.cancel();
                            // fall through
                        case 2:
                            // State 3 marks the fade in progress, and further calls do nothing.
                            controller.state = 3;
                            controller.animator.setFloatValues(new float[]{(float) controller.animator.getAnimatedValue(), 0.0f});
                            controller.animator.setDuration(500);
                            controller.animator.start();
                            break;

                    }
                    break;
            }
            case 15: {
                ScrollSession session = (ScrollSession) target;
                if (session.target == null) {
                    break;
                }

                long elapsedTime;
                mNow = System.currentTimeMillis();
                // Long.MIN_VALUE means no auto-scroll is in progress, so the first frame gets 0 ms
                // elapsed.
                if (session.lastTimeMs == Long.MIN_VALUE) {
                    elapsedTime = 0;
                } else {
                    elapsedTime = mNow - session.lastTimeMs;
                }
                ScrollLayoutManager linearLayoutManager;
                linearLayoutManager = session.recyclerView.getLayoutManager();
                if (session.tmpRect == null) {
                    session.tmpRect = new Rect();
                }
                View itemView = session.target.view;
                RecyclerView parent = linearLayoutManager.recyclerView;
                if (parent == null) {
                    session.tmpRect.set(0, 0, 0, 0);
                } else {
                    session.tmpRect.set(parent.N(itemView));
                }
                int dx = 0, dy = 0;
                if (linearLayoutManager.canScrollHorizontally()) {
                    int newX = (int) (session.originX + session.velocityX);
                    dx = newX - session.tmpRect.left - session.recyclerView.getPaddingLeft();
                    if ((session.velocityX < 0 && dx < 0)) {
                        // dragged past the left edge: scroll by the overshoot
                    } else if ((session.velocityX > 0)) {
                        final int rightDiff = itemView.getWidth() + newX + session.tmpRect.right
                                - (session.recyclerView.getWidth() - session.recyclerView.getPaddingRight());
                        if (rightDiff <= 0) {
                            dx = 0;
                        } else {
                            dx = rightDiff;
                        }
                    } else {
                        dx = 0;
                    }
                }
                if (linearLayoutManager.canScrollVertically()) {
                    int newY = (int) (session.originY + session.velocityY);
                    int topDiff = newY - session.tmpRect.top - session.recyclerView.getPaddingTop();
                    if ((session.velocityY < 0 && topDiff < 0)) {
                        // dragged past the top edge: scroll by the overshoot
                        dy = topDiff;
                    } else if ((session.velocityY > 0)) {
                        final int bottomDiff = itemView.getHeight() + newY + session.tmpRect.bottom
                                - (session.recyclerView.getHeight() - session.recyclerView.getPaddingBottom());
                        if (bottomDiff > 0) {
                            dy = bottomDiff;
                        }
                    }
                }
                if (dx != 0) {
                    dx = session.limiter.interpolateOutOfBoundsScroll(session.recyclerView, session.target.view.getWidth(),
                            dx, elapsedTime);
                }
                if (dy != 0) {
                    dy = session.limiter.interpolateOutOfBoundsScroll(session.recyclerView, session.target.view.getHeight(),
                            dy, elapsedTime);
                }
                if (dx == 0 && dy == 0) {
                    // With nothing to scroll, the sentinel is restored so the next scroll starts
                    // its timing fresh.
                    session.lastTimeMs = Long.MIN_VALUE;
                } else {
                    if (session.lastTimeMs == Long.MIN_VALUE) {
                        session.lastTimeMs = mNow;
                    }
                    session.recyclerView.scrollBy(dx, dy);
                    if (session.target != null) {
                        session.notifyTarget(session.target);
                    }
                    // Removes any pending post of the scroll runnable before posting again, so
                    // only one frame callback is queued.
                    session.recyclerView.removeCallbacks(session.scrollRunnable);
                    session.recyclerView.postOnAnimation(this);
                }
                break;
            }

            case 16: {
                StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) target;
                layout.F0();
                break;
            }
            case 17: {
                Mp4Muxer muxer = (Mp4Muxer) target;
                // this path always ends in a NullPointerException, which is logged and rethrown
                try {
                    Log.e("ReadAACFileThread", "ReadAACFileThread 这里点击了开始录像 aacRunnable");
                    throw new NullPointerException();
                } catch (Exception unused) {
                    Log.e("ReadAACFileThread", "eeeeeeeeeeeeeeAllCount:" + unused.toString());
                    unused.printStackTrace();
                    new StringBuilder("AllCount:").append(muxer.frameCount).append("Error Count : ");
                    throw new NullPointerException();
                }
            }
            case 18: {
                Object data;
                androidx.lifecycle.A_2 loaderManager = (androidx.lifecycle.A_2) target;
                synchronized (loaderManager.a) {
                    data = loaderManager.f;
                    loaderManager.f = androidx.lifecycle.A_2.k;
                }
                ((androidx.lifecycle.A_2) target).j(data);

                break;
            }

            case 19: {
                DownloadTask task2 = (DownloadTask) target;
                Downloader.getInstance(task2.context).resume(task2.view.getId());
                break;
            }


            case 20: {
                RequestManager fim = (RequestManager) target;
                fim.c.g(fim);
                break;
            }

            case 21: {
                TexturePool drawable2 = (TexturePool) target;
                drawable2.useHalfFloat = (false);
                BottomSheetBehavior I = ((BottomSheetBehavior) drawable2.owner);
                PanelState drawableState = I.M;
                if (drawableState != null && ((PanelState) drawableState).isExpanded()) {
                    drawable2.scheduleUpdate(((TexturePool) drawable2).count);
                    break;
                } else {
                    if (((BottomSheetBehavior) drawable2.owner).L == 2) {
                        ((BottomSheetBehavior) drawable2.owner).K(((TexturePool) drawable2).count);
                        break;
                    }
                    break;
                }
            }

            case 22: {
                final PanelHost toolbar = (PanelHost) target;
                PanelCallback callback = toolbar.callback;
                final Menu menu = toolbar.getMenu();
                PopupAnchor mu = menu instanceof PopupAnchor ? (PopupAnchor) menu : null;
                // beginUpdate is paired with endUpdate in the finally block, so the menu is
                // unblocked even if a callback throws.
                if (mu != null) {
                    mu.beginUpdate();
                }
                try {
                    menu.clear();
                    // If creation or preparation returns false, the menu is emptied so no partial
                    // items remain.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (mu != null) {
                        mu.endUpdate();
                    }
                }
                break;
            }

            case 23: {
                SlotHolder cfmm = (SlotHolder) target;
                // Each slot is marked active. A slot holding a disposable has it cancelled with
                // its own token and its pending value cleared.
                for (Slot slot : cfmm.slots) {
                    slot.setActive(true);
                    Disposable d = slot.disposable;
                    if (d != null) {
                        d.cancel(slot.token);
                        slot.disposable = (null);
                        slot.pending = (null);
                    }
                }
                androidx.lifecycle.Z_2 blockingRef = cfmm.releaseHolder;
                Releasable r = (Releasable) blockingRef.c;
                // The releasable is released once and then dropped, so a later run will not
                // release it again.
                if (r != null) {
                    r.release();
                    blockingRef.c = (null);
                }
                blockingRef.d = (null);
                break;
            }

            case 24:
                TintButton button = (TintButton) target;
                button.mIconTintList = null;
                button.drawableStateChanged();
                break;

            case 25: {
                Toolbar bar = (Toolbar) target;
                bar.v();
                break;
            }

            case 26: {
                MiniProgramAdTopBarActivity overlay = (MiniProgramAdTopBarActivity) target;
                if (overlay.closed || overlay.isFinishing()) {
                    break;
                }
                MiniProgramAdGateActivity.getInstance();
                Log.w("MiniProgramAdTopBar", "gate session inactive, finish overlay");
                // closed is set before finishing, and all pending handler posts are removed so
                // none run after close.
                if (!overlay.closed) {
                    overlay.closed = true;
                    overlay.handler.removeCallbacksAndMessages(null);
                    if (!overlay.isFinishing()) {
                        overlay.finish();
                    }
                }
                break;
            }

            case 27: {
                final TextInputLayout textInputLayout = (TextInputLayout) target;
                final View icon = textInputLayout.c.g;
                icon.performClick();
                icon.jumpDrawablesToCurrentState();
                break;
            }


            default:
            case 28: {
                CallbackBridge finalizableReferenceQueue = (CallbackBridge) target;
                // This loop never returns. remove() blocks until a reference is enqueued, and each
                // one is passed to finalizeEntry.
                while (true) {
                    try {
                        finalizableReferenceQueue.finalizeEntry(
                                (CleanupRef) ((ReferenceQueue) finalizableReferenceQueue.callback).remove());
                    } catch (final InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }


        }
    }
}
