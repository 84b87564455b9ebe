/*
 * Shows the details of one ledger entry whose id arrives as the "ledgerId" long extra. A missing
 * or non-positive id closes the screen at once; otherwise a DeferredTask2 for that id is queued on
 * a single-thread executor that onDestroy shuts down. addRow builds the label and value rows of
 * the detail list.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.mall.DeferredTask2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WalletLedgerDetailActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    @Override
    public final void attachBaseContext(Context content) {
        super.attachBaseContext(d_2.E(content));
    }
    /**
     * Inflates one row into parent without attaching it first, then adds it. A null value shows as
     * empty text, and the divider's visibility is 8 (GONE) for the last row and 0 (VISIBLE)
     * otherwise.
     */
    public final void addRow(LinearLayout parent, int labelRes, String value, boolean last) {
        View row = LayoutInflater.from(this).inflate(2131493054, parent, false);
        ((TextView)row.findViewById(2131296729)).setText(labelRes);
        ((TextView)row.findViewById(2131296730)).setText(value == null?"":value);
        // The last row has no divider
        row.findViewById(2131296728).setVisibility(last?8:0);
        parent.addView(row);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492950);
        this.findViewById(2131297141).setOnClickListener(new ActionClickListener(29, this));
        // 0 is the default when the extra is absent, which the check below rejects.
        long ledgerId = this.getIntent().getLongExtra("ledgerId", 0L);
        if(ledgerId <= 0L) {
            this.finish();
        } else {
            this.executor.execute(new DeferredTask2(this, ledgerId, 9));
        }

    }
    /**
     * Field initializers run in the constructor, so the executor exists before onCreate uses it
     * even though it is declared after it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onDestroy() {
        this.executor.shutdownNow();
        super.onDestroy();
    }
}
