/*
 * Applies one page of product-list results to a CategorySelector on the UI thread. It first drops
 * any result whose requestVersion no longer matches the selector's currentVersion, then hides the
 * loading indicators. A failed result shows a toast and sets the empty view. A successful one is
 * parsed record by record into VideoInfo objects and appended to the items list, which is cleared
 * first when reset is set. It then updates the selection map, hasMore and the next page number,
 * and notifies the adapter.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;

import app.mall.VideoInfo;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.util.ToastHelper;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class ProductListUpdater implements Runnable {
    public final int requestVersion;
    public final CategorySelector view;
    public final JsonResult result;
    public final app.base.BaseActivity context;
    public final boolean reset;
    public final int page;

    public ProductListUpdater(int requestVersion, CategorySelector view, JsonResult result, app.base.BaseActivity context, boolean reset, int page) {
        this.requestVersion = requestVersion;
        this.view = view;
        this.result = result;
        this.context = context;
        this.reset = reset;
        this.page = page;
    }

    @Override
    public final void run() {
        CategorySelector categorySelector = this.view;
        // When the versions differ, the result is dropped without clearing loading or the
        // indicators.
        if (this.requestVersion != categorySelector.currentVersion) {
            return;
        }
        // Loading is cleared before the success check, so both the failure and the success paths
        // end the loading state.
        categorySelector.loading = false;
        View loadingView = categorySelector.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        SwipeRefreshLayout swipeRefresh = categorySelector.refreshLayout;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        JsonResult jsonResult = this.result;
        ArrayList<VideoInfo> arrayList = categorySelector.items;
        if (!jsonResult.ok) {
            Context context = this.context;
            String errMsg = jsonResult.message;
            // A null error message falls back to the generic retry text.
            ToastHelper.showToast(context, errMsg == null ? context.getString(R.string.app_error_please_retry) : errMsg, 0);
            // The empty view shows only when the list has no items, so items already loaded stay
            // visible after a failed page.
            categorySelector.emptyView.setVisibility(!arrayList.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        // With reset the new page replaces the list; without it the records are appended after the
        // earlier pages.
        if (this.reset) {
            arrayList.clear();
        }
        for (int i = 0; i < jsonResult.items.length(); i++) {
            JSONObject json = jsonResult.items.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (json != null) {
                long id = MallApi.getLongField("id", json);
                String name = json.optString("name", "").trim();
                // firstNonBlank prefers coverUrl and falls back to coverImageUrl; the chosen value
                // is trimmed when the item is built.
                String cover = VideoInfo.firstNonBlank(json.optString("coverUrl", ""), json.optString("coverImageUrl", ""));
                String linkUrl = json.optString("linkUrl", "").trim();
                String platform = json.optString("platform", "").trim();
                String platformLabel = VideoInfo.firstNonBlank(json.optString("platformLabel", ""), json.optString("platformName", ""));
                Double price = null;
                // Price stays null when the field is missing or JSON null. A number is used as it
                // is, and a string is trimmed and parsed, so " 12.5 " gives 12.5. A string that
                // does not parse leaves it null.
                if (json.has("price") && !json.isNull("price")) {
                    Object priceObj = json.opt("price");
                    if (priceObj instanceof Number) {
                        price = ((Number) priceObj).doubleValue();
                    } else {
                        String priceText = json.optString("price", "").trim();
                        if (!priceText.isEmpty()) {
                            try {
                                price = Double.parseDouble(priceText);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
                boolean userBound = json.optBoolean("userBound", false);
                String source = json.optString("source", "").trim().toLowerCase(Locale.ROOT);
                String sourceLabel;
                // A "user" source or a true userBound flag falls back to the user label. The
                // empty-source and other-source branches both fall back to the built-in label, and
                // any non-empty sourceLabel from the server wins in every branch.
                if ("user".equals(source) || userBound) {
                    sourceLabel = json.optString("sourceLabel", "").trim();
                    if (sourceLabel.isEmpty()) {
                        sourceLabel = RaldevanApplication.getAppString(R.string.mall_product_source_user);
                    }
                } else if (source.isEmpty()) {
                    sourceLabel = json.optString("sourceLabel", "").trim();
                    if (sourceLabel.isEmpty()) {
                        sourceLabel = RaldevanApplication.getAppString(R.string.mall_product_source_builtin);
                    }
                } else {
                    sourceLabel = json.optString("sourceLabel", "").trim();
                    if (sourceLabel.isEmpty()) {
                        sourceLabel = RaldevanApplication.getAppString(R.string.mall_product_source_builtin);
                    }
                }

                long grain = 0L;
                if (json.has("authorRewardGrain") && !json.isNull("authorRewardGrain")) {
                    // Negative values are clamped to 0; -5 becomes 0.
                    grain = Math.max(0L, json.optLong("authorRewardGrain", 0L));
                }
                boolean selfLink = json.optBoolean("selfLink", false);
                // The description field is stored in memberExclusive, trimmed.
                String memberExclusive = json.optString("description", "").trim();
                // marketScope is stored untrimmed, unlike the other text fields.
                String marketScope = json.optString("marketScope", "");
                VideoInfo item = new VideoInfo(
                        id,
                        name,
                        cover.trim(),
                        linkUrl,
                        platform,
                        platformLabel,
                        price,
                        sourceLabel,
                        grain,
                        selfLink,
                        memberExclusive,
                        marketScope
                );
                arrayList.add(item);
                // A freshly parsed item whose id is already selected replaces the entry in
                // selectedItems, so the selection points at the current object.
                if (categorySelector.selectedIds.contains(Long.valueOf(id))) {
                    categorySelector.selectedItems.put(id, item);
                }
            }
        }
        // A negative sequence falls back to the list size, which makes hasMore false. With a
        // sequence of 45 and 40 items loaded, hasMore is true.
        long sequence = jsonResult.sequence;
        if (sequence < 0L) {
            sequence = arrayList.size();
        }
        categorySelector.hasMore = arrayList.size() < sequence;
        // The next page follows the page just loaded, not the selector's earlier value; loading
        // page 2 sets page to 3.
        categorySelector.page = this.page + 1;
        categorySelector.adapter.notifyDataSetChanged();
        AppUtils.updateEmptyState(categorySelector);
    }
}
