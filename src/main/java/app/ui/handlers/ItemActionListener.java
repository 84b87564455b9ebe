/*
 * Handles clicks on a VideoInfo row of a MultiTypeAdapter whose data is a CategorySelector. Mode 0
 * opens a bottom-sheet summary of the item with a primary action button. Every other mode toggles
 * the item's selection, capped at 10, and keeps selectedIds and selectedItems in step by feedId.
 * After each toggle it redraws the whole adapter and calls onSelectionChanged, if one is set.
 */
package app.ui.handlers;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.mall.ActionClickListener3;
import app.mall.VideoInfo;
import app.mall.MallApi;
import app.mall.TaskRunner;
import app.util.ToastHelper;
import app.util2.AppUtils;

import com.bumptech.glide.Glide;
import com.raldevan.app.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ItemActionListener implements View.OnClickListener {
    public final int mode;
    public final MultiTypeAdapter holder;

    public final VideoInfo item;

    public ItemActionListener(MultiTypeAdapter holder, VideoInfo item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            default: {
                // holder.data must be a CategorySelector; any other type makes this cast throw.
                CategorySelector viewModel = (CategorySelector) holder.data;
                long feedId = item.feedId;
                // Deselecting is checked before the cap, so an item can always be removed even
                // when 10 are selected. The id is removed from both collections, so they never
                // disagree.
                if (viewModel.selectedIds.contains(feedId)) {
                    viewModel.selectedIds.remove(Long.valueOf(feedId));
                    viewModel.selectedItems.remove(Long.valueOf(feedId));
                } else {
                    // At most 10 items can be selected
                    if (viewModel.selectedIds.size() >= 10) {
                        // At the cap, a new selection is refused. For example, with 10 selected,
                        // an 11th click shows the limit toast if an activity is present and then
                        // returns without redrawing or notifying.
                        if (viewModel.activity != null) {
                            Handler mainHandler = ToastHelper.mainHandler;
                            ToastHelper.showToast(viewModel.activity, viewModel.activity.getString(R.string.select_up_to_10), Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    viewModel.selectedIds.add(feedId);
                    viewModel.selectedItems.put(feedId, item);
                }
                // notifyDataSetChanged rebinds every row, so each selection marker matches the
                // updated set.
                holder.notifyDataSetChanged();
                TaskRunner submitTaskFn = viewModel.onSelectionChanged;
                if (submitTaskFn != null) {
                    submitTaskFn.run();
                }
                return;
            }
            case 0: {
                CategorySelector viewModel2 = (CategorySelector) holder.data;
                // The sheet needs an activity for its context and inflater, so with none the click
                // is ignored.
                if (viewModel2.activity == null) {
                    return;
                }
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(viewModel2.activity, R.style.BottomSheetDialogTheme);
                View bottomSheetContentView = viewModel2.activity.getLayoutInflater().inflate(R.layout.bottom_sheet_product_detail, null, false);
                bottomSheetDialog.setContentView(bottomSheetContentView);
                ImageView cover = bottomSheetContentView.findViewById(R.id.iv_cover);
                TextView title = bottomSheetContentView.findViewById(R.id.tv_title);
                TextView priceTag = bottomSheetContentView.findViewById(R.id.tv_price_tag);
                TextView meta = bottomSheetContentView.findViewById(R.id.tv_meta);
                TextView statusTag = bottomSheetContentView.findViewById(R.id.tv_status_tag);
                TextView primaryActionButton = bottomSheetContentView.findViewById(R.id.btn_primary_action);
                String displayTitle = item.title;
                // The title falls back to the author name when the item has no title.
                title.setText(TextUtils.isEmpty(displayTitle) ? item.authorName : displayTitle);
                // The price tag view actually shows the region label derived from item.scope, and
                // it is hidden when that label is empty.
                String summary = AppUtils.getRegionLabel(viewModel2.activity, item.scope);
                priceTag.setText(summary);
                priceTag.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
                // Collects the meta lines in a fixed order: price summary, author name, then sold
                // count. Empty entries are skipped, the rest are joined with newlines and capped
                // at six displayed lines, and the view is hidden when all of them are empty.
                ArrayList<String> meta2 = new ArrayList<>();
                String price = AppUtils.buildPriceSummary(viewModel2.activity, item);
                if (!TextUtils.isEmpty(price)) {
                    meta2.add(price);
                }
                if (!TextUtils.isEmpty(item.authorName)) {
                    meta2.add(item.authorName);
                }
                String sales = AppUtils.getSoldCountText(viewModel2.activity, item);
                if (!TextUtils.isEmpty(sales)) {
                    meta2.add(sales);
                }
                String bodyContent = TextUtils.join("\n", meta2);
                meta.setText(bodyContent);
                meta.setMaxLines(6);
                meta.setVisibility(TextUtils.isEmpty(bodyContent) ? View.GONE : View.VISIBLE);
                String region = item.region;
                // With no region, the status tag shows the exclusive-status string in a lighter
                // grey. Otherwise it shows the region text in a darker tone.
                if (TextUtils.isEmpty(region)) {
                    statusTag.setText(R.string.product_status_exclusive);
                    statusTag.setTextColor(0xFFB0A8A0);
                } else {
                    statusTag.setText(region);
                    statusTag.setTextColor(0xFF5C5650);
                }
                // The cover loads only when resolveMediaSource yields a source. The corner radius
                // is 6dp converted to pixels; for example, a density of 3.0 gives round(18.0) = 18
                // px. With no source, the image view keeps whatever its layout provides.
                Comparable thumb = MallApi.resolveMediaSource(item.coverUrl);
                if (thumb != null) {
                    int radius = Math.round(6f * cover.getResources().getDisplayMetrics().density);
                    Glide.with(cover).load(thumb)
                            .transform(new CenterCrop(), new RoundedCorners(radius)).into(cover);
                }
                // The action button is hidden when the author name is empty, but its listener is
                // attached either way.
                primaryActionButton.setVisibility(TextUtils.isEmpty(item.authorName) ? View.GONE : View.VISIBLE);
                primaryActionButton.setOnClickListener(new ActionClickListener3(viewModel2.activity, 25, item));
                bottomSheetDialog.show();
            }
        }
    }
}
