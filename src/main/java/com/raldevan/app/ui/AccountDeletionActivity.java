/*
 * Shows the first step of account deletion. It finishes at once when SessionStore holds no user
 * data; otherwise it wires the back button and keeps the continue button disabled while
 * CheckedChangeListener ties its enabled state to the agreement checkbox. The continue handler
 * also receives the checkbox, so it can read the box's state when tapped.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.mall.ActionClickListener3;
import app.ui.handlers.CheckedChangeListener;
import app.account.SessionStore;

import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import androidx.appcompat.app.AppCompatActivity;


/**
 * 注销账号页：标题栏返回、勾选确认后才可点击继续。
 */
public class AccountDeletionActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a logged-out user never sees the layout.
        if (!SessionStore.getInstance(this).hasUserJson()) {
            finish();
            return;
        }
        setContentView(2131492893);

        ImageButton btnBack = findViewById(2131296315);
        btnBack.setOnClickListener(new ActionClickListener(14, this));

        MaterialCheckBox cbAgree = findViewById(2131296314);
        MaterialButton btnConfirm = findViewById(2131296316);
        // The button starts disabled so it cannot be pressed before the checkbox listener has a
        // chance to enable it.
        btnConfirm.setEnabled(false);
        cbAgree.setOnCheckedChangeListener(new CheckedChangeListener(btnConfirm, 0));

        btnConfirm.setOnClickListener(new ActionClickListener3(this, 8, cbAgree));
    }

}
