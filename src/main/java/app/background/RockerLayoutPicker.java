/*
 * Builds a scrollable two-column picker of rocker layouts from a JSON packages string, decides
 * which layout starts selected, and marks that choice on screen. The constructor parses the nested
 * control page metadata into layoutList. It asks pickDefaultLayoutId for a device-specific
 * default, then falls back to the cached id from AppPrefs or the first entry, and builds one card
 * per entry through createItem. Each card keeps its label, background and selection views in its
 * tag. updateSelection reads those back to show the corner brackets and check mark on the card
 * whose id equals selectedLayoutId. When the view is detached, releaseImages clears Glide requests
 * on every ImageView in the tree.
 */
package app.background;

import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.image.CornerTransform;
import app.prefs.AppPrefs;
import app.ui.handlers.DispatchClickListener;
import app.ui.handlers.ImageLoader;
import ui.rockerbar.RockerBarModel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldevan.app.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 摇杆布局选择器
 * - 图标使用 DrawableIds 常量
 */
public final class RockerLayoutPicker extends LinearLayout {
    /**
     * Built-in icons indexed by layout id, so only ids 0, 1 and 2 have a default icon; createItem
     * uses an entry here only when the label names no image it can find.
     */
    public static final int[] layoutIcons = new int[]{
            DrawableIds.r_layout1,
            DrawableIds.r_layout2,
            DrawableIds.r_layout3
    };

    /**
     * Layouts in first-seen id order, one entry per id; filled once in the constructor and then
     * read when building cards and resolving the selection.
     */
    public final ArrayList<IndexedLabel> layoutList = new ArrayList<>();
    /**
     * Id of the selected layout, or null when the JSON gave no layouts or parsing stopped before a
     * choice was made; updateSelection compares it with each card's index.
     */
    public Integer selectedLayoutId = null;
    /**
     * Never null: a null argument is stored as an empty string, and the value is used as the
     * AppPrefs key for the cached layout id.
     */
    public final String deviceKey;
    /**
     * Model string that pickDefaultLayoutId trims and matches against each group's device_pattern;
     * also never null.
     */
    public final String deviceModel;
    /**
     * Column of card rows inside the scroll view; it stays null when there are no layouts, which
     * is why updateSelection checks it first.
     */
    public LinearLayout options;

