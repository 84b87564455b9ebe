package app.network;

import app.anim.CompositionFactory;
import app.anim.CompositionResult;

import ble.GattListener;

import app.cache.FetchConfig;

import app.camera.CameraHandle;
import app.camera.ClickHandler;

import app.camera.core.DraftSource;
import app.camera.core.Request;

import app.camera.preview.PreviewBackend;
import app.camera.preview.PreviewMode;
import app.camera.preview.PreviewStreamObserver;
import app.camera.preview.PreviewTransform;
import app.camera.preview.SurfaceBackend;
import app.camera.preview.TextureBackend;

import app.api.ApiClient;

import app.compat.AudioApi32Helper;
import app.compat.SwipeViewAction;

import app.concurrent.AudioBuffer;
import app.concurrent.FutureCallback;
import app.concurrent.FutureChain;

import app.connection.ConnectionAttempt;

import app.edit.EditOptions;
import app.edit.EditState;
import app.edit.EditTask;
import app.edit.ReadResult;
import app.edit.WrappedMuxer;

import app.image.LoadRequest;
import app.image.RotatingImageHolder;
import app.image.RotatingImageHolder2;

import app.json.JsonIoFailure;

import app.json.internal.InstanceAllocator;
import app.json.internal.InstanceFactory;

import app.json.stream.JsonOutput;

import app.loader.AssetFetcherSource;
import app.loader.AssetLoader;
import app.loader.BoundedCache;
import app.loader.CancelToken;
import app.loader.ContentUriLoader;
import app.loader.LoaderFactory;
import app.loader.ResourceLoader;
import app.loader.UriFetcherSource;

import app.log.ApiResult;
import app.log.FutureResult;

import app.logging.Logger;

import app.mall.AudioApi29Helper;
import app.mall.PulseEndAction;

import app.media.format.AudioAttributesSpec;
import app.media.format.MediaFormatInfo;
import app.media.format.MetadataEntry;

import app.media.util.DeviceInfo;
import app.media.util.PlaybackClock;
import app.media.util.Preconditions;
import app.media.util.TimeUtil;

import app.muxer.AttachmentClickListener;
import app.muxer.AudioFormatException;

import app.prefs.AppPrefs;

import app.recording.RecordingSession;

import app.account.SessionStore;

import app.storage.PreferenceUtils;

import app.store.ContentInfoBuilder;
import app.store.ContentInfoHolder;
import app.store.ViewStateRegistry;
import app.store.ViewTagStore2;

import app.subprogram.SubprogramStore;

import app.sync.StartGate;

import app.task.CallbackStateTask;

import app.text.TextViewHelper;

import app.ui.ComponentViewFactory;

import app.ui.handlers.DispatchRunnable;

import app.webbridge.JsBridge;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.util.Rational;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.bumptech.glide.load.data.DataFetcher;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.raldevan.app.ui.MiniProgramActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import app.camera.core.ViewTagStore;

/**
 * One class serves many callback roles. The kind field picks the behaviour, and target holds the
 * object acted on. Each method casts target to the type its kind expects, so a mismatched pairing
 * throws ClassCastException.
 */
