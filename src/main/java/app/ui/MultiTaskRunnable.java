/*
 * Bundles several unrelated deferred jobs into one Runnable, choosing the job by mode and reading
 * six untyped slots whose meaning depends on that mode. Modes 0, 1, 3 and 4 first compare token
 * with a counter held by their target and drop stale work. A job posted before a modal closed,
 * before a teardown, or before a newer list request then does nothing. The two typed constructors
 * fix modes 2 and 4, and every other mode comes through the generic one. The default mode loads a
 * ledger page and posts the result back to the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import app.mall.ActionRunnable;
import app.mall.JsonResult;
import app.mall.MallWalletHelper;
import app.mall.SessionTokenCache;
import app.mall.VideoViewRecorder;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.WorkListAdapter;
import app.ui.handlers.WorksTabController;
import app.util.AudioAppUtils;
import effects.BlurEffects;

import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.WalletLedgerActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import androidx.fragment.app.Fragment;

/**
 * Runnable whose work depends on {@code mode}:
 * <ul>
 *   <li>{@code 0}, {@code 1} — copy the window into a bitmap for a blurred
 *       modal, if the modal is still the current one and showing.
 *   <li>{@code 2} — show the bitmap blurred behind the content, dim the
 *       cover and run the callback (only the callback if {@code token != 0}).
 *   <li>{@code 3} — hand a shot video to the mall web page.
 *   <li>{@code 4} — apply a loaded list to a works tab.
 *   <li>otherwise — load a wallet ledger page and post the result.
 * </ul>
 */
public final class MultiTaskRunnable implements Runnable {

    /** Arguments of the task; their meaning depends on the mode. */
    public final int token;
    /**
     * Holds the Window to copy for modes 0 and 1, the ActionRunnable callback for mode 2, the raw
     * video path for mode 3, the tab name for mode 4, and the fifth loadLedgerPage argument
     * otherwise.
     */
    public final Object window;
    /**
     * Holds the destination Bitmap for modes 0 and 1, the unblurred source for mode 2, the video
     * path for mode 3, the Fragment for mode 4, and the fourth loadLedgerPage argument otherwise.
     */
    public final Object payload;
    /**
     * Holds the Activity for modes 0 and 1, the ImageView that shows the blur for mode 2, the
     * cache path for mode 3, the error text for mode 4, and the sixth loadLedgerPage argument
     * otherwise.
     */
    public final Object view;
    /**
     * Holds the decor root for modes 0 and 1, the cover View for mode 2, the duration in seconds
     * as text for mode 3, the loaded items for mode 4, and a string handed to PendingTask
     * otherwise.
     */
    public final Object extra;
    /**
     * The object the job acts on: MusicLinkageView (0), ProgrammingButton (1),
     * MiniProgramHomeFragment (2), MallWebActivity (3), WorksTabController (4) or
     * WalletLedgerActivity; a wrong type throws ClassCastException in run.
     */
    public final Object target;
    public final int mode;

    /**
     * Mode 2 stores the callback in window, blurBg in view, the source bitmap in payload and
     * bgCover in extra.
     */
    public MultiTaskRunnable(MiniProgramHomeFragment fragment, int token,
            ActionRunnable callback, ImageView blurBg, Bitmap blurredSource, View bgCover) {
        this.mode = 2;
        this.target = fragment;
        this.token = token;
        this.window = callback;
        this.view = blurBg;
        this.payload = blurredSource;
        this.extra = bgCover;
    }

    /**
     * Mode 4 stores the fragment in payload, tab in window, error in view and items in extra.
     */
    public MultiTaskRunnable(WorksTabController controller, Fragment fragment,
            int token, String tab, String error, ArrayList items) {
        this.mode = 4;
        this.target = controller;
        this.payload = fragment;
        this.token = token;
        this.window = tab;
        this.view = error;
        this.extra = items;
    }