    public RockerLayoutPicker(SettingActivity activity, String packagesJson, String deviceKey, String deviceModel)  {
        super(activity);
        this.deviceKey = deviceKey != null ? deviceKey : "";
        this.deviceModel = deviceModel != null ? deviceModel : "";
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Expected shape: a top-level object whose packages object holds control_page as a JSON
        // string that is parsed a second time; its metadata holds rockerLayouts, an array of
        // groups, each with a device_pattern and a layouts array.
        layoutList.clear();
        try {
            if (packagesJson != null && !packagesJson.isEmpty()) {
                JSONObject packages = new JSONObject(packagesJson);
                JSONObject controlPage = packages.optJSONObject("packages");
                if (controlPage != null) {
                    String controlPageJson = controlPage.optString("control_page", "");
                    if (!controlPageJson.isEmpty()) {
                        JSONObject controlPageObj = new JSONObject(controlPageJson);
                        JSONObject metadata = controlPageObj.optJSONObject("metadata");
                        if (metadata != null) {
                            JSONArray rockerLayouts = metadata.optJSONArray("rockerLayouts");
                            if (rockerLayouts != null && rockerLayouts.length() != 0) {
                                // 提取所有布局：同一 id 以通用项 .* 为准
                                LinkedHashMap<Integer, IndexedLabel> uniqueLayouts = new LinkedHashMap<>();
                                // Keyed by id so each id appears once; the map keeps the order in
                                // which ids were first put, and a later put for an existing key
                                // replaces the value without moving it.
                                for (int i = 0; i < rockerLayouts.length(); i++) {
                                    JSONObject rl = rockerLayouts.optJSONObject(i);
                                    if (rl == null) {
                                        continue;
                                    }
                                    
                                    // A missing, blank or whitespace-only device_pattern counts as
                                    // the catch-all .* pattern, the same rule pickDefaultLayoutId
                                    // applies.
                                    String devicePattern = rl.optString("device_pattern", ".*");
                                    if (devicePattern == null || devicePattern.trim().isEmpty()) {
                                        devicePattern = ".*";
                                    }
                                    
                                    // 是否为通用匹配 .*
                                    boolean isGeneralPattern = ".*".equals(devicePattern.trim());

                                    JSONArray layouts = rl.optJSONArray("layouts");
                                    if (layouts == null) {
                                        continue;
                                    }
                                    
                                    for (int j = 0; j < layouts.length(); j++) {
                                        JSONObject layout = layouts.optJSONObject(j);
                                        if (layout == null) {
                                            continue;
                                        }
                                        
                                        // A layout without an id takes its position within its
                                        // group, so the second entry of a group with no ids gets
                                        // id 1.
                                        int layoutId = layout.optInt("id", j);
                                        JSONObject layoutConfig = layout.optJSONObject("layout");
                                        // Entries without a layout config object are dropped and
                                        // never become cards.
                                        if (layoutConfig == null) {
                                            continue;
                                        }
                                        
                                        // isNull is true for both a missing key and a JSON null,
                                        // and a literal "null" string is also turned into null, so
                                        // createItem then falls back to the built-in icon for the
                                        // id.
                                        String imgStr = layout.isNull("imgSource") ? null : layout.optString("imgSource", null);
                                        if ("null".equals(imgStr)) imgStr = null;

                                        JSONObject rockerLeft = layoutConfig.optJSONObject("RockerLeft");
                                        JSONObject rockerRight = layoutConfig.optJSONObject("RockerRight");
                                        
                                        // When both sticks are present, the RockerRight value is
                                        // the one kept, since it is read second.
                                        String layoutNameCheck = "";
                                        if (rockerLeft != null) {
                                            layoutNameCheck = rockerLeft.optString("layoutName", "vertical");
                                        }
                                        if (rockerRight != null) {
                                            layoutNameCheck = rockerRight.optString("layoutName", "horizontal");
                                        }

                                        String stateName = "";
                                        if (rockerLeft != null) {
                                            stateName = rockerLeft.optString("stateName", "RockerLeft");
                                        }
                                        if (rockerRight != null) {
                                            stateName = rockerRight.optString("stateName", "RockerRight");
                                        }

                                        final IndexedLabel label = new IndexedLabel(layoutId, imgStr);
                                        
                                        // For an id already seen, only a catch-all group replaces
                                        // the entry. Example: a group with pattern X lists ids 0
                                        // and 1, then a .* group lists 1 and 2; the result is 0
                                        // from X, then 1 and 2 from the .* group, with 1 keeping
                                        // its second position.
                                        if (!uniqueLayouts.containsKey(layoutId) || isGeneralPattern) {
                                            uniqueLayouts.put(layoutId, label);
                                        }
                                    }
                                }
                                
                                // Reached only when the whole array parsed; an exception anywhere
                                // above skips this and leaves layoutList empty, so the empty-state
                                // text is shown.
                                layoutList.addAll(uniqueLayouts.values());

                                // 1. 使用 pickDefaultLayoutId 计算默认布局
                                if (!layoutList.isEmpty()) {
                                    // deviceKey is passed as the prefs key for the cached id. The
                                    // returned id is accepted only if a card has it, because
                                    // pickDefaultLayoutId reads raw JSON and can return an id
                                    // whose entry was dropped above, for example one lacking a
                                    // layout object.
                                    Integer matchedDefaultId = pickDefaultLayoutId(this.deviceKey, this.deviceModel, rockerLayouts, metadata);
                                    boolean matchedFound = false;
                                    if (matchedDefaultId != null) {
                                        for (IndexedLabel item : layoutList) {
                                            if (item != null && item.index == matchedDefaultId) {
                                                matchedFound = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (matchedFound) {
                                        this.selectedLayoutId = matchedDefaultId;
                                    } else {
                                        // 2. 否则退回到上次缓存或第一个
                                        Integer cached = AppPrefs.getInstance(getContext()).getLayoutId(this.deviceKey);
                                        boolean cachedFound = false;
                                        if (cached != null) {
                                            for (IndexedLabel item : layoutList) {
                                                if (item != null && item.index == cached) {
                                                    cachedFound = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (cachedFound) {
                                            this.selectedLayoutId = cached;
                                        } else {
                                            this.selectedLayoutId = layoutList.get(0).index;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // 24dp converted to pixels for the current density, for example 72px at density 3.0; every
        // size below uses the same conversion.
        final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        // 标题
        final TextView title = new TextView(getContext());
        title.setText(getResources().getString(2131887884));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final int count = layoutList.size();
        // With no layouts, the picker shows only the title and a message and returns before
        // options is created, so later calls to updateSelection do nothing.
        if (count == 0) {
            final TextView empty = new TextView(getContext());
            empty.setText(getResources().getString(2131887876));
            empty.setTextColor(0xCCFFFFFF);
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            emptyParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            addView(empty, emptyParams);
            return;
        }

        // Fixed 92dp row height with 26dp between rows; the gap also leaves room for each card's
        // check mark, which hangs 18dp below its card.
        final int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92, getResources().getDisplayMetrics());
        final int gapHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

        final ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        // Clipping is switched off along the whole view chain so the check mark placed below each
        // card stays visible outside its parent's bounds.
        scrollView.setClipToPadding(false);
        scrollView.setClipChildren(false);
        // A height of 0 with weight 1 gives the scroll view all the vertical space left under the
        // title.
        final LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        scrollParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        scrollParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        addView(scrollView, scrollParams);

        options = new LinearLayout(getContext());
        options.setOrientation(LinearLayout.VERTICAL);
        options.setClipToPadding(false);
        options.setClipChildren(false);
        final int optionsPaddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The 36dp bottom padding gives the last row's hanging check mark room inside the scrolled
        // content.
        final int optionsPaddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        options.setPadding(0, optionsPaddingTop, 0, optionsPaddingBottom);
        scrollView.addView(options, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Two cards per row, rounded up: 5 layouts give (5 + 1) / 2 = 3 rows, and the last row
        // holds one card.
        final int rowCount = (count + 1) / 2;
        for (int row = 0; row < rowCount; row++) {
            final LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setClipToPadding(false);
            rowLayout.setClipChildren(false);
            final int basePad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            final int scrollPad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
            rowLayout.setPadding(basePad, 0, scrollPad, 0);
            final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            if (row > 0) {
                rowParams.topMargin = gapHeight;
            }
            options.addView(rowLayout, rowParams);

            final FrameLayout left = createItem(layoutList.get(row * 2));
            final LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The negative left margin cancels the row's 2dp left padding so the left card starts
            // at the row edge.
            leftParams.leftMargin = -basePad;
            final int rowGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            leftParams.rightMargin = rowGap;
            rowLayout.addView(left, leftParams);

            final int groupGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
            // Each row holds the left card, a fixed 44dp spacer, then the right card or a
            // placeholder; the two weighted children share the remaining width equally.
            final View gap = new View(getContext());
            rowLayout.addView(gap, new LinearLayout.LayoutParams(groupGap, 1));

            if (row * 2 + 1 < count) {
                final FrameLayout right = createItem(layoutList.get(row * 2 + 1));
                final LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                rightParams.leftMargin = 0;
                rightParams.rightMargin = rowGap;
                rowLayout.addView(right, rightParams);
            } else {
                // An invisible placeholder with the same weight keeps a lone last card at half
                // width instead of stretching across the row; it has no tag, so updateSelection
                // skips it, as it does the spacer.
                final FrameLayout placeholder = new FrameLayout(getContext());
                placeholder.setVisibility(View.INVISIBLE);
                final LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                placeholderParams.leftMargin = 0;
                placeholderParams.rightMargin = rowGap;
                rowLayout.addView(placeholder, placeholderParams);
            }
        }

        // Applies the initial selection to the newly built cards.
        updateSelection();
    }

    /**
     * Builds one card: a root frame holding the image card, an overlay of corner brackets shown
     * only when selected, and a check mark hanging below. The image source is tried in order: a
     * URL through ImageLoader or Glide; a DrawableIds field named by the label; a drawable or
     * mipmap resource of that name; the built-in icon for the id; and finally a faint box with a
     * text label.
     */
    @SuppressWarnings("deprecation")
    public final FrameLayout createItem(IndexedLabel layout) {
        // Pixels per dp, used to scale the 2dp corner radius.
        final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final FrameLayout root = new FrameLayout(getContext());
        root.setClipToPadding(false);
        root.setClipChildren(false);

        final FrameLayout cardLayout = new FrameLayout(getContext());
        final GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x33FFFFFF); // Faint semi-transparent background
        bg.setCornerRadius(2 * density); // Subtle rounded corners
        cardLayout.setBackground(bg);
        // Clips children to the rounded background outline so images do not paint past the
        // corners.
        cardLayout.setClipToOutline(true);

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        cardLayout.setPadding(padding, padding, padding, padding);
        
        root.addView(cardLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The overlay covers the whole card and starts hidden; updateSelection toggles it.
        final FrameLayout selectionOverlay = new FrameLayout(getContext());
        selectionOverlay.setClipChildren(false);
        selectionOverlay.setClipToPadding(false);
        root.addView(selectionOverlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        int borderThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        
        int cornerLen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        
        // Four L-shaped brackets, one per corner, each 16dp long and 2dp thick.
        addCornerBorders(selectionOverlay, Gravity.START | Gravity.TOP, cornerLen, borderThickness);
        addCornerBorders(selectionOverlay, Gravity.END | Gravity.TOP, cornerLen, borderThickness);
        addCornerBorders(selectionOverlay, Gravity.START | Gravity.BOTTOM, cornerLen, borderThickness);
        addCornerBorders(selectionOverlay, Gravity.END | Gravity.BOTTOM, cornerLen, borderThickness);
        
        selectionOverlay.setVisibility(View.GONE);

        final ImageView icon = new ImageView(getContext());
        // This 6dp value is used as the image's margin inside the card, not as its size.
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        final FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Built-in icon for ids 0 to 2; any other id, or a null layout, gives 0, meaning none.
        final int iconRes = layout != null && layout.index >= 0 && layout.index < layoutIcons.length
                ? layoutIcons[layout.index]
                : 0;

        // URL-like sources fill the card edge to edge: the card padding is removed and the image
        // keeps full-size params with no margins.
        if (isUrl(layout.label)) {
            cardLayout.setPadding(0, 0, 0, 0);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setBackgroundColor(Color.TRANSPARENT);
            final String imgUrl = layout.label != null ? layout.label.trim() : "";
            
            icon.setScaleX(1.0f);
            icon.setScaleY(1.0f);
            
            final ImageLoadListener listener = new ImageLoadListener(this, icon, cardLayout, layout, 1);
            // Sources that ImageLoader.isRemote accepts go through ImageLoader with a
            // CornerTransform of 29; the rest load directly through Glide with fitCenter. Both
            // paths report to the same listener.
            if (ImageLoader.isRemote(imgUrl)) {
                ImageLoader.load(getContext(), icon, imgUrl, new CornerTransform(29), listener);
            } else {
                ((RequestBuilder) Glide.with(getContext()).load(imgUrl).fitCenter()).listener(listener).into(icon);
            }
        } else {
            iconParams.leftMargin = iconSize;
            iconParams.topMargin = iconSize;
            iconParams.rightMargin = iconSize;
            iconParams.bottomMargin = iconSize;
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            int resId = 0;
            if (layout.label != null) {
                String resName = layout.label.trim();
                if (!resName.isEmpty() && !isUrl(resName)) {
                    // The extension is dropped only when the dot is not the first character:
                    // r_layout2.png becomes r_layout2, while .png stays as it is.
                    if (resName.lastIndexOf('.') > 0) {
                        resName = resName.substring(0, resName.lastIndexOf('.'));
                    }
                    
                    // 1. Look up the field with this name on DrawableIds
                    try {
                        // getField finds only public fields, and getInt(null) works only for
                        // static ones; any failure, including an unknown name, leaves resId at 0.
                        java.lang.reflect.Field f = DrawableIds.class.getField(resName);
                        resId = f.getInt(null);
                    } catch (Throwable ignored) {}
                    
                    // 2. Fall back to drawable, then mipmap resource identifiers
                    if (resId == 0) {
                        // Falls back to resource lookup by name, first as a drawable, then as a
                        // mipmap, using the application's package as the resource package.
                        // getIdentifier returns 0 when nothing is found.
                        String pkgName = getContext().getPackageName();
                        // The lookup uses the app's own package name, so it finds only resources
                        // defined by the app.
                        resId = getResources().getIdentifier(resName, "drawable", pkgName);
                        if (resId == 0) {
                            resId = getResources().getIdentifier(resName, "mipmap", pkgName);
                        }
                    }
                }
            }
            
            // When no resource matches the name, the built-in icon for the id is used.
            if (resId == 0) {
                resId = iconRes;
            }
            
            if (resId != 0) {
                icon.setImageResource(resId);
            } else {
                // Nothing to show: a faint box plus a text label naming the id.
                icon.setBackgroundColor(0x22FFFFFF);
                addFallbackLabel(cardLayout, layout.index);
            }
        }
        cardLayout.addView(icon, iconParams);

        ImageView selectionIndicator = new ImageView(getContext());
        selectionIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
        selectionIndicator.setImageResource(DrawableIds.un_check);
        final int indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        final FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                indicatorSize, indicatorSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The negative bottom margin hangs the 12dp check mark 18dp below the card; it stays
        // visible only because clipping is disabled on its parents.
        indicatorParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -18, getResources().getDisplayMetrics());
        root.addView(selectionIndicator, indicatorParams);

        // updateSelection casts the tag array by position in this order: label, background,
        // overlay, check mark. Changing one side means changing the other.
        root.setTag(new Object[]{layout, bg, selectionOverlay, selectionIndicator});
        // Clicks are handed to DispatchClickListener together with this picker, the constant 11
        // and this card's label.
        root.setOnClickListener(new DispatchClickListener(this, 11, layout));
        return root;
    }

    /**
     * Draws one L-shaped bracket in a corner. It adds a horizontal bar len wide and thickness
     * tall, and a vertical bar thickness wide and len tall, both pinned by the same gravity so
     * they meet at the corner.
     */
    public final void addCornerBorders(FrameLayout parent, int gravity, int len, int thickness) {
        View horizontal = new View(getContext());
        horizontal.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(len, thickness, gravity);
        if ((gravity & Gravity.TOP) == Gravity.TOP) hp.topMargin = 0;
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) hp.bottomMargin = 0;
        if ((gravity & Gravity.START) == Gravity.START) hp.leftMargin = 0;
        if ((gravity & Gravity.END) == Gravity.END) hp.rightMargin = 0;
        parent.addView(horizontal, hp);
        
        View vertical = new View(getContext());
        vertical.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(thickness, len, gravity);
        if ((gravity & Gravity.TOP) == Gravity.TOP) vp.topMargin = 0;
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) vp.bottomMargin = 0;
        if ((gravity & Gravity.START) == Gravity.START) vp.leftMargin = 0;
        if ((gravity & Gravity.END) == Gravity.END) vp.rightMargin = 0;
        parent.addView(vertical, vp);
    }

    /**
     * Walks every row in options and every tagged card in it, showing the brackets and the checked
     * icon only on the card whose index equals selectedLayoutId. Every other card gets hidden
     * brackets and the unchecked icon. Cards do not observe selectedLayoutId, so they change only
     * when this runs.
     */
    public final void updateSelection() {
        if (options == null) {
            return;
        }

        for (int i = 0; i < options.getChildCount(); i++) {
            final View row = options.getChildAt(i);
            // Only LinearLayout rows are visited; inside them the spacer and placeholder carry no
            // tag and are skipped.
            if (!(row instanceof LinearLayout)) {
                continue;
            }
            final LinearLayout rowLayout = (LinearLayout) row;
            for (int j = 0; j < rowLayout.getChildCount(); j++) {
                final Object tag = rowLayout.getChildAt(j).getTag();
                if (tag instanceof Object[]) {
                    Object[] data = (Object[]) tag;
                    final IndexedLabel layout = (IndexedLabel) data[0];
                    final GradientDrawable bg = (GradientDrawable) data[1];
                    final View selectionOverlay = (View) data[2];
                    final ImageView selectionIndicator = (ImageView) data[3];
                    
                    // With no selection, nothing is marked.
                    final boolean selected = selectedLayoutId != null && selectedLayoutId == layout.index;
                    
                    // Clears any stroke on the card background, since selection is shown by the
                    // overlay rather than by a border.
                    bg.setStroke(0, Color.TRANSPARENT);
                    
                    if (selectionOverlay != null) {
                        selectionOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
                    }
                    
                    if (selectionIndicator != null) {
                        selectionIndicator.setImageResource(selected ? DrawableIds.check : DrawableIds.un_check);
                    }
                }
            }
        }
    }

    /**
     * Picks the starting layout id from the raw rockerLayouts groups. The best-matching device
     * group supplies a default, the cached id stored under packageName may replace it, and two
     * model-name rules can then swap in another layout. Returns null when there is no group or the
     * chosen group has no layouts; the result is not checked against which layouts became cards.
     */
    public final Integer pickDefaultLayoutId(String packageName, String deviceModel, JSONArray layouts, JSONObject controlPageMetadata) {
        if (layouts.length() == 0) {
            return null;
        }

        String sn = deviceModel != null ? deviceModel.trim() : "";
        JSONObject bestGroup = null;
        int bestScore = -1;

        // Scores each group whose regex finds a match anywhere in the trimmed model. The catch-all
        // .* scores 0 and any other pattern 100 plus its trimmed length. Example: model ABC-12
        // with patterns .* and ABC scores 0 and 103, so the ABC group wins; on equal scores the
        // earlier group stays, since the test is strictly greater.
        for (int i = 0; i < layouts.length(); i++) {
            JSONObject group = layouts.optJSONObject(i);
            if (group == null) continue;
            String pattern = group.optString("device_pattern", ".*");
            if (pattern == null || pattern.trim().isEmpty()) pattern = ".*";
            // A pattern that fails to compile is skipped without affecting the other groups.
            try {
                if (java.util.regex.Pattern.compile(pattern).matcher(sn).find()) {
                    int score = ".*".equals(pattern.trim()) ? 0 : 100 + pattern.trim().length();
                    if (score > bestScore) {
                        bestGroup = group;
                        bestScore = score;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // If no pattern matched, the first group is used.
        if (bestGroup == null) bestGroup = layouts.optJSONObject(0);
        if (bestGroup == null) return null;

        JSONArray groupLayouts = bestGroup.optJSONArray("layouts");
        if (groupLayouts == null || groupLayouts.length() == 0) return null;

        JSONObject firstItem = groupLayouts.optJSONObject(0);
        // The default id is the group's defaultLayoutId, else the id of its first layout, else 0.
        int defaultId = bestGroup.optInt("defaultLayoutId", firstItem != null ? firstItem.optInt("id", 0) : 0);
        
        AppPrefs prefs = AppPrefs.getInstance(getContext());
        Integer cached = prefs.getLayoutId(packageName);
        // The cached id wins only if the chosen group contains a layout with that id.
        if (cached != null) {
            for (int i = 0; i < groupLayouts.length(); i++) {
                JSONObject item = groupLayouts.optJSONObject(i);
                if (item != null && item.optInt("id", -1) == cached) { defaultId = cached; break; }
            }
        }

        // Upper-casing makes the model checks below case-insensitive, so a lower-case gt in the
        // model also counts.
        String skuUpper = sn.toUpperCase();
        // Without a combined speed command, a GT or SS4WCAR model gets layout 2 if any group lists
        // that id, not only the best group; this also overrides the cached id.
        if ((skuUpper.contains("GT") || skuUpper.contains("SS4WCAR"))
                && !RockerBarModel.hasCombinedSpeedCmd(controlPageMetadata)) {
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject g = layouts.optJSONObject(i);
                if (g == null) continue;
                JSONArray ls = g.optJSONArray("layouts");
                if (ls == null) continue;
                for (int j = 0; j < ls.length(); j++) {
                    JSONObject l = ls.optJSONObject(j);
                    if (l != null && l.optInt("id", -1) == 2) return 2;
                }
            }
        }

        // With a combined speed command, the current default is looked up by id across all groups,
        // and the first match is used.
        if (RockerBarModel.hasCombinedSpeedCmd(controlPageMetadata)) {
            JSONObject targetLayoutObj = null;
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject g = layouts.optJSONObject(i);
                if (g == null) continue;
                JSONArray ls = g.optJSONArray("layouts");
                if (ls == null) continue;
                for (int j = 0; j < ls.length(); j++) {
                    JSONObject l = ls.optJSONObject(j);
                    if (l != null && l.optInt("id", -1) == defaultId) { targetLayoutObj = l; break; }
                }
                if (targetLayoutObj != null) break;
            }

            if (targetLayoutObj != null) {
                JSONObject config = targetLayoutObj.optJSONObject("layout");
                // A target without a layout config keeps the default.
                if (config == null) return defaultId;
                JSONObject rl = config.optJSONObject("RockerLeft");
                JSONObject rr = config.optJSONObject("RockerRight");
                String lName = rl != null ? rl.optString("layoutName", "") : "";
                String rName = rr != null ? rr.optString("layoutName", "") : "";
                
                // When both sticks are vertical on a GT or SS4WCAR model, the first layout
                // anywhere with a vertical left and a horizontal right stick is used instead,
                // unless the default equals the cached id. If no such layout exists, the default
                // stays.
                if ("vertical".equalsIgnoreCase(lName.trim()) && "vertical".equalsIgnoreCase(rName.trim())) {
                    // The default equals the cached id when the cache lookup above accepted it, or
                    // when the cached id happened to match the group default.
                    boolean hasCachedOverride = (cached != null && cached == defaultId);
                    boolean skuNeedsHorizontal = skuUpper.contains("SS4WCAR") || skuUpper.contains("GT");
                    if (!hasCachedOverride && skuNeedsHorizontal) {
                        Integer horizontalLayoutId = null;
                        for (int i = 0; i < layouts.length(); i++) {
                            JSONObject g = layouts.optJSONObject(i);
                            if (g == null) continue;
                            JSONArray ls = g.optJSONArray("layouts");
                            if (ls == null) continue;
                            for (int j = 0; j < ls.length(); j++) {
                                JSONObject l = ls.optJSONObject(j);
                                if (l == null) continue;
                                JSONObject cfg = l.optJSONObject("layout");
                                if (cfg == null) continue;
                                JSONObject cl = cfg.optJSONObject("RockerLeft");
                                JSONObject cr = cfg.optJSONObject("RockerRight");
                                String clName = cl != null ? cl.optString("layoutName", "") : "";
                                String crName = cr != null ? cr.optString("layoutName", "") : "";
                                if ("vertical".equalsIgnoreCase(clName.trim()) && "horizontal".equalsIgnoreCase(crName.trim())) {
                                    horizontalLayoutId = l.optInt("id", 0); break;
                                }
                            }
                            if (horizontalLayoutId != null) break;
                        }
                        if (horizontalLayoutId != null) return horizontalLayoutId;
                    }
                }
            }
        }

        return defaultId;
    }


    /**
     * Recursively visits the view and all its descendants, clearing any Glide request on each
     * ImageView through the application context so pending loads stop and their bitmaps can be
     * released.
     */
    @SuppressWarnings("deprecation")
    public static void releaseImages(android.view.View view) {
        if (view instanceof android.widget.ImageView) {
            android.widget.ImageView iv = (android.widget.ImageView) view;
            Context ctx = iv.getContext();
            if (ctx != null) {
                Glide.with(ctx.getApplicationContext()).clear(iv);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                releaseImages(vg.getChildAt(i));
            }
        }
    }

    /**
     * Clears every image in the picker before passing on to the normal detach handling.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final void onDetachedFromWindow() {
        releaseImages(this);
        super.onDetachedFromWindow();
    }

    /**
     * Adds a centered text label reading layout plus the id, for example layout 7; if a TextView
     * tagged fallback already exists in the container, the call does nothing.
     */
    public final void addFallbackLabel(FrameLayout container, int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View v = container.getChildAt(i);
            if (v instanceof TextView && "fallback".equals(v.getTag())) {
                return;
            }
        }
        final TextView label = new TextView(getContext());
        label.setTag("fallback");
        label.setTextColor(0xCCFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText("layout " + index);
        label.setGravity(Gravity.CENTER);
        container.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }



    public static boolean isUrl(String label) {
        if (label == null) {
            return false;
        }
        final String trimmed = label.trim();
        return trimmed.startsWith("http://")
                || trimmed.startsWith("https://")
                || trimmed.startsWith("file://")
                || trimmed.startsWith("content://");
    }
}
