/*
 * Shows one notification's title, time and body, parsed from a JSON string passed in the intent
 * under notify_payload_json. The page closes at once if that string is missing or not valid JSON.
 * Each text view is filled only if the layout contains it.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import app.base.BaseActivity;
import app.mall.ActionClickListener;
import app.mall.MallApi;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import org.json.JSONObject;

/**
 * 消息通知详情页面。
 *
 * 展示通知的标题、时间与正文。
 */
public class MessageNotifyDetailActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * 根据点击的通知项渲染详情内容。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notify_detail);
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_notice_detail_back);
        if (backButton != null) {
            backButton.setOnClickListener(new ActionClickListener(19, this));
        }
        TextView titleView = (TextView) findViewById(R.id.tv_notice_detail_title);
        TextView timeView = (TextView) findViewById(R.id.tv_notice_detail_time);
        TextView bodyView = (TextView) findViewById(R.id.tv_notice_detail_body);
        // 从 Intent 读取通知的 JSON 数据，解析失败时关闭页面
        JSONObject item = null;
        try {
            // A null or malformed extra makes the JSONObject constructor throw; the catch leaves
            // item null, which leads to the finish path below.
            item = new JSONObject(getIntent().getStringExtra("notify_payload_json"));
        } catch (Exception ignored) {
        }
        if (item == null) {
            finish();
            return;
        }
        if (titleView != null) {
            String directText = MallApi.getNotificationText(this, item);
            // Uses MallApi's text when it is non-blank; otherwise it uses the payload's title
            // field, and if that field is absent, the default sheet title. For example, a blank
            // result with title "Hello" shows Hello.
            titleView.setText(directText != null && !directText.trim().isEmpty() ? directText : item.optString("title", getString(R.string.main_notification_sheet_title)));
        }
        if (timeView != null) {
            // A payload without createTime leaves the time view empty rather than showing a
            // placeholder.
            timeView.setText(item.optString("createTime", ""));
        }
        if (bodyView != null) {
            bodyView.setText(MallApi.buildNotificationText(this, item));
        }
    }
}
