/*
 * Runs a scan screen that checks Bluetooth and location permissions, scans while the screen is in
 * the foreground, and shows what SearchPresenter reports in a list with a ring animation. onCreate
 * builds the views and the adapter, hands results and scanning to SearchResultObserver instances
 * and queues a SearchSetupTask on one worker thread. If permissions are missing, it asks for them.
 * onResume starts a scan whenever permissions are present and onPause stops it along with the
 * animations. A denied request leads either to a toast or to a dialog that offers the system
 * settings.
 */
package com.raldevan.app.ui;


import app.image.CornerTransform;

import app.ui.handlers.SearchClickListener;
import app.ui.handlers.SearchPermissionListener;
import app.ui.handlers.SearchResultObserver;
import app.ui.handlers.SearchSetupTask;
import app.ui.handlers.VideoListAdapter;

import app.util.AudioAppUtils;
import app.util.ToastHelper;

import app.network.ActivityHolder;

import app.account.SessionStore;

import app.deeplink.DeepLinkUtils;

import search.SearchPresenter;


import app.prefs.AppPrefs;


import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SearchActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageButton backButton;
    public ImageButton refreshButton;
    public ImageView logoView;
    public LinearLayout panelView;
    public Animation scanAnimation;
    public TextView statusText;
    public AppPrefs repository;
    public VideoListAdapter adapter;
    public RecyclerView resultList;
    public ScanningAnimationView scanningView;
    public SearchPresenter viewModel;
    /**
     * Registered in a field initializer, which meets the rule that result launchers must be
     * registered before the activity is started.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CornerTransform(26));

    /**
     * On API 31 and up, BLUETOOTH_SCAN, BLUETOOTH_CONNECT and ACCESS_FINE_LOCATION must all be
     * granted (0 means granted). Below that, only fine location is checked.
     */
    public final boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            return DeepLinkUtils.checkPermissionCompat(this, "android.permission.BLUETOOTH_SCAN") == 0 && DeepLinkUtils.checkPermissionCompat(this, "android.permission.BLUETOOTH_CONNECT") == 0 && DeepLinkUtils.checkPermissionCompat(this, "android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        return DeepLinkUtils.checkPermissionCompat(this, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        DeepLinkUtils.setLightStatusBar(window, false);
        AudioAppUtils.enableEdgeToEdge(window);
        // From API 35 on, the status bar colour is not set, and only edge-to-edge drawing is
        // applied.
        if (Build.VERSION.SDK_INT < 35) {
            AudioAppUtils.applyStatusBarColor(window, 0);
        }
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        setContentView(R.layout.layout_search);
        // Obtained from ViewModelProvider, so the same presenter and its scanner survive a
        // configuration change.
        this.viewModel = new ViewModelProvider(this).get(SearchPresenter.class);
        this.logoView = (ImageView) findViewById(R.id.iv_search_logo);
        this.panelView = (LinearLayout) findViewById(R.id.layout_search_panel);
        this.backButton = (ImageButton) findViewById(R.id.ib_search_back);
        this.refreshButton = (ImageButton) findViewById(R.id.ib_search_refresh);
        this.statusText = (TextView) findViewById(R.id.tv_search_status);
        TextView textView = (TextView) findViewById(R.id.tv_search_hint);
        this.scanningView = (ScanningAnimationView) findViewById(R.id.v_search_scanning);
        this.resultList = (RecyclerView) findViewById(R.id.rv_search_results);
        LinearLayout linearLayout = this.panelView;
        if (linearLayout != null) {
            // Posted so the setup runs on the main thread after onCreate returns, rather than
            // during it.
            linearLayout.post(new SearchSetupTask(this, 2));
        }
        try {
            this.logoView.setAlpha(1.0f);
        } catch (Exception e) {
            this.logoView.setVisibility(8);
        }
        this.repository = AppPrefs.getInstance(this);
        // The adapter's list and maps are created here before it is attached to the RecyclerView,
        // since nothing else in this method supplies them.
        VideoListAdapter videoListAdapter = new VideoListAdapter();
        videoListAdapter.items = new ArrayList<>();
        videoListAdapter.loadingStates = new HashMap<>();
        videoListAdapter.progressMap = new HashMap<>();
        this.adapter = videoListAdapter;
        videoListAdapter.selectionHandler = this.repository;
        this.resultList.setLayoutManager(new LinearLayoutManager(this));
        this.resultList.setAdapter(this.adapter);
        this.adapter.callback = new ActivityHolder(22, this);
        this.backButton.setOnClickListener(new SearchClickListener(this, 0));
        this.refreshButton.setOnClickListener(new SearchClickListener(this, 1));
        // results goes to observer 0 and scanning to observer 1, both with this activity passed as
        // the owner.
        this.viewModel.results.observe(this, new SearchResultObserver(this, 0));
        this.viewModel.scanning.observe(this, new SearchResultObserver(this, 1));
        // Setup task 1 runs on the worker thread, away from the main thread.
        this.executor.execute(new SearchSetupTask(this, 1));
        // If permissions are already present, nothing more is needed here because onResume starts
        // the scan; otherwise the explanation dialog is shown.
        if (hasLocationPermission()) {
            return;
        }
        showPermissionDialog();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdown refuses new work but lets a setup task that is already running finish.
            executorService.shutdown();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground, and onResume starts it again.
        this.viewModel.scanner.stopScan();
        ScanningAnimationView scanningAnimationView = this.scanningView;
        if (scanningAnimationView != null) {
            // stopAnimation also switches the rings to their still pattern.
            scanningAnimationView.stopAnimation();
        }
        ImageButton imageButton = this.refreshButton;
        if (imageButton != null) {
            imageButton.clearAnimation();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Only request code 100 is handled; an empty result array, as from a cancelled request,
        // does nothing.
        if (i == 100) {
            for (int i2 : iArr) {
                // Acts on the first denied entry only and then returns.
                if (i2 != 0) {
                    for (String permission : strArr) {
                        // If any requested permission can still show a rationale, the user only
                        // gets a toast. When none can, which usually means further requests will
                        // not be shown, a dialog offers the settings page instead.
                        if (shouldShowRequestPermissionRationale(permission)) {
                            ToastHelper.show(this, getString(R.string.search_permission_denied_toast), 0);
                            return;
                        }
                    }
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
                    String title = getString(R.string.search_permission_title);
                    alertDialogBuilder.setTitle(title);
                    alertDialogBuilder.setMessage(getString(R.string.search_permission_go_settings_message));
                    alertDialogBuilder.setPositiveButton(getString(R.string.search_permission_go_settings), new SearchPermissionListener(this, 0));
                    alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), null);
                    alertDialogBuilder.show();
                    return;
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the settings page, so permissions granted
        // there start the scan.
        if (hasLocationPermission()) {
            SearchPresenter viewModel = this.viewModel;
            // Before each scan, scanning is given Boolean.TRUE and results a fresh empty list.
            viewModel.scanning.setValue(Boolean.TRUE);
            viewModel.results.setValue(new ArrayList());
            SessionStore sessionStore = new SessionStore(16, viewModel);
            viewModel.scanner.startScan(sessionStore);
        }
    }

    public final void showPermissionDialog() {
        // API 31 and up, where the Bluetooth permissions are also required, uses a separate
        // message.
        String string = Build.VERSION.SDK_INT >= 31 ? getString(R.string.search_permission_ble_message) : getString(R.string.search_permission_message);
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        String title = getString(R.string.search_permission_title);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(string);
        alertDialogBuilder.setPositiveButton(getString(R.string.search_permission_allow), new SearchPermissionListener(this, 1));
        alertDialogBuilder.setNegativeButton(getString(R.string.search_permission_cancel), new SearchPermissionListener(this, 2));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
}
