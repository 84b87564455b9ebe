/*
 * Opens the wallet screen through WalletActivity.launch and finishes itself straight away, showing
 * no layout of its own.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

public class WalletRechargeActivity extends BaseActivity {
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalletActivity.launch(this);
        this.finish();
    }
}