    /**
     * Used for modes 0, 1 and 3 and for the default. token is the modal generation for 0 and 1,
     * the teardown count for 3, and the second loadLedgerPage argument otherwise.
     */
    public MultiTaskRunnable(KeyEvent.Callback target, int token, Object payload,
            Object window, Object view, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.token = token;
        this.payload = payload;
        this.window = window;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Window window = (Window) this.window;
                Activity activity = (Activity) this.view;
                ViewGroup decorRoot = (ViewGroup) this.extra;

                MusicLinkageView outer = (MusicLinkageView) this.target;
                int token = this.token;
                Bitmap thumb = (Bitmap) this.payload;
                // A stale token or a closed modal means no copy will use the bitmap, so it is
                // recycled before returning.
                if (token != outer.modalToken || !outer.modalShowing) {
                    thumb.recycle();
                    return;
                }
                try {
                    // PixelCopy fills thumb asynchronously and BlurCopyListener receives the
                    // result on the main thread; the return skips the fallback below.
                    PixelCopy.request(window, thumb,
                            new BlurCopyListener(outer, token, thumb, activity, decorRoot, 0), new Handler(Looper.getMainLooper()));
                    return;
                } catch (Exception ignored) {
                    thumb.recycle();
                    outer.clearCoverImage();
                    if (token != outer.modalToken || !outer.modalShowing) return;
                    outer.attachModal(decorRoot);
                    outer.rebuildModalList();
                    outer.startPendingActions();
                    return;
                }
            }
            case 1: {
                Window window = (Window) this.window;
                Activity activity = (Activity) this.view;
                ViewGroup decorRoot = (ViewGroup) this.extra;

                ProgrammingButton button = (ProgrammingButton) this.target;
                int token = this.token;
                Bitmap thumb = (Bitmap) this.payload;
                if (token != button.modalGeneration || !button.modalShown) {
                    thumb.recycle();
                    return;
                }
                try {
                    // Same flow as mode 0 for a ProgrammingButton, whose fallback only attaches
                    // the modal.
                    PixelCopy.request(window, thumb,
                            new BlurCopyListener(button, token, thumb, activity, decorRoot, 1), new Handler(Looper.getMainLooper()));
                    return;
                } catch (Exception ignored) {
                    thumb.recycle();
                    button.clearModalImage();
                    if (token != button.modalGeneration || !button.modalShown) return;
                    button.attachModal(decorRoot);
                    return;
                }
            }
            case 2: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
                ActionRunnable callback = (ActionRunnable) this.window;
                // A non-zero token skips the blur and only runs the callback.
                if (this.token != 0) {
                    callback.run();
                    return;
                }
                Bitmap source = (Bitmap) this.payload;
                ImageView blurBg = (ImageView) this.view;
                // API 31 and later blur the view at draw time with a RenderEffect over the
                // original bitmap. Older versions blur a copy in software and show the original if
                // that returns null.
                if (Build.VERSION.SDK_INT >= 31) {
                    blurBg.setImageBitmap(source);
                    blurBg.setVisibility(View.VISIBLE);
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    blurBg.setRenderEffect(BlurEffects.createBlur());
                } else {
                    Bitmap blurred = app.util.AudioAppUtils.blurBitmap(fragment.requireContext(), source);
                    blurBg.setImageBitmap(blurred != null ? blurred : source);
                    blurBg.setVisibility(View.VISIBLE);
                }
                View bgCover = (View) this.extra;
                // The cover is dimmed to 45% opacity. In both branches the callback runs after the
                // background is set.
                if (bgCover != null) bgCover.setAlpha(0.45f);
                callback.run();
                return;
            }
            case 3: {
                MallWebActivity activity = (MallWebActivity) this.target;
                int token = this.token;
                String videoPath = (String) this.payload;
                String rawPath = (String) this.window;
                String cachePath = (String) this.view;
                String durationSec = (String) this.extra;
                // A changed teardownCount means a teardown happened after this job was posted, so
                // nothing is injected.
                if (token != activity.teardownCount || !activity.isWebViewAlive()) return;
                try {
                    // Each Java string is embedded through JSONObject.quote as an escaped string
                    // literal. A "0" or empty duration becomes null and clears its stored key, and
                    // an empty cache path falls back to the raw path. inject retries every 150 ms,
                    // at most 120 attempts in all (about 18 seconds), until uni.setStorageSync
                    // exists and the writes stop throwing.
                    String js = "(function(){"
                            + "var v=" + JSONObject.quote(videoPath) + ";"
                            + "var raw=" + JSONObject.quote(rawPath) + ";"
                            + "var cache=" + JSONObject.quote(cachePath) + ";"
                            + "var d=" + JSONObject.quote(durationSec) + ";"
                            + "var pending={videoPath:v,rawVideoPath:raw,cachePath:(cache||raw),coverPath:'',durationSec:(d&&d!=='0'?Number(d):null)};"
                            + "try{window.__raldevanPendingShootPreview=pending;sessionStorage.setItem('__mall_shoot_pending__',JSON.stringify(pending));}catch(e){}"
                            + "var tries=0;"
                            + "function inject(){"
                            + "try{"
                            + "if(typeof uni==='undefined'||typeof uni.setStorageSync!=='function'){if(++tries<120){setTimeout(inject,150);return;}return;}"
                            + "uni.setStorageSync('mall_shoot_entering_preview',String(Date.now()));"
                            + "uni.setStorageSync('mall_shoot_video_path',v);"
                            + "if(raw){uni.setStorageSync('mall_shoot_video_raw_path',raw);uni.setStorageSync('mall_shoot_cache_path',cache||raw);}else{uni.removeStorageSync('mall_shoot_video_raw_path');uni.removeStorageSync('mall_shoot_cache_path');}"
                            + "if(d&&d!=='0')uni.setStorageSync('mall_shoot_duration_sec',d);else uni.removeStorageSync('mall_shoot_duration_sec');"
                            + "if(typeof window.__raldevanApplyShootPreview==='function'){window.__raldevanApplyShootPreview(v);return;}"
                            + "}catch(e){if(++tries<120)setTimeout(inject,150);}}"
                            + "inject();"
                            + "})();";
                    // The result callback is null because the script's value is not used, and any
                    // exception is swallowed.
                    activity.webView.evaluateJavascript(js, null);
                } catch (Exception ignored) {
                }
                return;
            }
            case 4: {
                WorksTabController controller = (WorksTabController) this.target;
                Fragment fragment = (Fragment) this.payload;
                int token = this.token;
                String tab = (String) this.window;
                String error = (String) this.view;
                ArrayList items = (ArrayList) this.extra;
                // Drops results that arrive after the fragment was detached, after a newer load
                // request was made, or after the current tab changed.
                if (!fragment.isAdded() || token != controller.loadRequestId || !tab.equals(controller.currentTab)) return;
                View loadingBar = controller.loadingBar;
                if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                // An error with no items never overwrites shown data. The empty state appears only
                // when the adapter holds nothing, and nothing is cached.
                if (error != null && items.isEmpty()) {
                    WorkListAdapter adapter = controller.adapter;
                    if (adapter == null || adapter.copyItems().isEmpty()) {
                        ArrayList empty = new ArrayList<>();
                        controller.submitList(WorksTabController.tabLabelResource(tab), empty);
                    }
                    return;
                }
                // Label 0 means no empty-state text, and an empty list uses the tab's label
                // resource. A copy is cached, so later changes to items do not alter the cache.
                int label = items.isEmpty() ? WorksTabController.tabLabelResource(tab) : 0;
                controller.listCache.put(tab, new ArrayList<>(items));
                controller.submitList(label, items);
                if ("history".equals(tab)) VideoViewRecorder.viewRecorded = false;
                // A works or fav result rechecks the cached lists of both tabs.
                if ("works".equals(tab) || "fav".equals(tab)) {
                    controller.checkCachedList("works");
                    controller.checkCachedList("fav");
                }
                return;
            }
            default: {
                WalletLedgerActivity activity = (WalletLedgerActivity) this.target;
                // The ledger load blocks the thread running this task and asks for 20 entries. The
                // result and this.token are then passed to the UI thread as PendingTask mode 7.
                String sessionToken = SessionTokenCache.getSessionToken(activity);
                JsonResult result = MallWalletHelper.loadLedgerPage(sessionToken, this.token,
                                20, (String) this.payload, (String) this.window, (String) this.view);
                activity.runOnUiThread(new PendingTask(activity, result, (String) this.extra, this.token, 7));
                return;
            }
        }
    }

}
