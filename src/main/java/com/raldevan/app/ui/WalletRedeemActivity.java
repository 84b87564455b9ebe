/*
 * Screen for entering and submitting a redeem code for the signed-in user. onCreate binds the
 * title, code input, submit button, hint and panel, and routes back, submit and one more control
 * to WalletRedeemClickListener modes 0, 1 and 2. Each onResume queues a UiTaskRunnable on the
 * single-thread executor, and canSubmit and submitting hold state for that work. A touch outside
 * the focused input hides the keyboard.
 */
package com.raldevan.app.ui;

import app.runner.UiTaskRunnable;

import app.ui.handlers.WalletRedeemClickListener;

import app.util.ToastHelper;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.account.SessionStore;

import app.device.DrawableIds;

public class WalletRedeemActivity extends BaseActivity {

    public static final int DEFAULT_MODE = 0;
    public EditText codeInput;
    public MaterialButton submitButton;
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
    public LinearLayout panel;
    /**
     * Created in the constructor, so it exists even when onCreate finishes early, and onDestroy
     * can always shut it down.
     */
    public final ExecutorService executor;
    /** canRedeem from the server. */
    public boolean canSubmit = true;
    public final AtomicBoolean submitting = new AtomicBoolean(false);
    public TextView titleView;
    public TextView hintView;
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Tapping outside the focused input clears focus and hides the keyboard
        if(ev.getAction() == 0) {
            // Only a focused EditText is handled; touches with other views focused pass through
            // unchanged.
            View focused = this.getCurrentFocus();
            if(focused instanceof EditText) {
                Rect bounds = new Rect();
                focused.getGlobalVisibleRect(bounds);
                // The visible rect is in screen coordinates, so it is compared with the raw touch
                // position rather than the view-relative one.
                if(!bounds.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    focused = this.getCurrentFocus();
                    if(focused != null) {
                        focused.clearFocus();
                        // "input_method" is the Context.INPUT_METHOD_SERVICE name.
                        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                        }
                    }
                }
            }
        }

        // The touch always continues to the normal dispatch, so the tapped view still receives it.
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Without a stored user the screen finishes before setContentView, leaving all view fields
     * null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, this.getString(2131887583), 0);
            this.finish();
        } else {
            this.setContentView(2131492952);
            ImageButton backBtn = this.findViewById(2131297668);
            backBtn.setOnClickListener(new WalletRedeemClickListener(this, 0));
            this.titleView = this.findViewById(2131297671);
            this.codeInput = this.findViewById(2131297670);
            this.submitButton = this.findViewById(2131297669);
            this.hintView = this.findViewById(2131297672);
            this.panel = this.findViewById(2131297673);
            if(this.codeInput != null) {
                // 4097 is TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_CAP_CHARACTERS, so the keyboard
                // starts in capitals.
                this.codeInput.setInputType(4097);
            }

            if(this.submitButton != null) {
                this.submitButton.setBackgroundResource(DrawableIds.bg_wallet_recharge_btn);
                // Clearing the tint list lets the button's background drawable show in its own
                // colors instead of the Material tint.
                this.submitButton.setBackgroundTintList(null);
                this.submitButton.setOnClickListener(new WalletRedeemClickListener(this, 1));
            }

            this.findViewById(2131297674).setOnClickListener(new WalletRedeemClickListener(this, 2));
        }
    }
    @Override
    public final void onDestroy() {
        this.executor.shutdownNow();
        super.onDestroy();
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Queued on every resume, not only at creation, so it runs again whenever the user comes
        // back to the screen.
        this.executor.execute(new UiTaskRunnable(28, this));
    }
    public WalletRedeemActivity() {
        this.executor = Executors.newSingleThreadExecutor();
    }
}
