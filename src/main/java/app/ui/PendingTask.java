/*
 * Carries one of several deferred jobs as a Runnable. A caller packs a target object, an int code,
 * a text value, an extra object and a task type into the final fields, then passes the task to a
 * thread, handler, executor or view post. run() switches on taskType and casts target, text and
 * extra to the types that case expects. It then updates that target: scene slots, a rocker key,
 * web auth state, a finished shoot, a MAC gate decision, feed pages, profile works, ledger rows or
 * scan callbacks. Each taskType must be paired with matching argument types, or the casts in run()
 * throw ClassCastException.
 */
package app.ui;

import app.ui.handlers.UserHomeAction;
import app.ui.handlers.UserHomeFragment;
import app.ui.handlers.VideoFeedFragment;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.UiTask2;
import app.ui.handlers.AudioWebTask;
import app.ui.handlers.BleScanCallback;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.WalletLedgerActivity;

import app.mall.MallApi;
import app.mall.JsonResult;
import app.mall.PagedJsonResult;
import app.remote.ProgramApi;
import app.runner.StringUtils;
import app.util.ConfigStore;
import app.util.BleScanUtils;
import app.util.ToastHelper;
import app.camera.preview.ViewDragUtils;
import app.rocker.RockerView4;
import app.webbridge.JsBridge;
import app.ble.ScanListener;
import ble.BleManager;
import ble.GattListener;
import ui.rockerbar.RockerBarModel;
import app.scene.SceneEntry;
import app.model.MallShootLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

