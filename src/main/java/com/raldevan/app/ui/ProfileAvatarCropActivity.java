/*
 * Lets the user crop an image, given by the source_path intent extra, in a dedicated crop view.
 * onCreate sets up an edge-to-edge window with light bar icons over a transparent status bar and a
 * black navigation bar. Insets listeners then pad the title and the footer. The image path goes to
 * a task on a single worker thread, and only after that do the confirm and cancel buttons get
 * their listeners. onDestroy interrupts that thread.
 */
package com.raldevan.app.ui;


import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.base.BaseActivity;
import app.deeplink.DeepLinkUtils;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.LayoutChangeListener2;
import app.ui.handlers.ProfileAvatarCropClickListener;
import app.ui.handlers.UiTask2;
import app.util.AudioAppUtils;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;
import com.raldevan.app.ui.widget.ProfileAvatarCropView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

/**
 * 头像裁剪页。
 *
 * <p>从 Intent 的 source_path 读取要裁剪的源图片路径，缺失时直接关闭页面。</p>
 */
public class ProfileAvatarCropActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    public ProfileAvatarCropView cropView;
    public final AtomicBoolean cropping = new AtomicBoolean(false);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * 初始化裁剪视图，加载传入的源图片路径。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EdgeToEdge.enable runs before the layout is set. The calls that follow then set the bar
        // colours and the icon appearance explicitly.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile_avatar_crop);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), android.graphics.Color.TRANSPARENT);
        AudioAppUtils.applyNavigationBarColor(getWindow(), android.graphics.Color.BLACK);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);

        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(19, this));
        cropView = this.findViewById(R.id.profile_avatar_crop_view);
        TextView titleView = this.findViewById(R.id.etover_hidden_text_locked);
        View footerLayout = this.findViewById(R.id.profile_avatar_crop_footer_layout);
        TextView confirmButton = this.findViewById(R.id.profile_avatar_crop_confirm_button);
        TextView cancelButton = this.findViewById(R.id.profile_avatar_crop_cancel_button);
        ViewCompat.setOnApplyWindowInsetsListener(titleView, new app.ui.handlers.InsetsApplier(this, 0));
        ViewCompat.setOnApplyWindowInsetsListener(footerLayout, new app.ui.handlers.InsetsApplier(this, 1));
        footerLayout.addOnLayoutChangeListener(new LayoutChangeListener2(1, this));
        String sourcePath = this.getIntent().getStringExtra("source_path");
        // Without a path, the page closes after the back callback and the insets listeners are
        // registered. This happens before any work is queued or the buttons are wired, so on that
        // path the buttons have no listeners.
        if (sourcePath == null || sourcePath.isEmpty()) {
            this.finish();
            return;
        }
        // The path is fixed into the task when it is built. The confirm and cancel listeners are
        // attached only after the load is queued.
        executor.execute(new UiTask2(this, 14, sourcePath));
        confirmButton.setOnClickListener(new ProfileAvatarCropClickListener(this, 0));
        cancelButton.setOnClickListener(new ProfileAvatarCropClickListener(this, 1));
    }

    /**
     * 关闭线程池。
     */
    @Override
    public final void onDestroy() {
        // Interrupts the image task if it is still running when the page is destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }
}
