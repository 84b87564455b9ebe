package app.emoji;

import activity.RunnableQueue;

import analytics.EventCollector;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Trace;

import androidx.lifecycle.H_2;

import app.bridge.CallbackBridge;
import app.exec.AppHelper;

import app.mall.AudioPipelineWorker;

import callbacks.CallbackHolder;

import camera.CameraHandle;
import camera.StateNames;

import capture.AudioCapture;

import collect.ItemList;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.raldevan.app.ui.setting.SettingActivity;
import com.raldevan.app.ui.widget.ProfileAvatarCropView;
import com.raldevan.app.ui.widget.ProfileHeaderCropView;
import com.journeyapps.barcodescanner.BarcodeView;

import kotlin.jvm.internal.Intrinsics;

import app.media.util.FallbackDataSource;

import dialog.ConfirmDialog;

import events.ListenerEvent;

import font.FontInfo;

import future.FutureCompleter;

import app.network.ActivityHolder;
import holder.ListenerHolder;

import io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import jobs.SearchTask;

import app.deeplink.DeepLinkUtils;

import media.DebugTrace;
import media.QueuedTask;
import media.TaskQueue;
import media.TaskScheduler;

import messaging.HandlerMessage;
import messaging.HandlerWrapper;

import app.util.AudioAppUtils;

import player.FrameScheduler;

import recorder.ObserverTask;
import recorder.SetupRetryTask;

import refresh.RefreshController;
import refresh.RefreshTrigger;

import scanner.BarcodeHelper;

import search.SearchPresenter;

import app.api.ApiClient;

import surface.SurfaceHolderTask;

import tasks.RetryRunnable;

import trace.TraceHelper;

import transformer.EditedItem;
import transformer.MuxerWatchdog;
import transformer.SequenceAdvancer;
import transformer.SequenceAssetLoader;
import transformer.TransformError;
import transformer.TransformInternal;
import transformer.TransformSession;

import typeface.TypefaceBuilder;

import shape.FontFetcher;

import views.DeferredAction;
import androidx.lifecycle.Lifecycle;

