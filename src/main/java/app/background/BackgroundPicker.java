/*
 * Builds a settings panel that lets the user pick a background image from a JSON list and shows
 * the current choice. The constructor parses `rawData` into `BackgroundItem`s and restores the
 * stored choice through `AppPrefs` under `prefKey`. It then lays the thumbnails out in a
 * three-column grid inside a `ScrollView` and paints the selection with `refreshSelection`. Each
 * cell keeps its state in a tag array that `refreshSelection` reads back. Failed network loads
 * reach `showFallbackLabel` through `ImageLoadListener`, and detaching from the window clears
 * pending Glide loads.
 */
package app.background;

import app.ui.handlers.DispatchClickListener;

import app.ui.handlers.ImageLoader;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.device.DeviceHelper;
import app.device.DrawableIds;

import com.raldevan.app.ui.setting.SettingActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.image.CornerTransform;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundPicker extends LinearLayout {
    /**
     * Holds `BackgroundItem`s in JSON order. Each item keeps its array position as `index`, so
     * indices can have gaps: an array whose entry 1 has no source yields items with indices 0 and
     * 2.
     */
    public final ArrayList items = new ArrayList();
    public final String prefKey;
    /**
     * Holds an item `index`, not a list position. It stays null only when no items were parsed,
     * and `refreshSelection` reads null as -1, which matches no cell.
     */
    public Integer selectedIndex;
    /**
     * Stays null when there are no items, so `refreshSelection` returns at once in that case.
     */
    public LinearLayout rowContainer;

    public BackgroundPicker(SettingActivity context, String rawData, String payload) {
        super(context);
        // A null payload becomes the empty key, which is what `findImageIndex` receives.
        this.prefKey = payload != null ? payload : "";
        setOrientation(1);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        items.clear();
        if (rawData != null && !rawData.isEmpty()) {
            try {
                Locale locale = com.bumptech.glide.c_2.primaryLocale(getResources().getConfiguration());
                // The language is reduced to one of three name keys: "zh" gives zh, "ru" gives ru,
                // any other language such as "de" gives en, and a null locale gives en.
                String lang = locale != null ? locale.getLanguage() : "en";
                String localeCode = lang.startsWith("zh") ? "zh" : (lang.startsWith("ru") ? "ru" : "en");
                JSONObject root = new JSONObject(rawData);
                JSONObject packages = root.optJSONObject("packages");
                if (packages != null) {
                    // `control_page` is a JSON string nested inside `packages`, so it is parsed a
                    // second time. A malformed value throws into the outer catch, leaving no
                    // items, and the empty message is shown.
                    String controlPage = packages.optString("control_page", "");
                    if (!controlPage.isEmpty()) {
                        JSONObject cpRoot = new JSONObject(controlPage);
                        JSONObject metadata = cpRoot.optJSONObject("metadata");
                        if (metadata != null) {
                            JSONArray bgImages = metadata.optJSONArray("controlBackgroundImages");
                            if (bgImages != null && bgImages.length() != 0) {
                                // `idx` is the array position and becomes the item's index even
                                // when earlier entries were skipped.
                                for (int idx = 0; idx < bgImages.length(); idx++) {
                                    JSONObject bgObj = bgImages.optJSONObject(idx);
                                    if (bgObj == null) continue;
                                    String source = bgObj.optString("source", null);
                                    // Entries without a non-blank source are dropped and get no
                                    // cell.
                                    if (source == null || source.trim().isEmpty()) continue;
                                    String displayName = "";
                                    try {
                                        // The name is looked up by the locale key, then "en", then
                                        // "zh". With localeCode "ru" and names {"zh":"X"}, the
                                        // first two lookups give "" and the label becomes "X". Any
                                        // failure here leaves the name "".
                                        JSONObject names = bgObj.optJSONObject("names");
                                        if (names != null) {
                                            displayName = names.optString(localeCode, "");
                                            if (displayName == null || displayName.isEmpty()) {
                                                displayName = names.optString("en", "");
                                            }
                                            if ((displayName == null || displayName.isEmpty()) && (displayName = names.optString("zh", "")) == null) {
                                                displayName = "";
                                            }
                                        }
                                    } catch (Exception ignored) {}
                                    items.add(new BackgroundItem(idx, source, displayName));
                                }
                                if (!items.isEmpty()) {
                                    // Restores the stored choice under `prefKey`. This runs only
                                    // once items exist, so `selectedIndex` is set exactly when the
                                    // grid is built.
                                    selectedIndex = AppPrefs.getInstance(getContext()).findImageIndex(prefKey);
                                    // A missing stored value, or one that matches no item's
                                    // index, selects the first item's index.
                                    if (selectedIndex == null || selectedIndex.intValue() < 0 || !hasItemIndex(selectedIndex.intValue())) {
                                        selectedIndex = ((BackgroundItem) items.get(0)).index;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        // `dp1` is the pixel size of 1dp, and each size below multiplies it. At density 3, `hPad`
        // is 72px and `vPad` is 36px, giving a bottom padding half the other sides.
        float dp1 = TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
        int hPad = (int) (dp1 * 24.0f);
        int vPad = (int) (dp1 * 12.0f);
        setPadding(hPad, hPad, hPad, vPad);
        int headerTextSize = 15;
        TextView header = new TextView(getContext());
        header.setText(getResources().getString(2131887877));
        header.setTextColor(-1);
        header.setTextSize(2, headerTextSize);
        addView(header, new LinearLayout.LayoutParams(-2, -2));
        ArrayList itemList = this.items;
        // With no items, a message takes the grid's place and `rowContainer` stays null.
        if (itemList.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(getResources().getString(2131887874));
            empty.setTextColor(-855638017);
            empty.setTextSize(2, 14.0f);
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(-2, -2);
            emptyParams.topMargin = (int) (dp1 * 16.0f);
            empty.setLayoutParams(emptyParams);
            addView(empty);
        } else {
            ScrollView scroll = new ScrollView(getContext());
            scroll.setVerticalScrollBarEnabled(false);
            // `fillViewport` stretches the row container to the scroll height. Clipping is turned
            // off here and in every view down to the cells, so labels hanging below a cell and the
            // corner marks still draw outside their parents' bounds.
            scroll.setFillViewport(true);
            scroll.setClipToPadding(false);
            scroll.setClipChildren(false);
            // A height of 0 with weight 1 gives the scroll view all of the picker's height left
            // below the header.
            LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
            scrollLp.topMargin = (int) (dp1 * 8.0f);
            scrollLp.rightMargin = 0;
            addView(scroll, scrollLp);
            this.rowContainer = new LinearLayout(getContext());
            this.rowContainer.setOrientation(1);
            this.rowContainer.setClipToPadding(false);
            this.rowContainer.setClipChildren(false);
            this.rowContainer.setPadding(0, (int) (4.0f * dp1), 0, (int) (dp1 * 22.0f));
            scroll.addView(this.rowContainer, new FrameLayout.LayoutParams(-1, -2));
            float dp = TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
            this.rowContainer.removeAllViews();
            int rowHeight = (int) (92.0f * dp);
            int rowGap = (int) (38.0f * dp);
            int colGap = (int) (24.0f * dp);
            // Items go three to a row. With 7 items, rows start at 0, 3 and 6, and the last row
            // has one real cell and two placeholders.
            for (int startIndex = 0; startIndex < itemList.size(); startIndex += 3) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(0);
                row.setClipToPadding(false);
                row.setClipChildren(false);
                int rowPad = (int) (2.0f * dp);
                row.setPadding(rowPad, 0, rowPad, 0);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, rowHeight);
                // The 38dp gap goes only between rows and leaves room for each cell's label, which
                // hangs 21dp below it.
                if (startIndex > 0) {
                    rowLp.topMargin = rowGap;
                }
                rowContainer.addView(row, rowLp);
                for (int col = 0; col < 3; col++) {
                    int itemIdx = startIndex + col;
                    FrameLayout cell;
                    if (itemIdx < itemList.size()) {
                        BackgroundItem item = (BackgroundItem) itemList.get(itemIdx);
                        float scale = TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
                        cell = new FrameLayout(getContext());
                        cell.setClipToPadding(false);
                        cell.setClipChildren(false);
                        // `outer` holds the thumbnail on a rounded background and clips to its
                        // outline. `checkOverlay` sits above it and carries the corner brackets.
                        FrameLayout outer = new FrameLayout(getContext());
                        GradientDrawable cellBg = app.util.InlineHelpers.filledDrawable(872415231);
                        float cornerRadius = 2.0f * scale;
                        cellBg.setCornerRadius(cornerRadius);
                        outer.setBackground(cellBg);
                        outer.setClipToOutline(true);
                        int cellPad = (int) (8.0f * scale);
                        outer.setPadding(cellPad, cellPad, cellPad, cellPad);
                        cell.addView(outer, new FrameLayout.LayoutParams(-1, -1));
                        FrameLayout checkOverlay = new FrameLayout(getContext());
                        checkOverlay.setClipChildren(false);
                        checkOverlay.setClipToPadding(false);
                        cell.addView(checkOverlay, new FrameLayout.LayoutParams(-1, -1));
                        int markLen = (int) (16.0f * scale);
                        // The four calls draw one L bracket at each corner. The bar thickness is
                        // `cornerRadius` truncated to an int, which is 2dp.
                        addCornerMarks(checkOverlay, 8388659, markLen, (int) cornerRadius);
                        addCornerMarks(checkOverlay, 8388661, markLen, (int) cornerRadius);
                        addCornerMarks(checkOverlay, 8388691, markLen, (int) cornerRadius);
                        addCornerMarks(checkOverlay, 8388693, markLen, (int) cornerRadius);
                        // The brackets stay gone until `refreshSelection` shows them for the
                        // selected item.
                        checkOverlay.setVisibility(8);
                        ImageView thumb = new ImageView(getContext());
                        String previewSource = item.source.trim();
                        FrameLayout.LayoutParams thumbLp = null;
                        // Sources starting with these URI schemes (checked case-insensitively)
                        // load asynchronously. Any other source is treated as a drawable name.
                        boolean isNetworkSource = previewSource != null && (previewSource.toLowerCase().startsWith("http://") || previewSource.toLowerCase().startsWith("https://") || previewSource.toLowerCase().startsWith("file://") || previewSource.toLowerCase().startsWith("content://"));
                        if (isNetworkSource) {
                            outer.setPadding(0, 0, 0, 0);
                            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumb.setBackgroundColor(0);
                            // The listener uses kind 0 and carries this item, so a failed load
                            // hides the thumbnail and adds "bg <index>" to `outer`.
                            ImageLoadListener listener = new ImageLoadListener(this, thumb, outer, item, 0);
                            // `ImageLoader` is used when it accepts the source and rounds corners
                            // with `CornerTransform(28)`. Otherwise a plain Glide center-crop
                            // request runs with the same listener.
                            if (ImageLoader.canHandle(previewSource)) {
                                ImageLoader.load(getContext(), thumb, previewSource, new CornerTransform(28), listener);
                            } else {
                                RequestBuilder req = (RequestBuilder) (Glide.with(getContext()).load(previewSource).centerCrop());
                                req.listener(listener).into(thumb);
                            }
                            thumbLp = new FrameLayout.LayoutParams(-1, -1);
                        } else {
                            outer.setPadding(0, 0, 0, 0);
                            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            int resId = 0;
                            if (previewSource != null && !previewSource.trim().isEmpty()) {
                                String resName = previewSource.trim();
                                // Built-in background keys map to bundled drawable names
                                String mappedName = switch (resName) {
                                    case "endlessBG" -> "c_bg_endless";
                                    case "desertBG" -> "c_bg_desert";
                                    case "timeTunnelBG" -> "c_bg_time_tunnel";
                                    case "extremeBG" -> "c_bg_extreme";
                                    case "trackBG" -> "c_bg_track";
                                    default -> resName;
                                };
                                // The id is looked up in order: a `DrawableIds` field named
                                // `mappedName`, then the resource identifier of that name, then
                                // both again with the trimmed raw source. The first non-zero id
                                // wins. For "desertBG" the lookups try "c_bg_desert" first and
                                // "desertBG" last. A missing field is caught and leaves `resId` at
                                // 0.
                                String pkgName = getContext().getPackageName();
                                try {
                                    java.lang.reflect.Field field = DrawableIds.class.getField(mappedName);
                                    resId = field.getInt(null);
                                } catch (Throwable ignored) {}
                                if (resId == 0) {
                                    resId = getResources().getIdentifier(mappedName, "drawable", pkgName);
                                }
                                if (resId == 0) {
                                    try {
                                        java.lang.reflect.Field field = DrawableIds.class.getField(previewSource.trim());
                                        resId = field.getInt(null);
                                    } catch (Throwable ignored) {}
                                }
                                if (resId == 0) {
                                    resId = getResources().getIdentifier(previewSource.trim(), "drawable", pkgName);
                                }
                            }
                            if (resId != 0) {
                                thumb.setImageResource(resId);
                            } else {
                                // When no drawable is found, the thumbnail gets a tinted
                                // background and a posted fallback label. `showFallbackLabel` adds
                                // the label only if `outer` is attached when the runnable runs.
                                thumb.setBackgroundColor(587202559);
                                outer.post(() -> showFallbackLabel(outer, item.index));
                            }
                            thumbLp = new FrameLayout.LayoutParams(-1, -1);
                        }
                        outer.addView(thumb, thumbLp);
                        LinearLayout labelRow = new LinearLayout(getContext());
                        labelRow.setOrientation(0);
                        labelRow.setGravity(17);
                        // The label row is centered at the bottom, and its negative margin pushes
                        // it 21dp below the cell into the row gap.
                        FrameLayout.LayoutParams labelRowLp = new FrameLayout.LayoutParams(-2, -2, 81);
                        labelRowLp.bottomMargin = (int) (-21.0f * scale);
                        cell.addView(labelRow, labelRowLp);
                        ImageView check = new ImageView(getContext());
                        check.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Every cell starts with the unchecked icon, and `refreshSelection` swaps
                        // it for the selected one.
                        check.setImageResource(DrawableIds.un_check);
                        int checkSize = (int) (12.0f * scale);
                        LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(checkSize, checkSize);
                        checkLp.rightMargin = (int) (6.0f * scale);
                        labelRow.addView(check, checkLp);
                        TextView label = new TextView(getContext());
                        label.setText(item.name);
                        label.setTextColor(-1);
                        label.setTextSize(2, 11.0f);
                        labelRow.addView(label, new LinearLayout.LayoutParams(-2, -2));
                        // `refreshSelection` reads this array by position: item, background
                        // drawable, corner overlay, check icon. A change to the order here must be
                        // matched there.
                        cell.setTag(new Object[]{item, cellBg, checkOverlay, check});
                        // Clicks are handed off with this picker and the item. The cell visuals
                        // change only when `refreshSelection` runs.
                        cell.setOnClickListener(new DispatchClickListener(this, 7, item));
                    } else {
                        // The placeholder keeps three equal columns in a short last row. It is
                        // INVISIBLE rather than GONE so it still takes space, and it has no tag,
                        // so `refreshSelection` skips it.
                        cell = new FrameLayout(getContext());
                        cell.setVisibility(4);
                    }
                    // Width 0 with weight 1 splits the row width equally among the three columns
                    // after margins.
                    LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, -1, 1.0f);
                    if (col == 0) {
                        // The first column's negative margin cancels the row's left padding.
                        cellLp.leftMargin = -rowPad;
                    } else {
                        cellLp.leftMargin = 0;
                    }
                    // Only the first two columns get a right gap, so the last column ends flush
                    // with the row.
                    cellLp.rightMargin = col < 2 ? colGap : 0;
                    row.addView(cell, cellLp);
                }
            }
            // Paints the initial selection once all cells and their tags exist.
            refreshSelection();
        }
    }

    // Clears pending image loads for every ImageView in the tree
    public static void recycleImages(View view) {
        // The ImageView and ViewGroup checks are independent, so one recursive pass clears leaves
        // and walks containers. An ImageView without a context skips the clear.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            Context ctx = iv.getContext();
            if (ctx != null) {
                RequestManager glide = Glide.with(ctx.getApplicationContext());
                glide.clear(iv);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                recycleImages(vg.getChildAt(i));
            }
        }
    }

    // Draws an L-shaped corner bracket from two bars at the given gravity
    public final void addCornerMarks(FrameLayout container, int gravity, int longSide, int shortSide) {
        // `h1` is a horizontal bar `longSide` wide and `shortSide` tall, and `h2` swaps the two
        // sizes. Both use the same gravity, so they meet at one corner and form an L.
        View h1 = new View(getContext());
        h1.setBackgroundColor(-1);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(longSide, shortSide, gravity);
        // Each mask test picks out the top, bottom, start or end part of the gravity. The margins
        // on those sides are held at 0 so the bars sit flush against the container's edges.
        int top = gravity & 0x30;
        if (top == 48) lp1.topMargin = 0;
        int bottom = gravity & 0x50;
        if (bottom == 0x50) lp1.bottomMargin = 0;
        int start = gravity & 0x800003;
        if (start == 8388611) lp1.leftMargin = 0;
        int end = gravity & 0x800005;
        if (end == 8388613) lp1.rightMargin = 0;
        container.addView(h1, lp1);
        View h2 = new View(getContext());
        h2.setBackgroundColor(-1);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(shortSide, longSide, gravity);
        if (top == 48) lp2.topMargin = 0;
        if (bottom == 0x50) lp2.bottomMargin = 0;
        if (start == 8388611) lp2.leftMargin = 0;
        if (end == 8388613) lp2.rightMargin = 0;
        container.addView(h2, lp2);
    }

    /**
     * Walks rows, then cells, matching each tagged cell's item index against `selectedIndex`. It
     * must be called again after `selectedIndex` changes. With `selectedIndex` 2, only the cell
     * whose item has index 2 shows its brackets and the checked icon.
     */
    public final void refreshSelection() {
        if (rowContainer == null) return;
        int selected = selectedIndex != null ? selectedIndex.intValue() : -1;
        for (int r = 0; r < rowContainer.getChildCount(); r++) {
            View rowView = rowContainer.getChildAt(r);
            // Children that are not rows are skipped, as are untagged placeholder cells.
            if (!(rowView instanceof LinearLayout)) continue;
            LinearLayout row = (LinearLayout) rowView;
            for (int c = 0; c < row.getChildCount(); c++) {
                View cellView = row.getChildAt(c);
                Object tag = cellView.getTag();
                if (tag instanceof Object[]) {
                    Object[] arr = (Object[]) tag;
                    BackgroundItem item = (BackgroundItem) arr[0];
                    GradientDrawable bg = (GradientDrawable) arr[1];
                    View check = (View) arr[2];
                    ImageView checkIcon = (ImageView) arr[3];
                    boolean selectedFlag = item != null && item.index == selected;
                    // Every tagged cell has its stroke cleared on each pass, so no cell keeps a
                    // border.
                    bg.setStroke(0, 0);
                    if (check != null) {
                        check.setVisibility(selectedFlag ? 0 : 8);
                    }
                    if (checkIcon != null) {
                        int iconRes = selectedFlag ? DrawableIds.check : DrawableIds.un_check;
                        checkIcon.setImageResource(iconRes);
                    }
                }
            }
        }
    }

    /**
     * Matches against item indices, not list positions. With indices 0 and 2, a stored 1 fails,
     * and the constructor falls back to the first item's index.
     */
    private boolean hasItemIndex(int index) {
        for (Object o : items) {
            if (((BackgroundItem) o).index == index) return true;
        }
        return false;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Pending loads are cleared before the base class detaches, while the image views are
        // still in the tree.
        recycleImages(this);
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing once `outer` is detached. An existing TextView tagged "fallback" makes repeat
     * calls do nothing, so each frame gets at most one label, such as "bg 4" for index 4.
     */
    public final void showFallbackLabel(FrameLayout outer, int index) {
        if (!outer.isAttachedToWindow()) return;
        for (int i = 0; i < outer.getChildCount(); i++) {
            View child = outer.getChildAt(i);
            if (child instanceof TextView) {
                Object tag = child.getTag();
                if ("fallback".equals(tag)) return;
            }
        }
        TextView fallback = new TextView(getContext());
        fallback.setTag("fallback");
        fallback.setTextColor(-855638017);
        fallback.setTextSize(2, 12.0f);
        fallback.setText("bg " + index);
        fallback.setGravity(17);
        outer.addView(fallback, new FrameLayout.LayoutParams(-1, -1));
    }
}
