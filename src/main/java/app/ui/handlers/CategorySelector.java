package app.ui.handlers;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import app.base.BaseActivity;
import app.mall.TaskRunner;
import app.mall.VideoInfo;
import task.CancelableTask;

/**
 * The state of the product-link picker sheet: which list is shown (selection "mine" or
 * "public", market scope "" for all, domestic, overseas or global, search query), the loaded
 * items and paging, the picked ids in order with their items, and the sheet's views.
 */
public final class CategorySelector {
    public BaseActivity activity;
    /** The session token the list requests are sent with. */
    public String sourceText;
    public boolean isEnterprise;
    public boolean adminMode;
    public String selection = "public";
    public String scope = "";
    public String query = "";
    public String statusFilter;

    public final ArrayList<VideoInfo> items = new ArrayList<>();
    public final ArrayList<Long> selectedIds = new ArrayList<>();
    public final ArrayList<Long> savedIds = new ArrayList<>();
    /** The picked items by id; an id whose item is not loaded yet maps to null. */
    public final LinkedHashMap<Long, VideoInfo> selectedItems = new LinkedHashMap<>();

    /** Bumped by each new list request; an answer for an older one is dropped. */
    public int currentVersion;
    public boolean loading;
    public boolean hasMore;
    public int page = 1;

    public View emptyView;
    public TextView errorText;
    public View loadingView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView.Adapter adapter;
    public Handler mainHandler;
    public Runnable pollTask;
    public ExecutorService executor;
    public CancelableTask pendingRequest;
    public TaskRunner pendingLoader;
    public TaskRunner onSelectionChanged;
}