/**
 * One Runnable shared by many unrelated tasks. Kind selects the action, and target is cast to the
 * type that action expects, so a mismatched pair fails with ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Reports a muxer stall only once: timedOut is set before the error is built, so later calls
     * return at once.
     */
    private final void reportMuxerTimeout() {
        MuxerWatchdog watchdog = (MuxerWatchdog) this.target;
        boolean timedOut = watchdog.timedOut;
        if (timedOut) {
            return;
        }
        watchdog.timedOut = true;
        ListenerHolder listenerHolder = watchdog.listener;
        long timeoutMs = watchdog.timeoutMs;
        LinkedHashMap events = DebugTrace.events;
        synchronized (DebugTrace.class) {
        }
        Locale locale = Locale.US;
        TransformError error = new TransformError(7002, "Muxer error", new IllegalStateException("Abort: no output sample written in the last " + timeoutMs + " milliseconds. DebugTrace: \"Tracing disabled\""));
        TransformInternal internal = ((TransformSession) listenerHolder.listener).internal;
        internal.ensureActive();
        HandlerWrapper handlerWrapper = internal.handler;
        handlerWrapper.getClass();
        HandlerMessage message = HandlerWrapper.newMessage();
        // The error travels as the message object to the transform handler rather than being
        // thrown here.
        message.message = handlerWrapper.handler.obtainMessage(4, 2, 0, error);
        message.send();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FontRequestLoader loader = (FontRequestLoader) this.target;
                // Returns before the fetch if no callback is registered.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfo = loader.fetchFont();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any result other than 0 becomes a RuntimeException, which the outer catch
                    // turns into onFailure.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    CallbackBridge repo;
                    try {
                        int traceMode = TraceHelper.mode;
                        // Two trace sections nest here. On failure, the inner catch ends one
                        // before rethrowing and the outer catch ends the other, so begin and end
                        // calls stay paired on every path.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontFetcher fontFetcher = loader.fontFetcher;
                        Context context = loader.context;
                        fontFetcher.getClass();
                        Typeface typeface = TypefaceBuilder.impl.createFromFonts(context, new FontInfo[]{fontInfo}, 0);
                        MappedByteBuffer mapFileUri = com.bumptech.glide.c_2.v(loader.context, fontInfo.uri);
                        // Both the mapped file and the typeface are required, and either being
                        // null fails the load.
                        if (mapFileUri == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new CallbackBridge(typeface, AudioAppUtils.findMetadataBox(mapFileUri));
                        } catch (Throwable innerError) {
                            int mode = TraceHelper.mode;
                            Trace.endSection();
                            throw innerError;
                        }
                        Trace.endSection();
                    } catch (Throwable outerError) {
                        int mode = TraceHelper.mode;
                        Trace.endSection();
                        throw outerError;
                    }
                    Trace.endSection();
                    // The callback is read under the lock each time, so one cleared by another
                    // thread is not invoked.
                    synchronized (loader.lock) {
                        AppHelper callback = loader.callback;
                        if (callback != null) {
                            callback.onCallback(repo);
                        }
                    }
                    // cleanUp runs after both success and failure.
                    loader.cleanUp();
                } catch (Throwable loadError) {
                    synchronized (loader.lock) {
                        AppHelper callback = loader.callback;
                        if (callback != null) {
                            callback.onFailure(loadError);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            case 1:
                int initialIndex = SettingActivity.initialIndex;
                SettingActivity settingActivity = (SettingActivity) this.target;
                // Sets the top padding to 1 dp in pixels, truncated. Density 2.75 gives 2 px;
                // density 0.75 gives 0.
                settingActivity.topBar.setPadding(settingActivity.topBar.getPaddingLeft(), (int) (1.0f * settingActivity.getResources().getDisplayMetrics().density), settingActivity.topBar.getPaddingRight(), settingActivity.topBar.getPaddingBottom());
                return;
            case 2:
                ((ProfileAvatarCropView) this.target).fitImage();
                return;
            case 3:
                ((ProfileHeaderCropView) this.target).centerImage();
                return;
            case 4:
                SetupRetryTask retryTask = (SetupRetryTask) ((CallbackHolder) this.target).value;
                // A cancelled retry does nothing, not even logging.
                if (retryTask.cancelled) {
                    return;
                }
                DeepLinkUtils.logDebug("Recorder", "Retry setupVideo #" + retryTask.attempt);
                // Setup is retried only after the pending release completes, on the recorder's
                // executor.
                retryTask.recorder.pendingRelease().whenDone(retryTask.recorder.executor, new RetryRunnable(retryTask, retryTask.request, retryTask.settings, 20));
                return;
            case 5:
                ((ObserverTask) this.target).notifyObservers();
                return;
            case 6:
                ((FutureCompleter) ((SurfaceHolderTask) this.target).completer).complete(null);
                return;
            case 7:
                SearchPresenter searchPresenter = (SearchPresenter) this.target;
                // Loading is flagged and old results cleared before the search is submitted, so
                // stale results are not shown while it runs.
                searchPresenter.loading.update(Boolean.TRUE);
                searchPresenter.results.update(new ArrayList());
                searchPresenter.executor.submit(new SearchTask(16, searchPresenter));
                return;
            case 8:
                BarcodeHelper.update((BarcodeView) ((ActivityHolder) this.target).view);
                return;
            case 9:
                reportMuxerTimeout();
                return;
            case 10:
                ((AudioPipelineWorker) this.target).drain();
                return;
            case 11:
                SequenceAdvancer advancer = (SequenceAdvancer) this.target;
                advancer.getClass();
                try {
                    // Once the loader is released, advancing is skipped.
                    if (!advancer.loader.released) {
                        advancer.loader.finishCurrentAsset();
                        // Duration is added before the current loader is released, using
                        // currentDurationUs read after the asset is finished.
                        advancer.totalDurationUs = advancer.loader.currentDurationUs + advancer.totalDurationUs;
                        advancer.loader.currentLoader.release();
                        SequenceAssetLoader sequenceLoader = advancer.loader;
                        sequenceLoader.currentStarted = false;
                        int nextIndex = ++sequenceLoader.currentIndex;
                        ItemList items = sequenceLoader.items;
                        // wrap around to the first item and count another loop
                        if (nextIndex == items.size) {
                            sequenceLoader.currentIndex = 0;
                            sequenceLoader.loopCount++;
                        }
                        EditedItem editedItem = (EditedItem) items.get(sequenceLoader.currentIndex);
                        CallbackHolder loaderFactory = advancer.loader.loaderFactory;
                        Looper myLooper = Looper.myLooper();
                        // getClass on a null Looper throws NullPointerException, which the catch
                        // reports as error 1000.
                        myLooper.getClass();
                        SequenceAssetLoader currentLoader = advancer.loader;
                        sequenceLoader.currentLoader = loaderFactory.createAssetLoader(editedItem, myLooper, currentLoader, currentLoader.settings);
                        advancer.loader.currentLoader.start();
                        return;
                    }
                    return;
                } catch (RuntimeException e) {
                    advancer.loader.onError(TransformError.of(1000, e));
                    return;
                }
            case 12:
                ((HandlerThread) this.target).quitSafely();
                return;
            case 13:
                RefreshController controller = ((RefreshTrigger) this.target).controller;
                controller.pending = false;
                controller.refresh();
                return;
            case 14:
                AudioCapture capture = (AudioCapture) this.target;
                int ordinal = StateNames.ordinalOf(capture.state);
                // Ordinal 1 moves to state 1 and stops the source. Ordinal 2 only logs, and any
                // other state is ignored.
                if (ordinal == 1) {
                    capture.setState(1);
                    capture.stopSource();
                    return;
                } else if (ordinal != 2) {
                    return;
                } else {
                    DeepLinkUtils.logWarning("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    return;
                }
            case 15:
                ((CallbackHolder) this.target).getClass();
                return;
            case 16:
                AudioCapture audioCapture = (AudioCapture) ((ListenerHolder) this.target).listener;
                audioCapture.ready = true;
                // Ready is always set, but start is called here only when state is already 2.
                if (audioCapture.state == 2) {
                    audioCapture.start();
                    return;
                }
                return;
            case 17:
                ((FrameScheduler) this.target).tick();
                return;
            case 18:
                RunnableQueue queue = (RunnableQueue) this.target;
                Intrinsics.checkNotNull(queue, "this$0");
                Runnable runnable = queue.pending;
                if (runnable != null) {
                    // pending is cleared only after the runnable returns.
                    runnable.run();
                    queue.pending = null;
                    return;
                }
                return;
            case 19:
                ConfirmDialog.dismissSafely((ConfirmDialog) this.target);
                return;
            case 20:
                ((FallbackDataSource) this.target).retry();
                return;
            case 21:
                H_2 owner = (H_2) this.target;
                Intrinsics.checkNotNull(owner, "this$0");
                // ON_PAUSE is sent when b is 0 and sets c. ON_STOP needs both a at 0 and c set, so
                // this order lets one run emit both events.
                if (owner.b == 0) {
                    owner.c = true;
                    owner.f.e(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    owner.f.e(Lifecycle.Event.ON_STOP);
                    owner.d = true;
                }
                return;
            case 22:
                TaskScheduler scheduler = (TaskScheduler) this.target;
                scheduler.getClass();
                ((TaskQueue) scheduler.queue).submit(new QueuedTask(scheduler, 4), true);
                return;
            case 23:
                ((com.google.android.material.timepicker.e_2) this.target).m();
                return;
            case 24:
                EventCollector collector = (EventCollector) this.target;
                // The event is sent before listeners are released so they still receive it.
                collector.sendEvent(collector.currentEventTime(), 1028, new ListenerEvent(21));
                collector.listeners.release();
                return;
            case 25:
                StreamUtils.closeQuietly((ByteArrayInputStream) this.target);
                return;
            case 26:
                ((DeferredAction) this.target).perform();
                return;
            case 27:
                ((CarouselLayoutManager) this.target).q0();
                return;
            case 28:
                CameraHandle cameraHandle = (CameraHandle) this.target;
                // Both flags are cleared first, so the state handling below sees the
                // close-after-config pass as finished.
                cameraHandle.configuring = false;
                cameraHandle.closing = false;
                cameraHandle.debugLog("OpenCameraConfigAndClose is done, state: ".concat(StateNames.nameOf(cameraHandle.state)), null);
                int stateOrdinal = StateNames.ordinalOf(cameraHandle.state);
                // Ordinals 1 and 4 close the camera, which requires that no capture sessions
                // remain. Ordinal 6 reports an error or reopens, and other states only log.
                if (stateOrdinal != 1 && stateOrdinal != 4) {
                    if (stateOrdinal != 6) {
                        cameraHandle.debugLog("OpenCameraConfigAndClose finished while in state: ".concat(StateNames.nameOf(cameraHandle.state)), null);
                        return;
                    } else if (cameraHandle.errorCode != 0) {
                        cameraHandle.debugLog("OpenCameraConfigAndClose in error: ".concat(CameraHandle.errorName(cameraHandle.errorCode)), null);
                        cameraHandle.stateMonitor.reportError();
                        return;
                    } else {
                        cameraHandle.reopen(false);
                        return;
                    }
                }
                ApiClient.checkState(null, cameraHandle.captureSessions.isEmpty());
                cameraHandle.closeCamera();
                return;
            default:
                ((CameraDevice) this.target).close();
                return;
        }
    }

    /**
     * The boolean is ignored; this always builds kind 15.
     */
    public DispatchRunnable(CallbackHolder callbackHolder, boolean flag) {
        this.kind = 15;
        this.target = callbackHolder;
    }
}
