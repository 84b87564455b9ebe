/*
 * Shows a form for adding or editing an address. The intent's mode selects edit (1) or add
 * (anything else); edit mode shows the delete action and fills the fields from the intent extras.
 * Clicks are handled by listener objects created with numeric indices, and the save and auto-fill
 * handlers are given the input views directly. The bottom bar gets a fallback padding at once and
 * is then adjusted through a window-insets listener. The single-thread executor is shut down when
 * the activity is destroyed.
 */
package com.raldevan.app.ui;

import app.mall.InsetsAdjuster;



import app.ui.ClickHandler2;

import app.ui.handlers.EditAddressClickListener;

import app.api.ApiClient;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;

import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.ViewCompat;

public class EditAddressActivity extends BaseActivity {
    /**
     * Single worker thread for background work; shutdownNow in onDestroy interrupts it and
     * discards any queued tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public int mode;
    public long addressId;
    /** A save or delete is running. */
    public boolean saving;
    public TextView regionView;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // ApiClient sees each touch before normal dispatch; the return value always comes from
        // super.
        ApiClient.dispatchTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        // A missing extra gives 2, which means add mode.
        mode = getIntent().getIntExtra("mode", 2);
        // 0 when the intent has no id, as in add mode.
        addressId = getIntent().getLongExtra("id", 0);

        TextView title = findViewById(R.id.editAddressTitle);
        TextView delete  = findViewById(R.id.editAddressDelete);
        // mode 1：编辑已有地址；其余为新增。
        if (mode == 1) {
            title.setText(R.string.edit_address);
            delete .setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.add_address);
            delete .setVisibility(View.GONE);
        }

        ((ImageButton) findViewById(R.id.addressBackButton)).setOnClickListener(new EditAddressClickListener(this, 0));
        EditText inputName = findViewById(R.id.inputName);
        EditText inputPhone = findViewById(R.id.inputPhone);
        // regionView is kept in a field, unlike the other inputs, so code outside onCreate can
        // update it.
        regionView = (TextView) findViewById(R.id.inputRegion);
        EditText inputStreet = findViewById(R.id.inputStreet);
        EditText inputDetails = findViewById(R.id.inputDetails);
        AppCompatCheckBox isDefault = findViewById(R.id.isDefaultCheck);

        if (mode == 1) {
            inputName.setText(getIntent().getStringExtra("name"));
            inputPhone.setText(getIntent().getStringExtra("phone"));
            String region = getIntent().getStringExtra("region");
            // A null or blank region leaves the view's existing text untouched; any other value is
            // trimmed first.
            if (region != null && !region.trim().isEmpty()) {
                regionView.setText(region.trim());
            }
            inputStreet.setText(getIntent().getStringExtra("street"));
            isDefault.setChecked(getIntent().getBooleanExtra("default", false));
        }

        delete .setOnClickListener(new EditAddressClickListener(this, 1));
        findViewById(R.id.editAddressCancel).setOnClickListener(new EditAddressClickListener(this, 2));
        // One listener instance serves both the picker button and the region text itself.
        EditAddressClickListener openRegionClick = new EditAddressClickListener(this, 3);
        findViewById(R.id.openRegionPicker).setOnClickListener(openRegionClick);
        regionView.setOnClickListener(openRegionClick);

        // The two handlers receive different views: auto-fill gets the details field, while save
        // gets the default checkbox in its place.
        findViewById(R.id.autoFillButton).setOnClickListener(new ClickHandler2(this, inputName, inputPhone, inputStreet, inputDetails, 1));
        ((MaterialButton) findViewById(R.id.editAddressSave)).setOnClickListener(new ClickHandler2(this, inputName, inputPhone, inputStreet, isDefault, 2));

        // The fallback padding is applied before any insets arrive, so the bar is spaced correctly
        // even if the listener never fires; requestApplyInsets then triggers a dispatch of the
        // insets.
        int imeFallbackPadding = getResources().getDimensionPixelSize(R.dimen.keyboard_spacing);
        View bottomBar = findViewById(R.id.editAddressBottomBar);
        bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(),
                bottomBar.getPaddingRight(), imeFallbackPadding);
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, new InsetsAdjuster(imeFallbackPadding, 3));
        ViewCompat.requestApplyInsets(bottomBar);
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Returns the trimmed text, or "" when the field's text is null.
     */
    public static String textOf(EditText input) {
        CharSequence value = input.getText();
        return value == null ? "" : value.toString().trim();
    }
}
