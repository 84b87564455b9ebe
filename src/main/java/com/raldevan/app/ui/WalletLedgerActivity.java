/*
 * Lists the signed-in user's wallet ledger entries page by page, filtered by direction (all, in or
 * out), by month and, for outgoing entries, by category. Every filter change goes through refresh,
 * which resets paging, empties items and sections, redraws and then calls loadPage. loadPage hands
 * a request for the current page and filters to the single-thread executor, guarded by the loading
 * flag. buildSections turns the loaded items into the sections the adapter draws: one untitled
 * section when a month is chosen, otherwise one titled section per creation month.
 */
package com.raldevan.app.ui;

import app.ui.MultiTaskRunnable;

import app.runner.UiTaskRunnable;

import app.ui.handlers.RecyclerScrollPager;
import app.ui.handlers.WalletLedgerClickListener;
import app.ui.handlers.WalletLedgerHolder;
import app.ui.handlers.WalletLedgerItemClickListener;
import app.ui.handlers.HighlightArrayAdapter;
import app.ui.handlers.ItemGroup;
import app.ui.handlers.MultiTypeAdapter;

import app.util.ToastHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.account.SessionStore;

import app.device.DrawableIds;

public class WalletLedgerActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * One worker thread, so the task queued in onCreate and each page request run one at a time in
     * the order they were submitted; shutdownNow in onDestroy stops it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Exactly one tab is highlighted when direction is null, "", "in" or "out"; any other value
     * highlights none. The selected tab gets the "on" background, white text and bold type, and
     * the others get no background, dark gray text and normal type. The category label is shown
     * only on the out tab, but its text is refreshed every time.
     */
    public final void updateTabs() {
        boolean showCategory = false;
        int allSelected = (this.direction == null || this.direction.isEmpty()) ? 1 : 0;
        int inSelected = "in".equals(this.direction) ? 1 : 0;
        int outSelected = "out".equals(this.direction) ? 1 : 0;
        int normalColor = Color.parseColor("#333333");
        this.allTab.setBackgroundResource(allSelected != 0 ? DrawableIds.bg_wallet_tab_on : 0);
        this.inTab.setBackgroundResource(inSelected != 0 ? DrawableIds.bg_wallet_tab_on : 0);
        this.outTab.setBackgroundResource(outSelected != 0 ? DrawableIds.bg_wallet_tab_on : 0);
        // -1 as an ARGB color int is opaque white.
        this.allTab.setTextColor(allSelected != 0 ? -1 : normalColor);
        this.inTab.setTextColor(inSelected != 0 ? -1 : normalColor);
        this.outTab.setTextColor(outSelected != 0 ? -1 : normalColor);
        // Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL.
        this.allTab.setTypeface(null, allSelected != 0 ? 1 : 0);
        this.inTab.setTypeface(null, inSelected != 0 ? 1 : 0);
        this.outTab.setTypeface(null, outSelected != 0 ? 1 : 0);
        TextView categoryView = this.categoryText;
        // The category filter only applies to outgoing entries
        if(outSelected!=0)
            showCategory = true;
        categoryView.setVisibility(showCategory ? View.VISIBLE : View.GONE);
        this.categoryText.setText(getCategoryLabel(this.remark));
    }
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(d_2.E(context));
    }
    /**
     * items holds every loaded entry across pages. sections is rebuilt from it and is the same
     * list the adapter shows, so it is always changed in place and never reassigned.
     */
    public final ArrayList<JSONObject> items = new ArrayList<>();
    public final ArrayList<ItemGroup> sections = new ArrayList<>();
    /**
     * "" means all directions; setDirection and the tabs use "in" and "out".
     */
    public String direction = "";
    /**
     * Either "" for all months or a "yyyy-MM" style value, which updateMonthText and buildSections
     * parse as two numbers around a dash.
     */
    public String month = "";
    /** The category filter: a bizType code or "remark:" and a remark text; "" for all. */
    public String remark = "";
    /**
     * 1-based page number; refresh sets it back to 1.
     */
    public int page = 1;
    /**
     * Total count of entries; 0 means not known yet, which loadPage's stop check treats as "keep
     * loading".
     */
    public long total = 0L;
    /**
     * Set by loadPage through compareAndSet. While it is true loadPage does nothing, so it has to
     * go back to false after each request for further pages to load.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public MultiTypeAdapter adapter;
    /** Shown while no entry is listed. */
    public View emptyView;
    public TextView summaryView;
    public TextView allTab;
    public TextView inTab;
    public TextView outTab;
    public TextView monthText;
    public TextView categoryText;
    /**
     * Without a stored user the screen shows a toast and finishes before any view is bound, so the
     * view fields stay null. Otherwise each control gets a WalletLedgerClickListener whose second
     * argument tells back, the three tabs, month and category apart. The labels are set before any
     * data arrives, and the list is wired before refresh so the first page has an adapter to fill.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(2131887583), 0);
            finish();
        } else {
            setContentView(2131492949);
            findViewById(2131298098).setOnClickListener(new WalletLedgerClickListener(this, 0));
            this.emptyView = findViewById(2131298099);
            this.summaryView = (TextView)findViewById(2131298100);
            this.allTab = (TextView)findViewById(2131298113);
            this.inTab = (TextView)findViewById(2131298114);
            this.outTab = (TextView)findViewById(2131298115);
            this.monthText = (TextView)findViewById(2131298103);
            this.categoryText = (TextView)findViewById(2131298116);
            this.allTab.setOnClickListener(new WalletLedgerClickListener(this, 1));
            this.inTab.setOnClickListener(new WalletLedgerClickListener(this, 2));
            this.outTab.setOnClickListener(new WalletLedgerClickListener(this, 3));
            this.monthText.setOnClickListener(new WalletLedgerClickListener(this, 4));
            this.categoryText.setOnClickListener(new WalletLedgerClickListener(this, 5));
            this.updateMonthText();
            this.updateTabs();
            RecyclerView recyclerView = (RecyclerView)findViewById(2131298101);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is given the sections list itself, which is why buildSections only
            // clears and refills it.
            this.adapter = new MultiTypeAdapter(6, this.sections);
            recyclerView.setAdapter(this.adapter);
            recyclerView.addOnScrollListener(new RecyclerScrollPager(4, this));
            // Queued before refresh's page request, so on the single worker thread it runs first.
            this.executor.execute(new UiTaskRunnable(27, this));
            this.refresh();
        }
    }

    @Override
    public final void onDestroy() {
        // Interrupts the running task and drops queued ones, so no page request starts after the
        // screen is gone.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Splits month on "-" and parses both parts as ints, so leading zeros drop: a part "03"
     * becomes 3 in the formatted text. An empty or null month, a count of parts other than two, or
     * a non-numeric part all end in the default label.
     */
    public final void updateMonthText() {
        if(this.month != null && !this.month.isEmpty()) {
            String[] parts = this.month.split("-");
            if(parts.length == 2) {
                try {
                    int year = Integer.parseInt(parts[0]);
                    int monthNumber = Integer.parseInt(parts[1]);
                    this.monthText.setText(this.getString(2131888207, new Object[]{Integer.valueOf(year), Integer.valueOf(monthNumber)}));
                    return;
                } catch (Exception e) {
                    ;
                }
            }

            // Reached for a non-empty month that didn't parse into two numbers.
            this.monthText.setText(2131888199);
        } else {
            this.monthText.setText(2131888199);
        }

    }

    /**
     * Turns a category filter value into display text; type must not be null. A "remark:" value is
     * matched exactly against five fixed remark texts, each mapped to a string resource, and any
     * other remark text is shown as it stands. Known bizType codes map to their own resources, an
     * unknown code comes back unchanged, and "" gives the "all" label.
     */
    public final String getCategoryLabel(String type) {
        String label = type;
        if(type.isEmpty()) {
            label = this.getString(2131888200);
        } else if(type.startsWith("remark:")) {
            // Drops the 7-character "remark:" prefix, so "remark:abc" gives "abc".
            String remark = type.substring(7);
            if("视频配音".equals(remark)) {
                label = this.getString(2131888187);
            } else if("克隆音色".equals(remark)) {
                label = this.getString(2131888189);
            } else if("文本转语音".equals(remark)) {
                label = this.getString(2131888185);
            } else if("录音识别".equals(remark)) {
                label = this.getString(2131888167);
            } else if("生成文案".equals(remark)) {
                label = this.getString(2131888172);
            } else {
                label = remark;
            }
        } else if("AUDIO_FEATURE".equals(type)) {
            label = this.getString(2131888168);
        } else if("PRODUCT_CLICK".equals(type)) {
            label = this.getString(2131888182);
        } else if("PRODUCT_CLICK_REWARD_PAY".equals(type)) {
            label = this.getString(2131888177);
        } else if("PRODUCT_CLICK_AUTHOR_REWARD".equals(type)) {
            label = this.getString(2131888179);
        } else if("ENTERPRISE_MEMBER".equals(type)) {
            label = this.getString(2131888173);
        } else if("CONSUME".equals(type)) {
            label = this.getString(2131888171);
        }

        return label;
    }

    /**
     * A second call while a request is pending returns at once.
     */
    public final void loadPage() {
        if(this.loading.compareAndSet(false, true)) {
            // Stop once every record of the total has been loaded
            if(this.page > 1 && this.items.size() >= this.total && this.total > 0L) {
                this.loading.set(false);
            } else {
                // The current page and filters are copied now, so the request keeps them even if a
                // filter changes before it runs.
                int currentPage = this.page;
                String currentDirection = this.direction;
                String currentMonth = this.month;
                // The category filter only goes out with the out direction; other directions send
                // "".
                String categoryFilter = "out".equals(currentDirection)?this.remark:"";
                // Only a bizType code becomes the type filter: "CONSUME" gives "CONSUME", while ""
                // and any "remark:" value give null and travel only as the category filter.
                String typeFilter = !categoryFilter.isEmpty() && !categoryFilter.startsWith("remark:") ? categoryFilter : null;

                this.executor.execute(new MultiTaskRunnable(this, currentPage, typeFilter, currentDirection, currentMonth, categoryFilter, 5));
            }
        }
    }

    /**
     * Opens a modal dropdown under anchor whose rows come from labels, with values as the parallel
     * array of codes and selected as the one to highlight. A tapped row goes to
     * WalletLedgerItemClickListener with the values and callback. The width is the anchor's width
     * but at least 160dp (for example 480 px at density 3.0), and the list sits 10dp below the
     * anchor.
     */
    public final void showDropdown(View anchor, String[] labels, String[] values, String selected, WalletLedgerHolder callback) {
        ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.bg_wallet_dropdown));
        popup.setWidth(Math.max(anchor.getWidth(), (int)(160.0F * this.getResources().getDisplayMetrics().density)));
        // -2 is WRAP_CONTENT, so the height follows the rows.
        popup.setHeight(-2);
        popup.setVerticalOffset((int)(10.0F * this.getResources().getDisplayMetrics().density));
        popup.setAdapter(new HighlightArrayAdapter(this, labels, values, selected));
        popup.setOnItemClickListener(new WalletLedgerItemClickListener(popup, values, callback));
        popup.show();
        // ListPopupWindow only has a list view while showing, so the divider and scrollbar are set
        // after show.
        if(popup.getListView() != null) {
            popup.getListView().setDivider(new ColorDrawable(Color.parseColor("#F5F5F5")));
            popup.getListView().setDividerHeight(1);
            popup.getListView().setVerticalScrollBarEnabled(true);
        }

    }

    /**
     * Reselecting the current direction returns early without reloading. Leaving the out direction
     * clears the category filter, so it doesn't come back the next time out is chosen.
     */
    public final void setDirection(String newDirection) {
        if(this.direction.equals(newDirection)) {
            return;
        }
        this.direction = newDirection;
        if(!"out".equals(newDirection)) {
            this.remark = "";
        }
        this.updateTabs();
        this.refresh();
    }

    /**
     * With no items the sections end up empty. With a month chosen, all items go, copied, into one
     * section with an empty title and a false flag, so later clears of items don't empty it.
     * Without a month, each record goes under its "yyyy-MM" creation prefix, in order of first
     * appearance since the map is a LinkedHashMap. Records whose createTime doesn't start with
     * four digits, a dash and two digits go under "unknown".
     */
    public final void buildSections() {
        this.sections.clear();
        if(!this.items.isEmpty()) {
            if(this.month != null && !this.month.isEmpty()) {
                this.month.isEmpty();
                ArrayList<JSONObject> all = new ArrayList<>(this.items);
                this.sections.add(new ItemGroup("", all, false));
            } else {
                // Group the records by the "yyyy-MM" prefix of their creation time
                LinkedHashMap<String, List<JSONObject>> groups = new LinkedHashMap<>();
                Iterator<JSONObject> recordIterator = this.items.iterator();

                while (recordIterator.hasNext()) {
                    JSONObject record = recordIterator.next();
                    String createTime = record.optString("createTime", "").trim();
                    String key;
                    if(createTime.length() >= 7 && createTime.substring(0, 7).matches("\\d{4}-\\d{2}")) {
                        key = createTime.substring(0, 7);
                    } else {
                        key = "unknown";
                    }

                    List<JSONObject> group = groups.get(key);
                    if(group == null) {
                        group = new ArrayList<>();
                        groups.put(key, group);
                    }

                    group.add(record);
                }

                Iterator<Map.Entry<String, List<JSONObject>>> entryIterator = groups.entrySet().iterator();

                String title;
                while(entryIterator.hasNext()) {
                    Map.Entry<String, List<JSONObject>> entry = entryIterator.next();
                    String key = entry.getKey();
                    // "unknown" has no dash, so it gets the default title.
                    String[] parts = key.split("-");
                    if(parts.length == 2) {
                        try {
                            int year = Integer.parseInt(parts[0]);
                            int monthNumber = Integer.parseInt(parts[1]);
                            title = this.getString(2131888207, Integer.valueOf(year), Integer.valueOf(monthNumber));
                        } catch (Exception e) {
                            title = this.getString(2131888199);
                        }
                    } else {
                        title = this.getString(2131888199);
                    }

                    List<JSONObject> group = entry.getValue();
                    // Each group is a new list from this call, so the section owns it.
                    this.sections.add(new ItemGroup(title, group, true));
                }
            }
        }
    }

    /**
     * page and total are reset before loadPage so its stop check can't fire. items are cleared and
     * sections rebuilt before notifyDataSetChanged, so old entries vanish at once instead of
     * staying until the new page arrives.
     */
    public final void refresh() {
        this.page = 1;
        this.total = 0L;
        this.items.clear();
        this.buildSections();
        this.adapter.notifyDataSetChanged();
        this.loadPage();
    }
}
