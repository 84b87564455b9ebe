/*
 * Shows a searchable list of country or region codes and lets the user pick one. onCreate wires
 * the views, puts the screen in a loading state and hands a RegionSelectRunnable to a single
 * background thread. updateRegionList then filters the regions list by the search text and sorts
 * the matches. It rebuilds every row view from scratch, with a divider after each. The code passed
 * in as "selected_code" is the one marked with a check, and each row's click goes to a
 * DispatchClickListener that holds that row's CountryCode.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;
import app.mall.EditorActionHandler;
import app.mall.ViewTextWatcher;

import app.image.CornerTransform;

import sorting.ArrayComparator;

import app.account.CountryCode;

import app.ui.handlers.BackPressCallback;
import app.ui.handlers.DispatchClickListener;
import app.ui.handlers.RegionSelectRunnable;

import app.util.AudioAppUtils;

import app.deeplink.DeepLinkUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.ViewCompat;

public class RegionSelectActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public LinearLayout listContainer;
    public View loadingView;
    public TextView emptyText;
    public View clearView;
    public AppCompatEditText searchInput;
    public String selectedCode;
    /**
     * Unfiltered source list read by updateRegionList; its entries are cast to CountryCode, and
     * filtering never removes anything from it.
     */
    public final ArrayList regions = new ArrayList();
    /**
     * One worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Finds a code's position in strArr after trimming it and upper-casing it with Locale.US, so "
     * mo" against {"CN","HK","MO","TW"} gives 2. A null or empty code, or one not in the array,
     * gives 1000. The match is exact, so strArr entries must already be upper case.
     */
    public static int indexOfRegion(String str, String[] strArr) {
        if (str != null && !str.isEmpty()) {
            String upperCase = str.trim().toUpperCase(Locale.US);
            for (int i = 0; i < strArr.length; i++) {
                if (strArr[i].equals(upperCase)) {
                    return i;
                }
            }
        }
        return 1000;
    }

    public final void updateRegionList() {
        // A null editor text counts as an empty query, which matches every region; Locale.ROOT
        // keeps the lower-casing independent of the device language.
        String lowerCase = (this.searchInput.getText() != null ? this.searchInput.getText().toString().trim() : "").toLowerCase(Locale.ROOT);
        ArrayList arrayList = new ArrayList();
        Iterator it = this.regions.iterator();
        // z is reset to true on every pass, so each region starts as a match and is dropped only
        // by the search test below. The loop is left only through the returns once the iterator is
        // used up.
        while (true) {
            boolean z = true;
            if (!it.hasNext()) {
                String[] strArr = {"CN", "HK", "MO", "TW"};
                // Sorting runs after filtering, on the matches only, using the four listed codes.
                arrayList.sort(new ArrayComparator(1, strArr));
                // Old rows are removed first; without this, each call would append a second copy
                // of the list under the first.
                this.listContainer.removeAllViews();
                LayoutInflater from = LayoutInflater.from(this);
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    CountryCode countryCode = (CountryCode) it2.next();
                    View itemView = from.inflate(R.layout.layout_region_item, this.listContainer, false);
                    TextView textView = (TextView) itemView.findViewById(R.id.tv_region_item_name);
                    ((TextView) itemView.findViewById(R.id.tv_region_item_code)).setText(countryCode.code);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_region_item_selected);
                    textView.setText(countryCode.localizedName(this));
                    // 0 is VISIBLE and 8 is GONE; the comparison ignores case, and a null
                    // selectedCode marks no row.
                    imageView.setVisibility(countryCode.code.equalsIgnoreCase(this.selectedCode) ? 0 : 8);
                    itemView.setOnClickListener(new DispatchClickListener(this, 0, countryCode));
                    this.listContainer.addView(itemView);
                    View view = new View(this);
                    // A full-width divider one pixel tall is added after every row, including the
                    // last one.
                    view.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                    view.setBackgroundColor(Color.parseColor("#1A000000"));
                    this.listContainer.addView(view);
                }
                LinearLayout linearLayout = this.listContainer;
                if (arrayList.isEmpty()) {
                    z = false;
                }
                linearLayout.setVisibility(z ? 0 : 8);
                // If regions are loaded but none match, the empty message is shown. If there are
                // no regions at all, the empty view is left as it was; otherwise it is hidden.
                if (!this.regions.isEmpty() && arrayList.isEmpty()) {
                    this.emptyText.setVisibility(0);
                    this.emptyText.setText(R.string.region_select_empty);
                    return;
                } else if (this.regions.isEmpty()) {
                    return;
                } else {
                    this.emptyText.setVisibility(8);
                    return;
                }
            }
            CountryCode countryCode2 = (CountryCode) it.next();
            // The query must appear as a substring of the code, Chinese name and English name
            // joined by spaces, so a query containing a space can match across two of the joined
            // fields.
            if (!lowerCase.isEmpty() && !((countryCode2.code + " " + countryCode2.nameZh + " " + countryCode2.nameEn).toLowerCase(Locale.ROOT).contains(lowerCase))) {
                z = false;
            }
            if (z) {
                arrayList.add(countryCode2);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        AudioAppUtils.applyStatusBarColor(getWindow(), 0);
        setContentView(R.layout.layout_region_select);
        this.selectedCode = getIntent().getStringExtra("selected_code");
        View findViewById = findViewById(R.id.crp_activity_region_select_root);
        this.listContainer = (LinearLayout) findViewById(R.id.ll_region_list);
        this.loadingView = findViewById(R.id.pb_region_loading);
        this.emptyText = (TextView) findViewById(R.id.tv_region_empty);
        this.clearView = findViewById(R.id.v_region_search_clear);
        this.searchInput = (AppCompatEditText) findViewById(R.id.et_region_search);
        ImageButton imageButton = (ImageButton) findViewById(R.id.ib_region_search_clear);
        CornerTransform cornerTransform = new CornerTransform(24);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById, cornerTransform);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layout_region_top_bar), new CornerTransform(25));
        imageButton.setColorFilter(getColor(R.color.white60), PorterDuff.Mode.SRC_IN);
        imageButton.setOnClickListener(new ActionClickListener(28, this));
        this.searchInput.addTextChangedListener(new ViewTextWatcher(this, 5));
        this.searchInput.setOnEditorActionListener(new EditorActionHandler(4, this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(25, this));
        // From here only the loading view shows, while the list and the empty text stay gone.
        this.loadingView.setVisibility(0);
        this.emptyText.setVisibility(8);
        this.listContainer.setVisibility(8);
        // The region load runs off the main thread, and the single-thread executor is shut down in
        // onDestroy.
        this.executor.execute(new RegionSelectRunnable(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets a load that is already running finish.
        this.executor.shutdown();
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
}
