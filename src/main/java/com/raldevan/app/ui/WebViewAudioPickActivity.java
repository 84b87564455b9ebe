/*
 * Lets the user pick audio files from the device's shared media store. onCreate sets up the
 * window, insets and buttons, reads the "allow_multiple" extra, and checks the read permission for
 * the API level. When the permission is granted the list loads at once; otherwise an empty state
 * shows and the permission is requested, with the result going to a
 * WebViewAudioPickInsetsListener. loadAudioFiles queries MediaStore and replaces the adapter's
 * data list in place, so the adapter and this activity share that list.
 */
package com.raldevan.app.ui;


import app.ui.handlers.WebViewAudioPickInsetsListener;
import app.ui.handlers.WindowInsetsPaddingListener;
import app.ui.handlers.ActivityLaunchClickListener;
import app.ui.handlers.AudioItem;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.BackPressCallback;

import app.util.AudioAppUtils;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import java.util.ArrayList;


import app.deeplink.DeepLinkUtils;

import androidx.core.view.WindowInsetsControllerCompat;

public class WebViewAudioPickActivity extends BaseActivity {
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
    /**
     * True only when the launching intent carries "allow_multiple" set to true.
     */
    public boolean allowMultiple;
    public FeedAdapter adapter;
    public View emptyView;
    public TextView emptyText;
    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Runs the query on the calling thread and turns each row into an AudioItem with a content
     * URI, trimmed name, duration and size. Any failure, including a missing id or name column, is
     * caught, so whatever was collected before it is still shown. With nothing collected, the
     * empty state appears.
     */
    public final void loadAudioFiles() {
        ArrayList<AudioItem> audioList = new ArrayList<>();

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };

        // Newest modified first, so with the 400 cap the most recent files are the ones kept.
        String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

        try (Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        )) {
            // The resolver may return null, which leaves the list empty.
            if (cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                // Duration and size are optional: getColumnIndex gives -1 when a column is absent,
                // and those fields become 0.
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);

                // At most 400 entries are listed
                int count = 0;
                // moveToNext is checked before the count, so the loop still advances onto row 401
                // but never reads it.
                while (cursor.moveToNext() && count < 400) {
                    long id = cursor.getLong(idIndex);
                    String name = cursor.getString(nameIndex);
                    // Blank or missing names get a placeholder string from resources.
                    if (name == null || name.trim().isEmpty()) name = getString(2131886315);
                    long duration = durationIndex >= 0 ? cursor.getLong(durationIndex) : 0L;
                    long size = sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0L;

                    // Builds the per-item URI by appending the row id; for example, id 42 becomes
                    // the external audio URI with "/42" on the end.
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            id
                    );
                    audioList.add(new AudioItem(contentUri, name.trim(), duration, size));
                    count++;
                }
            }
        } catch (Exception e) {
            // 查询异常忽略
        }

        FeedAdapter feedAdapter = this.adapter;
        // The adapter's own list is cleared and refilled rather than replaced, then the adapter is
        // told to redraw.
        ArrayList items = (ArrayList) feedAdapter.data;
        items.clear();
        items.addAll(audioList);
        feedAdapter.notifyDataSetChanged();
        // The empty view is toggled on every load, but its text is only set when the list is
        // empty.
        emptyView.setVisibility(audioList.isEmpty() ? View.VISIBLE : View.GONE);
        if (audioList.isEmpty() && emptyText != null) {
            emptyText.setText(2131886309);
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeepLinkUtils.setLightStatusBar(this.getWindow(), false);
        AudioAppUtils.applyStatusBarColor(this.getWindow(), Color.TRANSPARENT);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
        setContentView(2131492953);

        // false when there is no intent or no such extra.
        allowMultiple = getIntent() != null && getIntent().getBooleanExtra("allow_multiple", false);

        View root = findViewById(2131296463);
        WebViewAudioPickInsetsListener insetsListener = new WebViewAudioPickInsetsListener(this);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        View bottomBar = findViewById(2131296451);
        // The bottom bar's padding is captured now, before any insets arrive, and handed to the
        // listener as its base values.
        WindowInsetsPaddingListener bottomPaddingListener = new WindowInsetsPaddingListener(
                bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(),
                bottomBar.getPaddingRight(), bottomBar.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, bottomPaddingListener);

        // One listener instance serves these three views and the permission button below.
        ActivityLaunchClickListener actionListener = new ActivityLaunchClickListener(this, 0);
        findViewById(2131296449).setOnClickListener(actionListener);
        findViewById(2131296450).setOnClickListener(actionListener);
        findViewById(2131296453).setOnClickListener(actionListener);

        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(27, this));

        // Registered during onCreate because registerForActivityResult must be called before the
        // activity is started; it is launched only when the permission is missing.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new WebViewAudioPickInsetsListener(this)
        );

        findViewById(2131296452).setOnClickListener(new ActivityLaunchClickListener(this, 1));

        emptyView = findViewById(2131296454);
        emptyText = findViewById(2131296456);
        View permissionButton = findViewById(2131296455);
        if (permissionButton != null) {
            permissionButton.setOnClickListener(actionListener);
        }

        RecyclerView list = findViewById(2131296460);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FeedAdapter(new WebViewAudioPickInsetsListener(this));
        list.setAdapter(adapter);

        // API 33 and up use READ_MEDIA_AUDIO; older versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // 0 is PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, permission) == 0) {

            loadAudioFiles();
        } else {
            // Mirrors the empty path of loadAudioFiles, so the list and empty message are in place
            // while the request is pending.
            FeedAdapter feedAdapter = this.adapter;
            ArrayList<AudioItem> emptyList = new ArrayList<>();
            ArrayList items = (ArrayList) feedAdapter.data;
            items.clear();
            items.addAll(emptyList);
            feedAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            if (emptyText != null) {
                emptyText.setText(2131886309);
            }
            // The answer goes to the WebViewAudioPickInsetsListener registered with the launcher
            // above.
            permissionLauncher.launch(permission);
        }
    }
}
