package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.SessionStore;
import ble.BleScanner;
import app.bridge.Action;
import app.bridge.CallbackBridge;
import catalog.CatalogViewModel;
import app.image.CornerTransform;
import core.IntPairRunnable;
import app.device.DeviceHelper;
import miniprogram.download.DownloadedProgramSync;
import miniprogram.download.MiniProgramManager;
import miniprogram.download.MiniProgramTask;
import app.prefs.AppPrefs;
import app.remote.StatsReporter;
import app.mall.ActionRunnable;
import app.mall.MultiTaskRunnable;
import app.util.BleScanUtils;
import app.util.AudioAppUtils;

import com.raldevan.app.ads.MiniProgramAdGateActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.QRCodeScannerActivity;
import com.raldevan.app.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MiniProgramHomeFragment extends Fragment {

    public CatalogViewModel viewModel;
    public ImageView logoImage;
    public ImageButton addButton;
    public ImageButton scanButton;
    public TextView statusText;
    public LinearLayout emptyContainer;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ActionBroadcastReceiver downloadReceiver;
    public Dialog activeDialog;
    public NearbyUsersAdapter adapter;
    public AppPrefs localStore;
    public BleScanner bleScanner;
    public String selectedUuid;
    public String storeId;
    public Pattern uuidPattern;

    public volatile boolean active;
    // Shared across instances so only one background catalog request runs at a time
    public static final Object REFRESH_LOCK = new Object();
    public static volatile boolean refreshInFlight;
    public static volatile boolean networkRequestPending;
    public final ActivityResultLauncher scanPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 4));
    public final ActivityResultLauncher locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this, 5));

    public boolean settingsDialogShown = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean scanning = false;
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    public View pendingView;

    /**
     * Picks the first non-blank of version_name, versionName, version, then appends a non-null
     * version_code. For example, "1.2" with code 5 gives "1.2(5)", a code alone gives "(5)", and
     * neither gives null so the caller can leave the field out.
     */
    public static String describeVersion(JSONObject item) {
        String name = item.optString("version_name", "").trim();
        if (name.isEmpty()) name = item.optString("versionName", "").trim();
        if (name.isEmpty()) name = item.optString("version", "").trim();
        
        String code = "";
        if (item.has("version_code") && !item.isNull("version_code")) {
            code = String.valueOf(item.opt("version_code")).trim();
            // A code whose text reads "null" in any letter case counts as missing, the same as an
            // absent or JSON-null key.
            if ("null".equalsIgnoreCase(code)) code = "";
        }
        
        if (name.isEmpty() && code.isEmpty()) return null;
        if (!name.isEmpty() && !code.isEmpty()) return name + "(" + code + ")";
        if (!name.isEmpty()) return name;
        return "(" + code + ")";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492914, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CatalogViewModel.class);
        logoImage = view.findViewById(2131296510);
        addButton = view.findViewById(2131297263);
        scanButton = view.findViewById(2131297766);
        statusText = view.findViewById(2131297767);
        emptyContainer = view.findViewById(2131297901);
        refreshLayout = view.findViewById(2131297842);
        recyclerView = view.findViewById(2131297841);

        if (scanButton != null) {
            try {
                scanButton.setColorFilter(Color.parseColor("#5E5E5E"), PorterDuff.Mode.SRC_IN);
            } catch (Exception ignored) {}
        }

        localStore = AppPrefs.getInstance(requireContext());
        storeId = localStore != null ? localStore.getStoreId() : null;

        adapter = new NearbyUsersAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(Color.parseColor("#1A1A1A"));
            refreshLayout.setOnRefreshListener(new PermissionResultCallback(this, 6));
        }

        adapter.headerView = new PermissionResultCallback(this, 7);
        adapter.footerView = new PermissionResultCallback(this, 8);
        adapter.emptyView = new PermissionResultCallback(this, 0);
        adapter.loadingView = new PermissionResultCallback(this, 1);
        adapter.errorView = new PermissionResultCallback(this, 2);
        adapter.retryView = new PermissionResultCallback(this, 3);

        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(this);
        ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeDeleteCallback);
        swipeHelper.attachToRecyclerView(recyclerView);

        // The list is filled from local storage first, then the catalog refresh runs on its own
        // named thread.
        refreshList();
        new Thread(new MultiTaskRunnable(new MiniProgramManager(requireContext()), 10, new FragmentActionRunnable(this, 7)), "mp-catalog-refresh").start();

        // The null check registers the download receiver at most once per instance. onDestroy
        // unregisters it and nulls the field.
        if (downloadReceiver == null) {
            downloadReceiver = new ActionBroadcastReceiver(0, this);
            IntentFilter filter = new IntentFilter("com.raldevan.app.ACTION_MINI_PROGRAM_DOWNLOADED");
            if (Build.VERSION.SDK_INT >= 33) {
                requireContext().registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(downloadReceiver, filter);
            }
        }

        if (emptyContainer != null) emptyContainer.post(new FragmentActionRunnable(this, 4));

        try {
            logoImage.setAlpha(1.0f);
        } catch (Exception e) {
            logoImage.setVisibility(View.GONE);
        }

        bleScanner = BleScanner.getInstance(requireContext());
        bleScanner.setStatusListener(new SessionStore(12, this));

        if (!hasScanPermissions()) {
            String scanPermsText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? getString(2131887436) : getString(2131887439);
            // Passing false makes the permission prompt impossible to cancel by back or by tapping
            // outside, so one of its two buttons must be chosen.
            showConfirmDialog(getString(2131887443), scanPermsText, getString(2131887437), new FragmentActionRunnable(this, 1), getString(2131887438), new FragmentActionRunnable(this, 2), false);
        }

        addButton.setOnClickListener(new DialogClickListener(this, 0));
        scanButton.setOnClickListener(new DialogClickListener(this, 1));
        statusText.setOnClickListener(new DialogClickListener(this, 2));

        viewModel.state.observe(getViewLifecycleOwner(), new CornerTransform(13));
        viewModel.message.observe(getViewLifecycleOwner(), new CornerTransform(14));
        StatsReporter.flushPendingMiniOpen(requireContext());
    }

    @Override
    public final void onResume() {
        super.onResume();
        String currentStoreId = localStore != null ? localStore.getStoreId() : null;
        if (currentStoreId != null && !currentStoreId.isEmpty()) {
            // A changed store id rebuilds the whole activity. The return skips every later step,
            // because the recreated fragment repeats them. A null or empty current id never
            // triggers this.
            if (storeId == null || !currentStoreId.equalsIgnoreCase(storeId)) {
                requireActivity().recreate();
                return;
            }
        }

        refreshList();
        new Thread(new MultiTaskRunnable(new MiniProgramManager(requireContext()), 10, new FragmentActionRunnable(this, 7)), "mp-catalog-refresh").start();
        DownloadedProgramSync.requestSync(requireContext(), new FragmentActionRunnable(this, 0), null);

        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.hasExtra("open_uuid")) {
            final String uuidToOpen = intent.getStringExtra("open_uuid");
            // The extra is removed before posting, so a later resume with the same intent does not
            // open the program again.
            intent.removeExtra("open_uuid");
            if (uuidToOpen != null && !uuidToOpen.isEmpty()) {
                // Posted to the list so it runs after the refreshList call above has been applied.
                recyclerView.post(new FragmentDataRunnable(this, uuidToOpen, 0));
            }
        }

        if (intent != null && intent.hasExtra("scan_uuid")) {
            final String scanUuid = intent.getStringExtra("scan_uuid");
            intent.removeExtra("scan_uuid");
            if (scanUuid != null && !scanUuid.isEmpty()) {
                ioExecutor.execute(new FragmentDataRunnable(this, scanUuid, 1));
            }
        }

        // A current entry left on the adapter is dropped on every resume, and the adapter is told
        // about that uuid.
        NearbyUsersAdapter nu = adapter;
        String pendingUuid = nu.currentUuid;
        if (pendingUuid != null) {
            nu.currentUuid = null;
            nu.currentData = null;
            nu.clearCurrent(pendingUuid);
        }

        // Only Wi-Fi, cellular or Ethernet transports count as usable; with no active network, or
        // any other transport, no refresh is queued.
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = activeNetwork != null ? cm.getNetworkCapabilities(activeNetwork) : null;
        boolean hasUsableNetwork = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));

        if (hasUsableNetwork) {
            // The check and the set happen under one static lock, so across every instance and
            // resume at most one network refresh is queued while another is pending or in flight.
            synchronized (REFRESH_LOCK) {
                if (refreshInFlight || networkRequestPending) return;
                // The flag is set before the task is queued, so a resume that arrives before the
                // task starts still sees it.
                networkRequestPending = true;
            }
            networkExecutor.execute(new FragmentActionRunnable(this, 6));
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list reloads only when the fragment becomes visible and still has a view.
        if (!hidden && isAdded() && getView() != null) refreshList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Dialog dialog = activeDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {}
            activeDialog = null;
        }
        if (downloadReceiver != null) {
            try {
                requireContext().unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException ignored) {}
            downloadReceiver = null;
        }
        // The scanner comes from getInstance. Its callback and listener are cleared here so it no
        // longer reports to this fragment after it is destroyed.
        BleScanner scanner = bleScanner;
        if (scanner != null) {
            scanner.stopScan();
            ActionBroadcastReceiver stateReceiver = scanner.stateReceiver;
            if (stateReceiver != null) {
                try {
                    scanner.context.unregisterReceiver(stateReceiver);
                } catch (Exception ignored) {}
                scanner.stateReceiver = null;
            }
            scanner.scanCallback = null;
            scanner.statusListener = null;
            scanner.enabled = false;
        }
        // shutdownNow drops queued scan-uuid work and interrupts a running task. The network
        // executor only gets shutdown, so an already queued refresh still runs.
        ExecutorService executor = ioExecutor;
        if (executor != null) {
            executor.shutdownNow();
        }
        networkExecutor.shutdown();
    }

    /**
     * Reloads the saved programs. If the selected program is gone, the selection is cleared and
     * scanning stops. The highlighted row is kept by uuid, not by position, because positions can
     * shift.
     */
    public final void refreshList() {
        ArrayList<JSONObject> items = localStore.getPrograms();
        if (selectedUuid != null) {
            boolean found = false;
            for (JSONObject item : items) {
                if (item != null && selectedUuid.equals(item.optString("uuid", ""))) { found = true; break; }
            }
            if (!found) {
                selectedUuid = null;
                uuidPattern = null;
                stopScanning();
            }
        }

        NearbyUsersAdapter adapter = this.adapter;
        String keepUuid = null;
        if (adapter.selectedIndex != -1 && adapter.selectedIndex >= 0 && adapter.selectedIndex < adapter.items.size()) {
            keepUuid = adapter.items.get(adapter.selectedIndex).optString("uuid", "");
        }

        adapter.items = items;
        // The index is reset first, so it stays -1 when the kept uuid no longer exists.
        adapter.selectedIndex = -1;
        if (keepUuid != null && !keepUuid.isEmpty()) {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (keepUuid.equals(adapter.items.get(i).optString("uuid", ""))) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        markDownloadedItems();
    }

    public final void onActionSelected(String action) {
        // Only "Add" and "Scan" are handled; any other action is ignored. "Add" stops a running
        // scan before leaving.
        if (!action.equals("Add")) {
            if (!action.equals("Scan")) return;
            startActivity(new Intent(requireContext(), QRCodeScannerActivity.class));
        } else {
            stopScanning();
            startActivity(new Intent(requireContext(), SearchActivity.class));
        }
    }

    public final void openMiniProgram(String bleName, String mac, JSONObject item, boolean pendingBle) {
        String uuid = item.optString("uuid", "");
        try { DeviceHelper.fillProductNo(requireContext(), item, uuid); } catch (Exception ignored) {}

        // The same millisecond timestamp goes into the stats record and the activity extras, so
        // both refer to one open.
        String openUuid = String.valueOf(System.currentTimeMillis());
        String savedBleMac = null;
        try {
            String deviceId = DeviceHelper.getDeviceId(requireContext());
            String resolvedMac = StatsReporter.resolveBleMac(requireContext(), bleName);
            if (resolvedMac == null) resolvedMac = BleScanUtils.normalizeMac(mac);
            String scanUniId = BleScanUtils.macFromSuffix(bleName);
            // The MAC passed to the activity prefers one taken from the BLE name suffix and falls
            // back to the normalized raw MAC.
            if (scanUniId == null) scanUniId = BleScanUtils.normalizeMac(mac);
            savedBleMac = scanUniId;

            StatsReporter.savePendingMini(requireContext(), uuid, openUuid, deviceId, resolvedMac);

            JSONObject data = new JSONObject();
            data.put("appUUID", uuid);
            data.put("appOpenType", 0);
            data.put("deviceId", deviceId);
            data.put("openUUID", openUuid);
            data.put("appVersion", "3.0.0");
            String appVersionStr = describeVersion(item);
            if (appVersionStr != null) data.put("miniProgramVersion", appVersionStr);
            if (resolvedMac != null) data.put("bleMac", resolvedMac);
            StatsReporter.fillBleMac(null, data);
            new Thread(new Action(23, data)).start();
        } catch (Exception ignored) {}

        Intent intent = new Intent(requireContext(), MiniProgramActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("program_json", item.toString());
        intent.putExtra("open_uuid", openUuid);
        if (bleName != null) intent.putExtra("device_name", bleName);
        intent.putExtra("should_connect", false);
        intent.putExtra("ble_connect_pending_from_home", pendingBle);
        if (savedBleMac != null && !savedBleMac.isEmpty()) intent.putExtra("ble_mac", savedBleMac);

        stopScanning();
        // The mini program is opened through the ad gate, which forwards these extras
        Activity activity = requireActivity();
        Intent gateIntent = new Intent(activity, MiniProgramAdGateActivity.class);
        gateIntent.putExtras(intent);
        activity.startActivity(gateIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityTransitions.applySlideTransition(requireActivity());
        } else {
            requireActivity().overridePendingTransition(com.raldevan.app.R.anim.transition_open_enter, com.raldevan.app.R.anim.transition_open_exit);
        }
    }

    public final boolean hasScanPermissions() {
        // From API 31 on, scan, connect and fine location must all be granted; below that only
        // fine location is checked. A result of 0 means granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(requireContext(), "android.permission.BLUETOOTH_SCAN") == 0 && ContextCompat.checkSelfPermission(requireContext(), "android.permission.BLUETOOTH_CONNECT") == 0 && ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        return ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    public final void showConfirmDialog(String title, String message, String positiveLabel, Runnable onPositive, String negativeLabel, Runnable onNegative, boolean dismissable) {
        Dialog dialog = new Dialog(requireContext(), 2131951945);
        View content = LayoutInflater.from(requireContext()).inflate(2131492988, null, false);
        dialog.setContentView(content);
        // dismissable governs both the back key and outside taps.
        dialog.setCancelable(dismissable);
        dialog.setCanceledOnTouchOutside(dismissable);

        Window window = dialog.getWindow();
        if (window != null) {
            // -1 means match parent for both dimensions, and the background is made fully
            // transparent.
            window.setLayout(-1, -1);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        TextView titleView = content.findViewById(2131297398);
        TextView contentView = content.findViewById(2131297397);
        FrameLayout positiveButton = (FrameLayout) content.findViewById(2131297402);
        FrameLayout negativeButton = (FrameLayout) content.findViewById(2131297404);
        TextView positiveText = content.findViewById(2131297401);
        TextView negativeText = content.findViewById(2131297403);
        ImageView imageView = content.findViewById(2131297399);
        View topShadow = content.findViewById(2131297400);

        titleView.setText(title);
        contentView.setText(message);
        positiveText.setText(positiveLabel);
        negativeText.setText(negativeLabel);

        // The shared button background switches its look by drawable level
        Drawable bgPositive = positiveButton.getBackground();
        if (bgPositive != null) bgPositive.mutate().setLevel(0);
        Drawable bgNegative = negativeButton.getBackground();
        if (bgNegative != null) bgNegative.mutate().setLevel(1);

        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog is not covered by this one.
        positiveButton.setOnClickListener(v -> { dialog.dismiss(); if (onPositive != null) onPositive.run(); });
        negativeButton.setOnClickListener(v -> { dialog.dismiss(); if (onNegative != null) onNegative.run(); });

        dialog.show();

        if (imageView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imageView.post(new ScreenshotRunnable(this, imageView, topShadow, 0));
        }
    }

    public static void showSettingsDialog(MiniProgramHomeFragment fragment) {
        // The flag makes this dialog show at most once while it stays set.
        if (fragment.settingsDialogShown) return;
        fragment.settingsDialogShown = true;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
        builder.setTitle(2131886432);
        builder.setMessage(2131886430);
        builder.setPositiveButton(2131886429, new BluetoothEnableClickListener(fragment, 0));
        builder.setNegativeButton(2131886500, new BluetoothEnableClickListener(fragment, 1));
        builder.setOnDismissListener(new PanelDismissListener(fragment, 1));
        builder.show();
    }

    public final void restartScan() {
        // This runs only while scanning with a selected uuid, its pattern, a scanner and an
        // adapter all present; otherwise it does nothing.
        if (scanning && bleScanner != null && selectedUuid != null && uuidPattern != null && adapter != null) {
            LinkedHashSet<String> usedSet = new LinkedHashSet<>();
            String currentUuid = selectedUuid;
            Pattern pattern = uuidPattern;
            
            adapter.setNames(currentUuid, null);
            adapter.setLoading(currentUuid, true);
            bleScanner.startScan(new CallbackBridge(this, pattern, usedSet, currentUuid));
            // A 20-second follow-up shares usedSet with the scan callback. stopScanning cancels
            // it, because it clears every pending post on mainHandler.
            mainHandler.postDelayed(new ActionRunnable(this, currentUuid, usedSet, 26), 20000L);
        }
    }

    public final void stopScanning() {
        scanning = false;
        // Passing null removes every callback and message on this handler, not only the scan
        // timeout.
        mainHandler.removeCallbacksAndMessages(null);
        if (bleScanner != null) bleScanner.stopScan();
        if (adapter != null && selectedUuid != null) adapter.setLoading(selectedUuid, false);
    }

    public final void removeMiniProgram(String uuid) {
        if (uuid == null || uuid.isEmpty()) return;
        // The selection is dropped before the data is removed, so a running scan does not outlive
        // its program.
        if (uuid.equals(selectedUuid)) {
            selectedUuid = null;
            uuidPattern = null;
            stopScanning();
        }
        
        localStore.removeProgram(uuid);
        new MiniProgramManager(requireContext()).removeProgramFiles(uuid);
        localStore.clearProgramData(uuid);
        
        Context context = requireContext();
        AtomicBoolean syncRunningFlag = DownloadedProgramSync.syncRunning;
        if (!uuid.trim().isEmpty()) {
            String trimmed = uuid.trim();
            AppPrefs prefs = AppPrefs.getInstance(context);
            if (trimmed != null && !trimmed.trim().isEmpty()) {
                // Remember the removal so it can be synced later if the request fails
                HashSet<String> pending = prefs.getStringSet("dl_prog_pending_removals");
                pending.add(trimmed.trim());
                prefs.putStringSet("dl_prog_pending_removals", pending);
            }
            String accountId = DeviceHelper.getAccountId(context);
            if (!accountId.isEmpty()) {
                // The remote removal is sent only when an account id exists.
                new Thread(new MiniProgramTask(accountId, trimmed, 0), "dl-prog-rm").start();
            }
        }
    }

    public final void positionPopup(View view) {
        if (addButton == null || view.getParent() == null) return;
        View container = (View) view.getParent();
        int buttonWidth = addButton.getWidth();
        int buttonHeight = addButton.getHeight();
        // The size falls back from the laid-out size to the measured size to 32dp. For example, at
        // density 3 the fallback is 96px.
        if (buttonWidth <= 0 || buttonHeight <= 0) {
            buttonWidth = addButton.getMeasuredWidth();
            buttonHeight = addButton.getMeasuredHeight();
        }
        if (buttonWidth <= 0 || buttonHeight <= 0) {
            int fallbackSize = Math.round(32 * getResources().getDisplayMetrics().density);
            buttonWidth = fallbackSize;
            buttonHeight = fallbackSize;
        }

        int[] buttonLocation = new int[2];
        addButton.getLocationOnScreen(buttonLocation);
        int[] containerLocation = new int[2];
        container.getLocationOnScreen(containerLocation);

        int containerWidth = container.getWidth();
        // A zero container width means it is not laid out yet, so positioning is retried after the
        // next layout pass.
        if (containerWidth <= 0) {
            view.post(new PostViewRunnable(this, view, 1));
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = buttonWidth;
        params.height = buttonHeight;

        boolean isRtl = container.getLayoutDirection() == 1;
        // Top-aligned, and anchored to the start edge in RTL or the end edge otherwise.
        params.gravity = (isRtl ? 8388611 : 8388613) | 48;

        int topOffset = buttonLocation[1] - containerLocation[1];
        int spacing = Math.round(12 * getResources().getDisplayMetrics().density);
        // For example, a button 40px below the container top at density 3 gives 40 + 36 = 76px. A
        // negative offset is clamped to 0 first.
        params.topMargin = Math.max(0, topOffset) + spacing;

        if (isRtl) {
            int startMargin = containerLocation[0] + containerWidth - (buttonLocation[0] + buttonWidth);
            params.setMarginStart(Math.max(0, startMargin));
            params.setMarginEnd(0);
        } else {
            // This is the gap from the button's right edge to the container's right edge. For
            // example, a container at x=0 that is 1080 wide and a button at x=1000 that is 60 wide
            // give 20.
            int rightMargin = containerLocation[0] + containerWidth - (buttonLocation[0] + buttonWidth);
            params.setMarginEnd(Math.max(0, rightMargin));
            params.setMarginStart(0);
        }

        view.setLayoutParams(params);
    }

    public final void showFullScreenDialog(Dialog dialog) {
        // The window is adjusted after show.
        dialog.show();
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(-1, -1);
            // Integer.MIN_VALUE is the window flag that lets the dialog draw the system bar
            // backgrounds. The status bar colour is set only below API 35.
            window.addFlags(Integer.MIN_VALUE);
            if (Build.VERSION.SDK_INT < 35) {
                AudioAppUtils.applyStatusBarColor(window, 0);
            }
        }
        View content = dialog.findViewById(2131296633);
        if (content != null) {
            content.post(new PostViewRunnable(this, content, 0));
        }
    }

    public final void markDownloadedItems() {
        if (adapter == null || !isAdded()) return;
        
        MiniProgramManager manager = new MiniProgramManager(requireContext());
        HashSet<String> updatedUuids = new HashSet<>();
        
        for (JSONObject item : localStore.getPrograms()) {
            if (item == null) continue;
            String uuid = item.optString("uuid", "");
            if (!uuid.isEmpty() && manager.hasUpdate(uuid)) {
                updatedUuids.add(uuid);
            }
        }
        
        NearbyUsersAdapter adp = adapter;
        // The highlight set is rebuilt from scratch on every call, so programs that no longer have
        // an update lose their mark. Blank uuids are skipped.
        adp.highlightedUuids.clear();
        for (String uuid : updatedUuids) {
            if (uuid != null && !uuid.isEmpty()) {
                adp.highlightedUuids.add(uuid);
            }
        }
        
        adp.notifyDataSetChanged();
    }

    public final void scrollItemIntoView(int position, int retries) {
        if (recyclerView == null || position < 0) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;

        View target = lm.findViewByPosition(position);
        if (target == null) {
            // Row not laid out yet: jump to it and check again, a few times at most
            if (retries < 3) {
                recyclerView.scrollToPosition(position);
                recyclerView.post(new IntPairRunnable(this, position, retries, 1));
            }
            return;
        }

        int visibleBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int overlap = target.getBottom() - visibleBottom;
        
        // The overlap plus 8dp is passed on. For example, a 1000px list with no bottom padding and
        // a row ending at 1050 at density 2 gives 50 + 16 = 66.
        if (overlap > 0) {
            int spacing = (int) (8 * getResources().getDisplayMetrics().density);
            recyclerView.smoothScrollBy(0, overlap + spacing);
        }
    }
}
