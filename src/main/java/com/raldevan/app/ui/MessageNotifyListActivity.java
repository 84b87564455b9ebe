/*
 * Lists the notifications of one category page by page. onCreate reads the category and title from
 * the intent, sets up the list with a scroll pager and a refresh listener, resets the paging state
 * and issues the first load. loadNextPage guards against overlapping requests with the loading
 * flag and hands the current page and category to a BackgroundTask on a single worker thread.
 * items, page and total hold the list state that this class shares with that task and with
 * updateEmptyState.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.base.BaseActivity;
import app.bridge.ActionWrapper;
import app.ui.BackgroundTask;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.MessageNotifyClickListener;
import app.ui.handlers.RecyclerScrollPager;
import app.util.ToastHelper;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 消息分类列表页面。
 *
 * 页面根据消息分类分页加载对应列表。
 *
 */
public class MessageNotifyListActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Category used when the intent supplies no usable category extra.
     */
    private static final String CAT_ALL = "all";

    public FeedAdapter adapter;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<JSONObject> items = new ArrayList<>();

    public android.view.View emptyView;
    public RecyclerView recyclerView;
    public TextView refreshButton;
    public String category = CAT_ALL;
    public int page = 1;
    /**
     * Compared against items.size() in loadNextPage; while it is 0 the end-of-list check never
     * stops a request.
     */
    public long total = 0L;

    /**
     * Set while a page request is in flight. loadNextPage switches it from false to true
     * atomically, so a second call returns without queuing another task. If the flag is never
     * cleared after a request, no further page can load.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public android.widget.LinearLayout contentLayout;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * 加载通知列表首屏数据。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(R.string.session_expired_login), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        setContentView(R.layout.activity_message_notify_list);

        String cat = getIntent().getStringExtra("category");
        if (cat != null && !cat.isEmpty()) {
            // The value is trimmed and lower-cased so that an extra such as " System " matches the
            // system case below. A null or empty extra keeps all.
            category = cat.trim().toLowerCase(Locale.US);
        }

        View backButton = findViewById(R.id.btn_message_back);
        backButton.setOnClickListener(new MessageNotifyClickListener(this, 0));

        TextView titleView = (TextView) findViewById(R.id.tv_cat_title);
        String title = getIntent().getStringExtra("title");
        if (titleView != null && title != null && !title.isEmpty()) {
            titleView.setText(title);
        }
        emptyView = findViewById(R.id.ll_empty);

        TextView categoryView = findViewById(R.id.tv_cat_id);

        if (categoryView != null) {
            String text;
            if (category == null) {
                text = getString(R.string.msg_cat_all);
            } else switch (category) {

                case "system":text = getString(R.string.msg_cat_system_desc);
                    break;
                case "wallet":text = getString(R.string.msg_cat_wallet_desc);
                    break;

                case "video": text = getString(R.string.msg_cat_video_desc);
                    break;

                case "interact": text = getString(R.string.msg_cat_interact_desc);
                    break;

                case "comment":text = getString(R.string.msg_cat_comment_desc);
                    break;

                // The favorite key shows the like description, matching the entry built in the
                // message center.
                case "favorite": text = getString(R.string.msg_cat_like_desc);
                    break;
                case "follow": text = getString(R.string.msg_cat_follow_desc);
                    break;

                // Covers all as well as any key not listed above.
                default: text = getString(R.string.msg_cat_all);
                    break;

            }
            categoryView.setText(text);
        }

        refreshButton = (TextView) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new MessageNotifyClickListener(this, 1));

        contentLayout = (android.widget.LinearLayout) findViewById(R.id.ll_content);
        android.view.View loadingView = findViewById(R.id.tv_loading);
        if (loadingView != null) loadingView.setVisibility(android.view.View.GONE);
        // The loading label and the content block start hidden; only the list and the empty view
        // are driven by updateEmptyState.
        if (contentLayout != null) contentLayout.setVisibility(android.view.View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_notices);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedAdapter(items, new ActionWrapper(16, this), 2);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerScrollPager(0, this));
        // Paging state is reset before the first request, so loadNextPage starts from page 1 with
        // an empty list.
        page = 1;
        total = 0;
        items.clear();
        adapter.notifyDataSetChanged();
        loadNextPage();
    }

    public final void loadNextPage() {
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        // Stops once a later page already holds as many items as the known total; for example,
        // page 3 with 40 items and a total of 40 returns here. The flag is released here because
        // no task will run to release it.
        if (page > 1 && items.size() >= total && total > 0) {
            loading.set(false);
            return;
        }
        // The page number and category are passed into the task when it is built, so the task
        // works with the values as they are at this moment.
        executor.execute(new BackgroundTask(this, page, category, 6));
    }

    /**
     * 根据列表是否为空切换空态视图、列表与按钮状态。
     */
    public final void updateEmptyState() {
        // An empty list shows the empty view, hides the list and disables refresh; a non-empty
        // list does the reverse of all three.
        boolean isEmpty = items.isEmpty();
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(isEmpty ? android.view.View.GONE : android.view.View.VISIBLE);
        }

        if (refreshButton != null) {
            refreshButton.setEnabled(!isEmpty);
        }
    }

    @Override
    public final void onDestroy() {
        // Interrupts any page load still running so it does not continue after the activity is
        // destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

}
