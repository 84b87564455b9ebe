package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.mall.ViewTextWatcher;
import app.runner.UiTaskRunnable;
import app.ui.handlers.DeviceOption;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.RegionsClickListener;

import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Picks the market regions of a product link. Rows are DeviceOption: label the region code (null
 * for a section header), value the Chinese name, detail the English name, enabled marks a header.
 * GLOBAL excludes every other region. The selection comes in and goes back as a JSON array text
 * under "selected_regions_json".
 */
public class EnterpriseProductLinkRegionsActivity extends BaseActivity {
    public static final int FLAG_NONE = 0;
    public static final int requestCode = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final LinkedHashSet<String> selectedRegions = new LinkedHashSet<>();
    /** Every row, headers included, as the server lists them. */
    public final ArrayList regions = new ArrayList();
    /** The rows the search leaves; a header stays while a row of its section does. */
    public final ArrayList filteredRegions = new ArrayList();
    public RecyclerView.Adapter regionsAdapter;
    public EditText searchInput;
    public TextView summaryView;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F7F5F2"));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText(R.string.ms_back);
        back.setOnClickListener(new RegionsClickListener(this, 0));
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(R.string.ms_regions_title);
        title.setTextSize(17f);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button done = new Button(this);
        done.setText(R.string.ms_regions_done);
        done.setOnClickListener(new RegionsClickListener(this, 1));
        bar.addView(done);
        root.addView(bar);
        searchInput = new EditText(this);
        searchInput.setHint(R.string.ms_regions_search_hint);
        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(new ViewTextWatcher(this, 2));
        root.addView(searchInput);
        summaryView = new TextView(this);
        summaryView.setPadding(24, 8, 24, 8);
        root.addView(summaryView);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        regionsAdapter = new MultiTypeAdapter(0, this);
        list.setAdapter(regionsAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String json = getIntent().getStringExtra("selected_regions_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String code = array.optString(i, "").trim().toUpperCase(Locale.ROOT);
                    if (!code.isEmpty()) {
                        selectedRegions.add(code);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Until the server's list arrives: worldwide and China.
        regions.add(new DeviceOption(null, getString(R.string.ent_product_link_popular_regions), "", true));
        regions.add(DeviceOption.of("GLOBAL", "全球", "Global"));
        regions.add(DeviceOption.of("CN", "中国", "China"));
        refreshList();
        executor.execute(new UiTaskRunnable(9, this));
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public final void refreshList() {
        filterRegions();
    }

    /** Applies the search text (code, Chinese or English name) to the rows. */
    public final void filterRegions() {
        String query = searchInput.getText() != null ? searchInput.getText().toString().trim().toLowerCase(Locale.ROOT) : "";
        filteredRegions.clear();
        DeviceOption header = null;
        for (Object row : regions) {
            DeviceOption option = (DeviceOption) row;
            if (option.enabled) {
                header = option;
            } else if (query.isEmpty() || matches(option.label, query) || matches(option.value, query) || matches(option.detail, query)) {
                if (header != null) {
                    filteredRegions.add(header);
                    header = null;
                }
                filteredRegions.add(option);
            }
        }
        regionsAdapter.notifyDataSetChanged();
        updateSummary();
    }

    public final void updateSummary() {
        summaryView.setText(getString(R.string.ms_product_link_regions, selectedRegions.isEmpty()
                ? getString(R.string.ms_product_link_regions_none) : EnterpriseProductLinkEditActivity.regionLabels(this, selectedRegions)));
    }

    private static boolean matches(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
