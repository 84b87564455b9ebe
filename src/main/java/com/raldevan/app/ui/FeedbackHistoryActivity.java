/*
 * Shows the signed-in user's feedback history as a list that supports selecting and deleting
 * entries. onCreate first checks the stored session and sends the user to login if it is missing.
 * It then wires the views and the adapter and starts the first load. Loads run on a single
 * background executor and are tracked by the loadInFlight flag. The selection fields
 * (selectionMode, deleting, the adapter's selectedIds) are the shared state that
 * updateSelectionBar, updateSelectionState and clearSelection keep in step with the views.
 */
package com.raldevan.app.ui;

import app.image.CornerTransform;


import app.account.SessionStore;
import app.runner.UiTaskRunnable;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.FeedbackHistoryAdapter;
import app.ui.handlers.FeedbackHistoryClickListener;
import app.ui.handlers.FeedbackHistoryListener;
import app.util.AudioAppUtils;
import app.util.ToastHelper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class FeedbackHistoryActivity extends BaseActivity {

    /**
     * A single-thread executor runs queued load tasks one at a time in submission order, so two
     * history loads never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RecyclerView recyclerView;
    public FeedbackHistoryAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public android.widget.LinearLayout loadingLayout;
    public android.widget.LinearLayout contentLayout;
    public android.widget.LinearLayout selectionBar;
    public TextView selectAllText;
    public View selectAllView;
    public ImageView selectAllIcon;
    public TextView selectAllLabel;
    public TextView deleteButton;
    public boolean selectionMode;
    /**
     * Read by loadHistory so that a load requested while another is already running does not show
     * the full-screen loading state again.
     */
    public boolean loadInFlight;
    /**
     * While true, updateSelectionState keeps the delete button disabled whatever the selection
     * count.
     */
    public boolean deleting;
    public String pendingText;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; registering later throws.
     */
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FeedbackHistoryListener(this));

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, Color.WHITE);
        // Dark status bar icons on the white background
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(2131492911);
        final SessionStore sessionStore = SessionStore.getInstance(this);
        final String token = sessionStore.getToken();
        // Both a stored user record and a non-empty token are required; failing either shows a
        // toast, opens login and finishes before any view field is assigned.
        if (!sessionStore.hasUserJson() || TextUtils.isEmpty(token)) {
            ToastHelper.showToast(this, getString(2131887583), Toast.LENGTH_SHORT);
            String phone = sessionStore.getPhone();
            // An empty stored phone is passed as null rather than "" to the login intent factory.
            startActivity(AudioLoginActivity.createStartIntent(this, phone.isEmpty() ? null : phone));
            finish();
            return;
        }
        ImageButton backButton = findViewById(R.id.backBtn);
        // The same listener class is built with a different index for each of the four clickable
        // views (back, select-all text, select-all row, delete).
        backButton.setOnClickListener(new FeedbackHistoryClickListener(this, 0));
        selectAllText = findViewById(R.id.selectAllText);
        selectAllText.setOnClickListener(new FeedbackHistoryClickListener(this, 1));
        recyclerView = findViewById(R.id.historyRecyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        contentLayout = findViewById(R.id.contentLayout);
        selectionBar = findViewById(R.id.selectionBar);
        selectAllView = findViewById(R.id.selectAllView);
        selectAllIcon = findViewById(R.id.selectAllIcon);
        selectAllLabel = findViewById(R.id.selectAllLabel);
        deleteButton = findViewById(R.id.deleteSelectedBtn);
        selectAllView.setOnClickListener(new FeedbackHistoryClickListener(this, 2));
        deleteButton.setOnClickListener(new FeedbackHistoryClickListener(this, 3));
        ViewCompat.setOnApplyWindowInsetsListener(selectionBar, new CornerTransform(12));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackHistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new FeedbackHistoryListener(this));
        // Starts in the loading state and runs updateSelectionBar against the still-empty adapter,
        // which hides the select-all text and the selection bar until data arrives.
        setLoadingVisible(true);
        updateSelectionBar();
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(11, this));
        loadHistory(false);
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public final void loadHistory(boolean force) {
        // A forced load leaves the current views as they are, and so does a call made while a load
        // is already running; only a plain load with none in flight switches to the loading state.
        if (!force && !loadInFlight) {
            setLoadingVisible(true);
        }
        executor.execute(new UiTaskRunnable(11, this));
    }

    public final void setListVisible(boolean visible) {
        if (contentLayout != null) {
            // contentLayout and the list are shown in opposite states, so contentLayout appears
            // exactly when the list is hidden.
            contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Hiding the list also hides the select-all text, except in selection mode, where it must
        // stay so the user can leave that mode.
        if (!visible && selectAllText != null && !selectionMode) {
            selectAllText.setVisibility(View.GONE);
        }
    }

    public final void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Showing the loading state hides both the list and contentLayout, but hiding it shows
        // neither; callers must follow with setListVisible.
        if (visible) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public final void updateSelectionBar() {
        // The select-all text is visible when the adapter has at least one item, or when selection
        // mode is on even with zero items.
        boolean hasItems = adapter != null && adapter.items.length() > 0;
        if (selectAllText != null) {
            selectAllText.setVisibility(hasItems || selectionMode ? View.VISIBLE : View.GONE);
            selectAllText.setText(selectionMode ? 2131887027 : 2131887026);
        }
        if (selectionBar != null) {
            selectionBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }
        if (selectionMode) {
            // Only called in selection mode, where adapter is already set by onCreate, so the
            // counts come straight from the adapter.
            updateSelectionState(adapter.selectedIds.size(), adapter.items.length());
        }
    }

    public final void updateSelectionState(int selectedCount, int totalCount) {
        if (!selectionMode) {
            return;
        }
        // totalCount must be positive for "all", so 0 of 0 shows the unchecked icon. For example,
        // 3 of 5 selected gives the indeterminate icon, and 5 of 5 gives the checked icon with the
        // other label text.
        boolean allSelected = totalCount > 0 && selectedCount >= totalCount;
        boolean partiallySelected = selectedCount > 0 && !allSelected;
        if (allSelected) {
            selectAllIcon.setImageResource(R.drawable.ic_feedback_select_checked);
        } else if (partiallySelected) {
            selectAllIcon.setImageResource(R.drawable.ic_feedback_select_indeterminate);
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_feedback_select_unchecked);
        }
        selectAllLabel.setText(allSelected ? 2131887023 : 2131887028);
        // With 3 selected and deleting false the button is enabled; with 0 selected, or while a
        // delete runs, it is disabled.
        deleteButton.setEnabled(!deleting && selectedCount > 0);
    }

    public final void clearSelection() {
        selectionMode = false;
        adapter.selectable = false;
        adapter.selectedIds.clear();
        // Rows are rebound after the selection flags and ids are reset so no checkbox keeps its
        // old state. The final updateSelectionBar then hides the bar and skips
        // updateSelectionState because selectionMode is now false.
        adapter.notifyDataSetChanged();
        adapter.updateSelectionCount();
        updateSelectionBar();
    }
}