// Runnable shared by several screens; taskType selects the work done in run().
// The CameraX encoder code that the minified build merged here runs from the library itself.
public final class PendingTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 7 and 10 have their own case, while 11 and every
     * other value fall through to the default scan-result branch.
     */
    public final int taskType;
    /**
     * The object the selected case acts on. Its runtime type must match the cast in that case.
     */
    public final Object target;
    /**
     * An integer handed to the case unchanged. Depending on the case it is a slot number, a load
     * sequence, a page number or a value forwarded to a listener.
     */
    public final int code;
    /**
     * Case-specific payload, such as a scene entry, a file, a container view, a result object, a
     * works list or a Bluetooth device.
     */
    public final Object extra;
    public final Object text;

    /**
     * The constructors differ only in argument order and static types, so callers can build a task
     * for any type without casting. Each one sets all five fields.
     */
    public PendingTask(Object target, int code, String text, Serializable extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    /**
     * Fixes taskType to 2, the audio web auth branch of run().
     */
    public PendingTask(AudioWebActivity target, String text, String extra, int code) {
        this.taskType = 2;
        this.target = target;
        this.text = text;
        this.extra = extra;
        this.code = code;
    }

    /**
     * Fixes taskType to 11, which run() handles in its default branch by forwarding the device to
     * the BleManager's scan listener.
     */
    public PendingTask(BleScanCallback target, BluetoothDevice  extra,int code, String text) {
        this.taskType = 11;
        this.target = target;
        this.extra = extra;
        this.code = code;
        this.text = text;
    }

    public PendingTask(Object target, Object extra, Object text, int code, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
        this.text = text;
        this.code = code;
    }

    public PendingTask(Object target, String text, int code, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.text = text;
        this.code = code;
        this.extra = extra;
    }

    public PendingTask(Object target, int code, Object extra, String text, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.code = code;
        this.extra = extra;
        this.text = text;
    }

    @Override
    public final void run() {
        // Every case returns right after its work, so no case runs into the next one.
        switch (this.taskType) {
            case 0: {
                AudioSceneView  view = (AudioSceneView ) this.target;
                int code = this.code;
                // A code of 0 or 1 (or any negative value) clears the binding on the scene entry
                // passed in extra and rebuilds the whole scene list. A larger code removes only
                // that slot, together with the text. Renumbering runs before persistAndRefresh and
                // rebuildViews, so both see the updated numbers.
                if (code <= 1) {
                    // getClass() here only forces a NullPointerException at once if target is
                    // null.
                    view.getClass();
                    ((SceneEntry) this.extra).binding = null;
                    view.renumberScenes(false);
                    view.persistAndRefresh();
                    view.rebuildViews();
                    view.showToast(view.getResString(2131888125));
                } else {
                    view.removeSlot(code, (String) this.text);
                }
                return;
            }
            case 1: {
                String rawName = (String) this.text;

                int code = this.code;
                BleManager ble = (BleManager) this.extra;
                RockerView4 rocker2 = (RockerView4) this.target;

                rocker2.getClass();
                // Any failure while building or storing the key is swallowed, so the reset below
                // still happens.
                try {
                    String prefixed = RockerView4.buildKey(code, rawName);
                    RockerView4.storeValue(ble, prefixed);
                } catch (Exception e) {
                }
                // These two lines run whether or not storing succeeded, so a failed write never
                // leaves the rocker disabled with a stale pending task.
                rocker2.disabled = false;
                rocker2.pendingTask = null;
                return;
            }
            case 2: {
                boolean osSupportedObj = AudioWebActivity.sInForeground;

                AudioWebActivity audioWebActivity = (AudioWebActivity) this.target;
                audioWebActivity.getClass();
                String str = (String) this.text;
                // Null or empty text shows a toast. Text that MallApi.isMd5Hex accepts starts a
                // BackgroundTask of type 1 on a new thread with extra and code. Any other text
                // goes to the web view only when it differs from pendingTitle.
                if (str == null || str.isEmpty()) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(audioWebActivity, audioWebActivity.getString(2131886231), 0);
                } else if (MallApi.isMd5Hex(str)) {
                    new Thread(new BackgroundTask(audioWebActivity, (String) this.extra, this.code, 1)).start();
                } else if (!str.equals(audioWebActivity.pendingTitle)) {
                    // pendingTitle is stored before sending, so a second task carrying the same
                    // text does nothing.
                    audioWebActivity.pendingTitle = str;
                    JsBridge.sendAudioAuthDone(audioWebActivity.webView, this.code, str, (String) this.extra);
                    View view2 = audioWebActivity.webView;
                    // The follow-up AudioWebTask of type 5 is posted only when webView exists.
                    if (view2 != null) {
                        view2.post(new AudioWebTask(audioWebActivity, 5));
                    }
                }
                return;
            }
            case 3: {
                MallShootLog mallShootLog = MallShootActivity.shootResult;
                MallShootActivity mallShootActivity = (MallShootActivity) this.target;

                // Once the activity is finishing, a late result is ignored entirely.
                if (!mallShootActivity.isFinishing()) {
                    // Removing fileWaitTimeout first keeps that timeout callback from running
                    // after the result has been delivered.
                    mallShootActivity.handler.removeCallbacks(mallShootActivity.fileWaitTimeout);

                    File file = (File) this.extra;
                    file.length();
                    int code = this.code;
                    String resultText = (String) this.text;
                    // The result text is passed as both the second and the fourth argument of
                    // finishWithResult, with null between them.
                    mallShootActivity.finishWithResult(code, resultText, null, resultText);

                    // The file goes to a UiTask2 of type 6 on backgroundExecutor, so that work
                    // runs on the executor rather than the thread running this task.
                    final UiTask2 uiTask2 = new UiTask2(mallShootActivity, 6, file);
                    mallShootActivity.backgroundExecutor.execute(uiTask2);
                }
                return;
            }
            case 4: {
                MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.target;
                String rawKey = (String) this.text;
                final int code = this.code;
                ViewGroup container = (ViewGroup) this.extra;
                int defaultMode = MiniProgramActivity.DEFAULT_MODE;

                miniProgramActivity.getClass();

                // A null key becomes empty. An empty key skips every lookup and leaves
                // requiredValue false, so the UI is told the gate is closed.
                final  String featureKey = rawKey == null ? "" : rawKey.trim();
                boolean requiredValue = false;
                if (!featureKey.isEmpty()) {

                    String deviceName = null;
                    String clientMacAddr = null;
                    // The device name and target address come first from the BleManager singleton.
                    // A blank name field falls back to getDeviceName(), and any exception leaves
                    // both values null.
                    try {
                        BleManager bm = BleManager.getInstance(miniProgramActivity.getApplicationContext());
                        if (bm != null) {
                            clientMacAddr = bm.targetAddress;
                            deviceName = bm.deviceName;
                            if (deviceName == null || deviceName.trim().isEmpty()) {
                                deviceName = bm.getDeviceName();
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // If the name is still blank, the cached device_name from ConfigStore is
                        // used, but only when it is non-blank after trimming.
                        if (deviceName == null || deviceName.trim().isEmpty()) {
                            String cached1 = ConfigStore.getInstance().getString("device_name");
                            if (!cached1.trim().isEmpty()) deviceName = cached1.trim();
                        }
                    } catch (Exception e) {
                    }

                    // The MAC is resolved in priority order: from the device name suffix, then
                    // from the manager's target address, then from the cached device_address, each
                    // normalized. It stays null if all three fail.
                    String deviceMac = BleScanUtils.macFromSuffix(deviceName);
                    if (deviceMac == null) {

                        deviceMac = BleScanUtils.normalizeMac(clientMacAddr);
                        if (deviceMac == null) {
                            deviceMac = null;
                            try {
                                String cachedMac = ConfigStore.getInstance().getString("device_address");
                                deviceMac = BleScanUtils.normalizeMac(cachedMac);
                            } catch (Exception e) {
                            }
                        }
                    }
                    try {
                        ProgramApi.getInstance().getClass();
                        // The result is handed back through runOnUiThread at the end, so this
                        // branch is written to run off the UI thread.
                        JSONObject data = ProgramApi.fetchFeatureMacRanges(featureKey);
                        boolean restrict = data.optBoolean("restrict", false);
                        JSONArray items = data.optJSONArray("data");

                        if (items == null || items.length() == 0) {
                        } else {
                            // For each range object, the start and end address are read under a
                            // snake_case or camelCase key and normalized. When at least six
                            // characters remain after removing the colons, the first six are
                            // added. For example, a normalized start of AA:BB:CC:00:00:01 becomes
                            // AABBCC000001 and adds AABBCC.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item == null) continue;
                                String startAddr = BleScanUtils.optFirstString("start_address", "startAddress", item);
                                String endAddr = BleScanUtils.optFirstString("end_address", "endAddress", item);

                                String startNorm = BleScanUtils.normalizeMac(startAddr);
                                String startPrefix6 = null;
                                if (startNorm != null) {
                                    String stripped = startNorm.replace(":", "");

                                    if (stripped.length() >= 6) {
                                        startPrefix6 = stripped.substring(0, 6);
                                    }
                                }

                                String endNorm = BleScanUtils.normalizeMac(endAddr);
                                String endPrefix6 = null;
                                if (endNorm != null) {
                                    String stripped = endNorm.replace(":", "");
                                    if (stripped.length() >= 6) {
                                        endPrefix6 = stripped.substring(0, 6);
                                    }
                                }
                                // knownAddresses is a static set shared across calls, so prefixes
                                // accumulate between runs and duplicates collapse.
                                Set<String> set = BleScanUtils.knownAddresses;
                                if (startPrefix6 != null) set.add(startPrefix6);
                                if (endPrefix6 != null) set.add(endPrefix6);
                            }
                        }

                        // When restrict is false or the list is empty, false is saved for this key
                        // and device and requiredValue stays false. Only a restricted, non-empty
                        // list checks the MAC against the ranges.
                        if (!restrict || items == null || items.length() == 0) {
                            ViewDragUtils.saveGateAllowance(miniProgramActivity, featureKey, deviceMac, false);
                        } else {

                            requiredValue = BleScanUtils.isAddressInRange(deviceMac, items);
                            ViewDragUtils.saveGateAllowance(miniProgramActivity, featureKey, deviceMac, requiredValue);
                        }
                    } catch (Exception e) {
                        // Fall back to the last stored decision for this key and device.
                        String gateKey = StringUtils.joinStart(featureKey, "|").append(deviceMac != null ? deviceMac : "").toString();
                        // The gate key has the form key|mac, with an empty MAC part when none was
                        // found, for example k|AA:BB:CC:00:00:01. The in-memory pair in
                        // ViewDragUtils is checked before SharedPreferences.
                        Boolean cached = null;
                        if (gateKey.equals(ViewDragUtils.gateKey) && ViewDragUtils.gateAllowed != null) {
                            cached = ViewDragUtils.gateAllowed;
                        } else {
                            try {
                                SharedPreferences sp = miniProgramActivity.getApplicationContext()
                                        .getSharedPreferences("raldevan_stepless_mac_gate", Context.MODE_PRIVATE);
                                String setKey = "allowed_".concat(gateKey);
                                // Only an existing entry counts. A hit also refreshes the
                                // in-memory gateKey and gateAllowed, so the next failure for the
                                // same key skips the preferences read.
                                if (sp.contains(setKey)) {
                                    boolean saved = sp.getBoolean(setKey, false);
                                    ViewDragUtils.gateKey = gateKey;
                                    ViewDragUtils.gateAllowed = saved;
                                    cached = saved;
                                }
                            } catch (Exception prefsError) {
                                prefsError.getMessage();
                            }
                        }
                        // With no stored decision at all, the result falls back to
                        // RockerBarModel.steplessSupported.
                        if (cached != null) {
                            e.getMessage();
                            requiredValue = cached;
                        } else if (RockerBarModel.steplessSupported) {
                            e.getMessage();
                            requiredValue = true;
                        } else {
                            e.getMessage();
                            requiredValue = false;
                        }
                    }
                }

                final  boolean finalAllow = requiredValue;
                final ViewGroup finalContainer = container;
                // code and container go to a DispatchTask of type 2 on the UI thread, and
                // finalAllow carries the decision reached above.
                miniProgramActivity.runOnUiThread(new DispatchTask(miniProgramActivity, code, finalContainer, finalAllow, 2));
                return;
            }
            case 5: {
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) this.target;
                // A result whose code no longer equals loadSeq belongs to an older load and is
                // dropped, so a slow response cannot overwrite a newer feed. A failed or empty
                // result also changes nothing.
                if (this.code == videoFeedFragment.loadSeq) {
                    JsonResult jsonResult = (JsonResult) this.extra;
                    if (jsonResult.ok) {
                        JSONArray itemsArray = jsonResult.items;
                        if (itemsArray.length() != 0) {
                            if (jsonResult instanceof PagedJsonResult) {
                                PagedJsonResult pagedJsonResult = (PagedJsonResult) jsonResult;
                                // A paged result may replace the request token with a non-empty
                                // label. It also raises totalCount to at least its page value, so
                                // totalCount never decreases here.
                                String str = pagedJsonResult.label;
                                if (!TextUtils.isEmpty(str)) {
                                    videoFeedFragment.requestToken = str;
                                }
                                videoFeedFragment.totalCount = Math.max(videoFeedFragment.totalCount, pagedJsonResult.page);
                            }
                            // The text field is used as a token only when none is set yet.
                            if (TextUtils.isEmpty(videoFeedFragment.requestToken)) {
                                String token = (String) this.text;
                                if (!TextUtils.isEmpty(token)) {
                                    videoFeedFragment.requestToken = token;
                                }
                            }
                            ArrayList arrayList = videoFeedFragment.works;
                            // size is taken before appendWorks so the newly inserted range can be
                            // computed afterwards.
                            int size = arrayList.size();
                            videoFeedFragment.appendWorks(itemsArray);
                            // With a pending work, the whole adapter is refreshed and the view
                            // plays and scrolls to it. Otherwise only the inserted range is
                            // announced.
                            if (videoFeedFragment.pendingWork != null) {
                                videoFeedFragment.promotePendingWork();
                                videoFeedFragment.feedAdapter.notifyDataSetChanged();
                                // For example, 15 works against a totalCount of 40 gives true. A
                                // batch of 20 or more items also keeps paging even after
                                // totalCount is reached.
                                videoFeedFragment.hasMore = arrayList.size() < videoFeedFragment.totalCount || itemsArray.length() >= 20;
                                // nextPage is set to 2 in both branches, treating this result as
                                // the first page.
                                videoFeedFragment.nextPage = 2;
                                videoFeedFragment.playPendingWork();
                                videoFeedFragment.scrollToPendingWork();
                            } else {
                                int inserted = arrayList.size() - size;
                                if (inserted > 0) {
                                    FeedAdapter cancelableTask = videoFeedFragment.feedAdapter;
                                    if (cancelableTask != null) {
                                        cancelableTask.notifyItemRangeInserted(size, inserted);
                                    }
                                }
                                videoFeedFragment.hasMore = arrayList.size() < videoFeedFragment.totalCount || itemsArray.length() >= 20;
                                videoFeedFragment.nextPage = 2;
                                // Without a pending work object, playback starts only for a
                                // positive pendingWorkId.
                                if (videoFeedFragment.pendingWorkId > 0) {
                                    videoFeedFragment.playPendingWork();
                                }
                            }
                        }
                    }
                }
                return;
            }

            case 6: {
                UserHomeFragment userHomeFragment = (UserHomeFragment) this.target;
                // The result is applied only while the fragment is attached, its page and openid
                // still match the request, and the profile is not the user's own. Otherwise it is
                // ignored as stale.
                if (userHomeFragment.isAdded() && this.code == userHomeFragment.pageNumber && ((String) this.text).equals(userHomeFragment.openid) && !userHomeFragment.isSelf) {
                    userHomeFragment.gridProgress.setVisibility(View.GONE);
                    ArrayList works = (ArrayList) this.extra;
                    userHomeFragment.videoAdapter.setData(works, false, "works");
                    userHomeFragment.updateGridHeight(works.size());
                    if (works.isEmpty()) {
                        userHomeFragment.videoGrid.setVisibility(View.GONE);
                        userHomeFragment.emptyText.setVisibility(View.VISIBLE);
                        userHomeFragment.emptyText.setText(2131888028);
                    } else {
                        userHomeFragment.emptyText.setVisibility(View.GONE);
                        userHomeFragment.videoGrid.setVisibility(View.VISIBLE);
                        // When the item width is not yet known (zero or less), a UserHomeAction of
                        // type 0 is posted to the grid's message queue.
                        if (userHomeFragment.gridItemWidth <= 0) {
                            userHomeFragment.videoGrid.post(new UserHomeAction(userHomeFragment, 0));
                        }
                    }
                }
                return;
            }

            case 7: {
                WalletLedgerActivity walletLedgerActivity = (WalletLedgerActivity) this.target;
                // loading is cleared first, even when the activity is finishing or the request
                // failed, so a later load can start.
                walletLedgerActivity.loading.set(false);
                if (!walletLedgerActivity.isFinishing()) {
                    JsonResult jsonResult2 = (JsonResult) this.extra;
                    if (jsonResult2.ok) {
                        walletLedgerActivity.total = jsonResult2.sequence;
                        for (int i = 0; i < jsonResult2.items.length(); i++) {
                            JSONObject optJSONObject = jsonResult2.items.optJSONObject(i);
                            if (optJSONObject != null) {
                                boolean hasDirectBiz = true;
                                // Filtering applies only when the request text starts with
                                // "remark:", and then the activity's current remark decides. A
                                // "remark:" value keeps items whose remark contains the rest, so
                                // "remark:fee" keeps remarks containing "fee". Any other value
                                // must equal bizType ignoring case, and a null or empty value
                                // keeps every item.
                                String remarkPrefix = (String) this.text;
                                if (remarkPrefix.startsWith("remark:")) {
                                    if (walletLedgerActivity.remark != null && !walletLedgerActivity.remark.isEmpty()) {
                                        if (walletLedgerActivity.remark.startsWith("remark:")) {
                                            String substring = walletLedgerActivity.remark.substring(7);
                                            hasDirectBiz = optJSONObject.optString("remark", "").contains(substring);
                                        } else {
                                            hasDirectBiz = walletLedgerActivity.remark.equalsIgnoreCase(optJSONObject.optString("bizType", ""));
                                        }
                                    }
                                    if (hasDirectBiz) {
                                        walletLedgerActivity.items.add(optJSONObject);
                                    }
                                } else {
                                    walletLedgerActivity.items.add(optJSONObject);
                                }
                            }
                        }
                        // page advances to code plus one only when rows came back, so an empty
                        // batch leaves page unchanged.
                        if (jsonResult2.items.length() > 0) {
                            walletLedgerActivity.page = this.code + 1;
                        }
                        walletLedgerActivity.buildSections();
                        walletLedgerActivity.adapter.notifyDataSetChanged();
                        walletLedgerActivity.emptyView.setVisibility(walletLedgerActivity.items.isEmpty() ? View.VISIBLE : View.GONE);
                        return;
                    }
                    // On failure the server message is shown, or a fallback string when the
                    // message is null.
                    String message = jsonResult2.message;
                    if (message == null) {
                        message = walletLedgerActivity.getString(2131888205);
                    }
                    ToastHelper.showToast(walletLedgerActivity, message, 0);
                }
                return;
            }

            case 10: {
                // Forwards code, text and extra unchanged to the ScanListener target.
                String text = (String) this.text;
                String extraText = (String) this.extra;
                ((ScanListener) this.target).onDeviceFound(this.code, text, extraText);
                return;
            }

            default: {
                // Reached for taskType 11 and every unlisted value. target must be a
                // BleScanCallback whose own target is a BleManager, and the device, code and text
                // go to that manager's scanListener.
                BleManager bleManager = (BleManager) ((BleScanCallback) this.target).target;
                GattListener gattListener = bleManager.scanListener;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.extra;
                String text = (String) this.text;
                gattListener.onScanResult(bluetoothDevice, this.code, text);
                return;
            }
        }
    }
}
