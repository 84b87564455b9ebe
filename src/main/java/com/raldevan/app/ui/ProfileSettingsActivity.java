/*
 * Builds the profile settings screen. It sets up an edge-to-edge window with a light status-bar
 * appearance, then wires each settings row to a ProfileClickListener on one shared ConfigStore,
 * using a different mode number per row. The store binds the header, privacy, account and footer
 * sections from the decor view. onResume refreshes the store's state and rebinds those sections so
 * they reflect changes made while the screen was away. onDestroy stops the store's executor and
 * drops the store, and onResume does nothing once it is gone.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;

import app.image.CornerTransform;

import app.ui.handlers.ProfileClickListener;

import app.util.AudioAppUtils;
import app.util.ConfigStore;



import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;

public class ProfileSettingsActivity extends BaseActivity {

    public static final int ZERO_FLAG = 0;
    /**
     * Created in onCreate and set to null in onDestroy; onResume checks for null before using it.
     */
    public ConfigStore controller;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(d_2.E(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // The light status-bar appearance asks for dark status-bar icons.
        AudioAppUtils.enableEdgeToEdge(w);
        AudioAppUtils.applyStatusBarColor(w, -1);
        View decorView = w.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(w, decorView);
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(2131492933);

        ((ImageButton) findViewById(2131297596)).setOnClickListener(new ActionClickListener(22, this));

        controller = new ConfigStore(this);
        View root = getWindow().getDecorView();
        // Each ProfileClickListener shares the controller, and the number selects that row's
        // action.
        root.findViewById(2131297589).setOnClickListener(new ProfileClickListener(controller, 9));
        View headerRow = root.findViewById(2131297586);
        // Rows that may be absent from the layout are null-checked; the others are assumed
        // present.
        if (headerRow != null) {
            headerRow.setOnClickListener(new ProfileClickListener(controller, 10));
        }
        controller.bindHeader(root);
        controller.infoText = (TextView) root.findViewById(2131297521);
        View languageRow = root.findViewById(2131297588);
        if (languageRow != null) {
            languageRow.setOnClickListener(new ProfileClickListener(controller, 0));
            TextView languageValue = (TextView) root.findViewById(2131297567);
            if (languageValue != null) {
                // The controller's activity field is cast back to this activity to read the
                // language and its labels.
                Context context = (ProfileSettingsActivity) controller.activity;
                String language = d_2.k(context);
                // The codes "en" and "ru" each get their own label; any other code gets the third
                // label.
                languageValue.setText(context.getString("en".equals(language) ? 2131887106 : "ru".equals(language) ? 2131887107 : 2131887108));
            }
        }
        root.findViewById(2131297585).setOnClickListener(new ProfileClickListener(controller, 4));
        root.findViewById(2131297591).setOnClickListener(new ProfileClickListener(controller, 5));
        View firstPrivacyRow = root.findViewById(2131297584);
        if (firstPrivacyRow != null) {
            firstPrivacyRow.setOnClickListener(new ProfileClickListener(controller, 1));
        }
        View secondPrivacyRow = root.findViewById(2131297593);
        if (secondPrivacyRow != null) {
            secondPrivacyRow.setOnClickListener(new ProfileClickListener(controller, 2));
        }
        controller.bindPrivacyRows(root);
        View thirdPrivacyRow = root.findViewById(2131297587);
        if (thirdPrivacyRow != null) {
            thirdPrivacyRow.setOnClickListener(new ProfileClickListener(controller, 3));
        }
        root.findViewById(2131297592).setOnClickListener(new ProfileClickListener(controller, 6));
        root.findViewById(2131297590).setOnClickListener(new ProfileClickListener(controller, 7));
        // refreshState runs before the account rows and footer are bound, the same order onResume
        // uses.
        controller.refreshState();
        controller.bindAccountRows(root);
        root.findViewById(2131297513).setOnClickListener(new ProfileClickListener(controller, 8));
        controller.bindFooter(root);
        View rv = findViewById(2131297597);
        CornerTransform insetsListener = new CornerTransform(22);
        ViewCompat.setOnApplyWindowInsetsListener(rv, insetsListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            ((ExecutorService) controller.executor).shutdownNow();
            controller = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // No controller means nothing to refresh.
        if (controller == null) {
            return;
        }
        View root = getWindow().getDecorView();
        // Rebinding after refreshState updates the rows with any changes made while the screen was
        // paused.
        controller.refreshState();
        controller.bindPrivacyRows(root);
        controller.bindAccountRows(root);
        controller.bindFooter(root);
    }
}
