/*
 * Shows the message center as a fixed list of seven message categories, but only after checking
 * that the stored session holds user JSON. Each category has a key, a title, a description and an
 * icon, and the list is handed to a FeedAdapter in a vertical RecyclerView. Each time the page
 * resumes it queues a task on a single background thread. onDestroy shuts that thread down, so
 * running or queued work is interrupted when the page goes away.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.base.BaseActivity;
import app.bridge.ActionWrapper;
import app.device.DrawableIds;
import app.mall.ActionClickListener;
import app.runner.UiTaskRunnable;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.MessageCategory;
import app.util.ToastHelper;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息中心页面。
 *
 * 按分类展示消息入口，本地登录状态无效时提示并关闭页面。
 */
public class MessageCenterActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    public FeedAdapter adapter;
    /**
     * With a single thread, the tasks queued by successive onResume calls run one at a time, in
     * the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<MessageCategory> messages = new ArrayList<>();
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * 本地登录状态无效时提示并关闭页面，否则初始化消息分类列表。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without stored user JSON the page shows the expiry toast and closes before any layout is
        // set, so on that path adapter is never created.
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(R.string.session_expired_login), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        setContentView(R.layout.activity_message_center);
        findViewById(R.id.btn_message_back).setOnClickListener(new ActionClickListener(18, this));
        RecyclerView recyclerView = findViewById(R.id.rv_messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first constructor argument is the category key, and the order of this list is the
        // order shown on screen. The favorite entry reuses the like title and description strings.
        messages.addAll(Arrays.asList(new MessageCategory("system", getString(R.string.msg_cat_system_title), getString(R.string.msg_cat_system_desc), DrawableIds.msg_cat_system), new MessageCategory("video", getString(R.string.msg_cat_video_title), getString(R.string.msg_cat_video_desc), DrawableIds.msg_cat_video), new MessageCategory("wallet", getString(R.string.msg_cat_wallet_title), getString(R.string.msg_cat_wallet_desc), DrawableIds.msg_cat_wallet), new MessageCategory("interact", getString(R.string.msg_cat_interact_title), getString(R.string.msg_cat_interact_desc), DrawableIds.msg_cat_interact), new MessageCategory("follow", getString(R.string.msg_cat_follow_title), getString(R.string.msg_cat_follow_desc), DrawableIds.msg_cat_follow), new MessageCategory("comment", getString(R.string.msg_cat_comment_title), getString(R.string.msg_cat_comment_desc), DrawableIds.msg_cat_comment), new MessageCategory("favorite", getString(R.string.msg_cat_like_title), getString(R.string.msg_cat_like_desc), DrawableIds.msg_cat_favorite)));
        adapter = new FeedAdapter(messages, new ActionWrapper(15, this), 1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts the task in progress and drops any still queued, so no background
        // work outlives the activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 回到页面时在后台线程执行任务。
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the same task kind can
        // be queued many times over the page's life.
        executor.execute(new UiTaskRunnable(14, this));
    }

}