public class MultiTypeDelegate implements FutureCallback, ContentInfoBuilder, LoaderFactory, AssetFetcherSource,
        UriFetcherSource, ApiResult, InstanceFactory, GattListener, RotatingImageHolder2, AttachmentClickListener,
        DraftSource, SwipeViewAction {

    // Selects which of the implemented roles this instance plays.
    public final int kind;
    /**
     * Assigned once by a constructor; its runtime type depends on kind.
     */
    public final Object target;

    public MultiTypeDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The collection is built as non-hierarchical.
     */
    public static MultiTypeDelegate createCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new MultiTypeDelegate(6,
                AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    @Override
    public ResourceLoader createBinding(CancelToken cancelToken) {
        // Only kind 8 treats target as an AssetManager; every other kind loads content URIs.
        switch (kind) {
            case 8:
                return new AssetLoader((AssetManager) target, 0, this);
            default:
                return new ContentUriLoader(this);
        }
    }

    @Override
    public void onSurfaceRequested(Request request) {
        // When this check fails, the request is re-dispatched through the view's main executor and
        // handled later.
        if (!com.bumptech.glide.d_2.o()) {
            ViewTagStore.mainExecutor(((PreviewView) target).getContext())
                    .execute(new CallbackStateTask(this, 17, request));
        } else {
            ViewTagStore.debug("PreviewView", "Surface requested by Preview.");
            CameraHandle surfaceRequest = request.camera;
            ((PreviewView) target).i_2 = surfaceRequest.cameraInfo();

            PreviewTransform previewTransform = ((PreviewView) target).h_2;
            Rect sensorRect = surfaceRequest.control().sensorRect();
            new Rational(sensorRect.width(), sensorRect.height());
            // The sensor rectangle is written under the transform's own lock.
            synchronized (previewTransform) {
                previewTransform.sensorRect = sensorRect;
            }
            request.setListener(ViewTagStore.mainExecutor(((PreviewView) target).getContext()),
                    new ClickHandler(this, surfaceRequest, request, 5));
            PreviewView previewView = (PreviewView) target;
            PreviewBackend previewViewImplementation = previewView.b;
            PreviewMode previewViewMeteringPointFactory = previewView.a;
            // A texture backend is reused unless the request needs a surface backend.
            if (!(previewViewImplementation instanceof TextureBackend)
                    || PreviewView.b(request, previewViewMeteringPointFactory)) {
                // A surface backend starts not ready, with an empty completer slot.
                if (PreviewView.b(request, ((PreviewView) target).a)) {
                    PreviewView previewView1 = (PreviewView) target;

                    SurfaceBackend surfaceBackend = new SurfaceBackend(previewView1, previewView1.d);
                    previewViewImplementation = surfaceBackend;
                    surfaceBackend.surfaceReady = false;
                    surfaceBackend.pendingCompleter = new AtomicReference<>();
                } else {
                    PreviewView previewView1 = (PreviewView) target;

                    TextureBackend textureBackend = new TextureBackend(previewView1, previewView1.d);
                    previewViewImplementation = textureBackend;
                }
                // The chosen backend is stored first, because the observer and the attach call
                // below read it back from the view.
                previewView.b = previewViewImplementation;
            }

            PreviewStreamObserver previewSurface = new PreviewStreamObserver(surfaceRequest.cameraInfo(),
                    ((PreviewView) target).f, ((PreviewView) target).b);
            ((PreviewView) target).g.set(previewSurface);
            surfaceRequest.state().addObserver(ViewTagStore.mainExecutor(((PreviewView) target).getContext()),
                    previewSurface);
            ((PreviewView) target).b.attach(request, new ClickHandler(this, previewSurface, surfaceRequest, 6));
            PreviewView previewView1 = (PreviewView) target;
            // A view that already has a parent cannot be added again, so the child is added only
            // when absent.
            if (previewView1.indexOfChild(previewView1.c) == -1) {
                PreviewView previewView2 = (PreviewView) target;
                previewView2.addView(previewView2.c);
            }
        }
    }

    /**
     * The event is dropped when the activity has no WebView reference or the WebView has been
     * collected. The payload is an empty JSON object.
     */
    @Override
    public void onScanFinished() {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject();

            JsBridge.sendBleEvent(webView, "ble_scan_finished", jsonObject);
        }
    }

    /**
     * A dismissable view is moved a full width off screen and made transparent. With d == 0 in RTL
     * or d == 1 in LTR it moves left, otherwise right.
     */
    @Override
    public boolean canSwipeDismiss(View view) {
        boolean isRtl = false;
        if (((SwipeDismissBehavior) target).v(view)) {
            WeakHashMap views = ViewStateRegistry.views;

            // 1 is View.LAYOUT_DIRECTION_RTL.
            if (view.getLayoutDirection() == 1) {
                isRtl = true;
            }
            int d = ((SwipeDismissBehavior) target).d;
            int offset;
            if ((d == 0 && isRtl) || (d == 1 && !isRtl)) {
                offset = -view.getWidth();
            } else {
                offset = view.getWidth();
            }
            view.offsetLeftAndRight(offset);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    @Override
    public void close() throws AudioFormatException {
        ((WrappedMuxer) target).close();
    }

    @Override
    public ContentInfoHolder buildContentInfo() {
        return new ContentInfoHolder(new SessionStore(((ContentInfo.Builder) target).build()));
    }

    @Override
    public ReadResult openReader(MediaFormatInfo format) throws AudioFormatException {
        return ((WrappedMuxer) target).openReader(format);
    }

    @Override
    public void writeSample(ReadResult readResult, ByteBuffer buffer,
                            MediaCodec.BufferInfo bufferInfo) throws AudioFormatException {
        ((WrappedMuxer) target).writeSample(readResult, buffer, bufferInfo);
    }

    @Override
    public void onFinish(List list) {
    }

    /**
     * A JSON or dispatch failure is swallowed, so the page then gets no failure event.
     */
    @Override
    public void onError(int errorCode) {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject();

                jsonObject.put("errorCode", errorCode);
                JsBridge.sendBleEvent(webView, "ble_scan_failed", jsonObject);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The device's hardware address is sent as deviceId. Any failure while building or sending
     * drops the event.
     */
    @Override
    public void onScanResult(BluetoothDevice device, int rssi, String deviceName) {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject();

                jsonObject.put("deviceId", device.getAddress());
                jsonObject.put("deviceName", deviceName);
                jsonObject.put("rssi", rssi);
                JsBridge.sendBleEvent(webView, "ble_scan_device", jsonObject);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setContentUri(Uri uri) {
        ContentInfo.Builder builder = (ContentInfo.Builder) target;
        ViewTagStore2.setLinkUri(builder, uri);

    }

    @Override
    public void setContentFlags(int flags) {
        ContentInfo.Builder builder = (ContentInfo.Builder) target;
        ViewTagStore2.setFlags(builder, flags);

    }

    @Override
    public void setFormat(MetadataEntry metadataEntry) {
        ((WrappedMuxer) target).setFormat(metadataEntry);
    }

    /**
     * The listener is told first. The gate is released only if armed, checked under its lock. The
     * rest of the work is posted to the holder's handler.
     */
    @Override
    public void onLoadStarted(LoadRequest loadRequest) {
        ((RotatingImageHolder) target).host.listener.onStart();
        StartGate gate = ((RotatingImageHolder) target).gate;
        synchronized (gate) {
            if (gate.armed) {
                gate.release();
            }
        }
        ((RotatingImageHolder) target).handler.post(new DispatchRunnable(this, 27, loadRequest));
    }

    /**
     * A null content type is treated as JSON. With a null cacheKey the stream is parsed directly
     * and nothing is cached. Otherwise it is first written to a temp file, parsed from there, and
     * on success the file is renamed into the cache.
     */
    public CompositionResult parseComposition(Context context, String url, InputStream inputStream, String contentType, String cacheKey) throws IOException {
        CompositionResult result;
        MallFeedTask extension;
        if (contentType == null) {
            contentType = "application/json";
        }
        // The query is dropped before the suffix test, so "a/b.lottie?v=1" is checked as
        // "a/b.lottie".
        if (contentType.contains("application/zip") || contentType.contains("application/x-zip") || contentType.contains("application/x-zip-compressed") || url.split("\\?")[0].endsWith(".lottie")) {
            Logger.trace();
            NetworkCache networkCache = (NetworkCache) target;
            extension = MallFeedTask.ZIP;
            if (cacheKey == null) {
                result = CompositionFactory.fromZipStream(context, new ZipInputStream(inputStream), null);
            } else {
                File tempFile = networkCache.writeTempFile(url, inputStream, extension);
                result = CompositionFactory.fromZipStream(context, new ZipInputStream(new FileInputStream(tempFile)), url);
            }
        }
        else if (contentType.contains("application/gzip") || contentType.contains("application/x-gzip") || url.split("\\?")[0].endsWith(".tgs")) {
            Logger.trace();
            NetworkCache networkCache = (NetworkCache) target;
            extension = MallFeedTask.GZIP;
            if (cacheKey == null) {
                result = CompositionFactory.fromJsonStream(new GZIPInputStream(inputStream), null);
            } else {
                File tempFile = networkCache.writeTempFile(url, inputStream, extension);
                result = CompositionFactory.fromJsonStream(new GZIPInputStream(new FileInputStream(tempFile)), url);
            }
        }
        else {
            Logger.trace();
            NetworkCache networkCache = (NetworkCache) target;
            extension = MallFeedTask.JSON;
            if (cacheKey == null) {
                result = CompositionFactory.fromJsonStream(inputStream, null);
            } else {
                File tempFile = networkCache.writeTempFile(url, inputStream, extension);
                result = CompositionFactory.fromJsonStream(new FileInputStream(tempFile.getAbsolutePath()), url);
            }
        }
        // The rename happens only when caching and parsing produced a value; a failed parse leaves
        // the temp file in place.
        if (!(cacheKey == null || result.value == null)) {
            NetworkCache networkCache = (NetworkCache) target;
            // This name must match the temp file written above, or the rename finds nothing.
            String fileName = NetworkCache.fileName(url, extension, true);
            File file = new File(networkCache.cacheDir(), fileName);
            // Every ".temp" in the path is removed, so "/cache/x.json.temp" becomes
            // "/cache/x.json".
            String replace = file.getAbsolutePath().replace(".temp", "");
            File file2 = new File(replace);
            boolean renameTo = file.renameTo(file2);
            file2.toString();
            Logger.trace();
            // A failed rename is only logged; the parsed result is still returned.
            if (!renameTo) {
                Logger.warn("Unable to rename cache file " + file.getAbsolutePath() + " to " + file2.getAbsolutePath() + ".");
            }
        }
        return result;
    }

    /**
     * Kind 12 stores the completer in a FutureChain, others in an AudioBuffer. Either accepts it
     * once; a second call fails the state check. The returned string serves as a label.
     */
    @Override
    public Object setFuture(FutureResult futureResult) {
        switch (kind) {
            case 12:

                FutureChain futureChain = ((FutureChain) target);
                ApiClient.checkState("The result can only set once!", futureChain.completer == null);
                futureChain.completer = futureResult;
                return "FutureChain[" + target + "]";

            default:
                AudioBuffer audioBuffer = ((AudioBuffer) target);
                ApiClient.checkState("The result can only set once!", audioBuffer.completer == null);
                audioBuffer.completer = futureResult;
                return "ListFuture[" + this + "]";
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (kind) {
            case 1:
                List list = (List) obj;
                // Throws NullPointerException on a null list before anything is set.
                list.getClass();
                // Once all inputs have succeeded, collect the results into a single list.
                ((FutureResult) target).set(new ArrayList(list));
                break;
            case 20:
                List monitorEncodingOps = (List) obj;

                ViewTagStore.debug("Recorder", "Encodings end successfully.");

                ((RecordingSession) target).finishWith(((RecordingSession) target).pendingState);
                break;

            default:
                if ((Void) obj == null) {
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * A null target does nothing.
     */
    public void hideKeyboard() {
        View view = (View) target;
        if (view != null) {
            Context context = view.getContext();

            InputMethodManager inputMethodManager = (InputMethodManager) context.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void updateFileSize(long duration, long fileSize) {
        EditState textureStateHolder = (EditState) target;
        EditOptions videoLoadData = textureStateHolder.options;
        videoLoadData.getClass();
        // Duration must be non-negative or exactly -9223372036854775807L; any other negative value
        // fails.
        Preconditions.checkArgument((duration >= 0 || duration == -9223372036854775807L ? true : false));
        videoLoadData.duration = duration;
        // File size must be positive or -1; zero is rejected.
        boolean validSize = fileSize > 0 || fileSize == -1;

        Preconditions.checkState("Invalid file size = " + fileSize, validSize);
        videoLoadData.fileSize = fileSize;
        EditTask task = textureStateHolder.task;
        task.getClass();
        // The task is prepared before message 4 is sent to the clock's handler.
        task.prepare();
        PlaybackClock clock = task.clock;
        clock.getClass();
        TimeUtil timeUtil = PlaybackClock.obtainHolder();
        timeUtil.message = clock.handler.obtainMessage(4, 0, 0, null);
        timeUtil.send();
    }

    @Override
    public DataFetcher createUriFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) target, uri, 1);
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfo.Builder builder = (ContentInfo.Builder) target;
        ViewTagStore2.setExtras(builder, bundle);

    }

    @Override
    public DataFetcher createAssetFetcher(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.j_2(assetManager, path, 1);
    }

    /**
     * The in-memory list is updated first, then serialised and stored under "subprograms". Loading
     * is cleared only after the write, so an exception while serialising leaves it unchanged.
     */
    public void saveSubprograms(ArrayList list) {
        // Throws NullPointerException on a null list before any state changes.
        list.size();

        SubprogramStore subprogramStore = (SubprogramStore) target;
        subprogramStore.subprograms.update(list);
        AppPrefs appPrefs = subprogramStore.prefs;
        ComponentViewFactory ticketIntegrationManager = (ComponentViewFactory) appPrefs.serializer;
        ticketIntegrationManager.getClass();
        // The runtime class of the list is used as the serialisation type, so element types come
        // from the elements themselves.
        Class listClass = list.getClass();
        StringWriter stringWriter = new StringWriter();
        JsonOutput jsonWriter = new JsonOutput(stringWriter);
        jsonWriter.nullsMode = ticketIntegrationManager.nullsMode;
        // HTML escaping and lenient output are both off; the nulls mode follows the serializer's
        // setting.
        jsonWriter.escapeHtml = false;
        jsonWriter.lenient = false;
        ticketIntegrationManager.writeJson(list, listClass, jsonWriter);
        String json = stringWriter.toString();

        SharedPreferences preferences = (SharedPreferences) appPrefs.preferences;

        PreferenceUtils.putString(preferences, "subprograms", json);
        subprogramStore.loading.update(Boolean.FALSE);
    }

    @Override
    public void onFailure(Throwable e) {
        switch (kind) {
            case 1:
                // A timeout is the only failure passed on as an exception.
                boolean isTimeout = e instanceof TimeoutException;
                FutureResult futureResult = (FutureResult) target;
                if (isTimeout) {
                    futureResult.setException(e);
                }
                else {
                    // When any of the input failed, we ignore any failure and count
                    // the result as empty.
                    futureResult.set(Collections.<Object>emptyList());
                }
                break;
            case 20:
                RecordingSession session = ((RecordingSession) target);
                // A failure with no in-progress recording fails this check before the session is
                // touched.
                ApiClient.checkState("In-progress recording shouldn't be null", session.inProgress != null);
                session.inProgress.getClass();
                ViewTagStore.debug("Recorder", "Encodings end with error: " + e);
                RecordingSession session2 = ((RecordingSession) target);
                // State 8 is used when no error cause was stored, 6 otherwise.
                int state = session2.errorCause == null ? 8 : 6;
                session2.finishWith(state);

                break;
            default:
                // Codec exceptions are reported with code 1, all other failures with code 0, on
                // the ConnectionAttempt that owns the SessionStore.
                if (e instanceof MediaCodec.CodecException) {
                    ConnectionAttempt attempt = (ConnectionAttempt) ((SessionStore) target).target;
                    MediaCodec.CodecException codecException = (MediaCodec.CodecException) e;
                    attempt.getClass();
                    attempt.reportError(1, codecException.getMessage(), codecException);
                } else {
                    ((ConnectionAttempt) ((SessionStore) target).target).reportError(0, e.getMessage(), e);
                }
        }
    }

    @Override
    public Object createInstance() {
        switch (kind) {
            case 14:
                Class rawType = (Class) target;
                try {
                    // The type is allocated without calling a constructor; any failure is rethrown
                    // as a RuntimeException naming the type.
                    return InstanceAllocator.instance.allocate(rawType);
                } catch (Exception e) {

                    throw new RuntimeException("Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }

            default:
                Type type = (Type) target;

                // The type must be parameterised with a Class as its first argument. For
                // EnumMap<Color, String> this builds new EnumMap(Color.class). A raw type,
                // wildcard or type variable is rejected.
                if (!(type instanceof ParameterizedType)) {
                    throw new JsonIoFailure("Invalid EnumMap type: " + type.toString());
                }
                Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(type2 instanceof Class)) {
                    throw new JsonIoFailure("Invalid EnumMap type: " + type.toString());
                }
                return new EnumMap((Class) type2);
        }
    }

    public void requestFocusSafely() {
        View view = (View) target;
        if (view != null) {
            // An editor view takes the focus itself; otherwise the view focused in the root is used.
            View view2;
            if (!view.isInEditMode() && (!view.onCheckIsTextEditor())) {
                view2 = view.getRootView().findFocus();
            } else {
                view.requestFocus();
                view2 = view;
            }
            // With nothing focused, the root's content view is used instead.
            if (view2 == null) {
                view2 = view.getRootView().findViewById(android.R.id.content);
            }
            // The action is posted only to a view whose window currently has focus.
            if (view2 != null && view2.hasWindowFocus()) {
                view2.post(new PulseEndAction(1, view2));
            }
        }
    }

    /**
     * Kind 0. The fetch config is not kept.
     */
    public MultiTypeDelegate(NetworkCache networkCache, FetchConfig fetchConfig) {
        this.kind = 0;
        this.target = networkCache;
    }

    /**
     * Kind 26. The spec argument is not read.
     */
    public MultiTypeDelegate(AudioAttributesSpec spec) {
        this.kind = 26;
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        AudioAttributes.Builder configured = builder.setContentType(0).setFlags(0).setUsage(1);
        int sdkInt = DeviceInfo.sdkInt;
        // Both gates pass from 32 on, so those releases get the 29 and the 32 settings.
        if (sdkInt >= 29) {
            AudioApi29Helper.configure(configured);
        }
        if (sdkInt >= 32) {
            AudioApi32Helper.configure(configured);
        }
        this.target = configured.build();
    }

    public MultiTypeDelegate(int kind) {
        this.kind = kind;
        // Kind 9 gets a cache bounded at 500, kind 18 a list, every other kind a deque.
        switch (kind) {
            case 9:
                this.target = new BoundedCache(500L);
                return;
            case 18:
                this.target = new ArrayList<>();
                return;
            default:
                this.target = new ArrayDeque<>();
                return;
        }
    }

    /**
     * Kind 19 wraps the text view in a helper.
     */
    public MultiTypeDelegate(TextView view) {
        this.kind = 19;
        this.target = new TextViewHelper(view);
    }

    /**
     * Kind 4 wraps a content builder made from the clip and its source.
     */
    public MultiTypeDelegate(ClipData data, int source) {
        this.kind = 4;
        this.target = ViewTagStore2.newBuilder(data, source);
    }

}
