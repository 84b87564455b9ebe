/*
 * Shows a full-screen settings screen whose sidebar tabs come from a JSON string passed in the
 * launching intent under "program_json". onCreate sets up the system bars and cutout mode, binds
 * the layout and registers a content picker. It then calls loadPages, buildSidebar and showPage in
 * that order, because the sidebar and the content both read the pages list that loadPages fills.
 * Each page is a key plus a display label, and showPage swaps one panel view into contentContainer
 * by key, passing along intent extras such as the program JSON and "uuid". updateSidebarSelection
 * restyles the sidebar items by comparing their position to selectedIndex, and it depends on the
 * exact view tree that buildSidebar creates.
 */
package com.raldevan.app.ui.setting;

import app.bridge.ActionWrapper;

import app.mall.ViewAction;


import app.ui.handlers.ActionClickListener;

import app.emoji.DispatchRunnable;

import app.background.BackgroundPicker;
import app.background.ClickDispatcher;
import app.background.ImageTabView;
import app.background.InsetsPaddingListener;
import app.background.InstructionView;
import app.background.LocalAudioPickCallback;
import app.background.MusicPickerView;
import app.background.PinView;
import app.background.ProgrammingPanel;
import app.background.RockerLayoutPicker;
import app.background.SettingsPanelView;
import app.background.StringPair;
import app.background.VersionInfoView;


import display.CutoutHelper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;



import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import ble.BleManager;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

/**
 * 设置 Activity。
 */
public class SettingActivity extends BaseActivity {

    // 页面配置
    public final ArrayList<StringPair> pages = new ArrayList<>();
    /**
     * Position in pages of the highlighted tab, starting at initialIndex, which is 0. buildSidebar
     * and showPage never assign it, so updateSidebarSelection shows a different tab only after
     * something writes this field.
     */
    public int selectedIndex = initialIndex;

    /**
     * Null if the layout has no view with that id, which is why the post below is guarded.
     */
    public LinearLayout topBar;
    /**
     * Root for the generated tab list; buildSidebar and updateSidebarSelection both return early
     * when it is null.
     */
    public LinearLayout sidebar;
    /**
     * Holds one page panel at a time; showPage clears it before adding the next, and does nothing
     * while it is null.
     */
    public FrameLayout contentContainer;
    public ActionWrapper helper;
    /**
     * Set in onCreate, because the Activity Result API requires launchers to be registered before
     * the activity is started.
     */
    public ActivityResultLauncher resultLauncher;

    @Override
    public final void attachBaseContext(Context newBase) {
        // The activity runs on whatever context this call returns for newBase, so later getString
        // and getResources calls read from that context.
        super.attachBaseContext(com.bumptech.glide.d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. 系统栏
        Window window = getWindow();
        // If there is no window, all system bar and cutout setup is skipped, but the layout is
        // still set below.
        if (window != null) {
            DeepLinkUtils.setLightStatusBar(window, false);
            int sdk = Build.VERSION.SDK_INT;
            // Cutout modes exist from API 28. The attributes are changed and then passed back
            // through setAttributes so that the window applies the new mode.
            if (sdk >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // On API 30 and above, devices whose manufacturer string contains the checked name
                // get a separate helper, and every other API 28+ device uses applyCutoutMode.
                // Lower-casing with Locale.US keeps the match independent of the device locale.
                if (sdk >= 30 && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(java.util.Locale.US).contains("meizu")) {
                    CutoutHelper.applyMeizuCutout(lp);
                } else {
                    CutoutHelper.applyCutoutMode(lp);
                }
                window.setAttributes(lp);
            }
            // Hidden bars stay hidden until the user swipes, and then they appear only
            // transiently.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.hide(1);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Must run before the findViewById calls below, or every lookup returns null.
        setContentView(2131492944);

        // 2. 绑定 UI
        topBar = findViewById(2131297785);
        sidebar = findViewById(2131297788);
        contentContainer = findViewById(2131297784);

        ImageView btnBack = findViewById(2131297781);
        TextView tvTitle = findViewById(2131297789);
        View topContainer = findViewById(2131297782);
        if (tvTitle != null) tvTitle.setText(getString(2131887886));
        // One shared listener goes on the whole top container when it exists; otherwise the back
        // icon and the title each get it, so a tap on either one works.
        ClickDispatcher bVar = new ClickDispatcher(2, this);
        if (topContainer != null) {
            topContainer.setOnClickListener(bVar);
        } else {
            if (btnBack != null) btnBack.setOnClickListener(bVar);
            if (tvTitle != null) tvTitle.setOnClickListener(bVar);
        }

        // GetContent delivers the picked content Uri, or null if the user cancels, to this
        // callback.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                new LocalAudioPickCallback(this));

        // 4. 顶部栏行为能力集成
        View headerContent = findViewById(2131297787);
        if (headerContent != null) {
            // The listener receives a dimension resource, the 8, 2 and 10 dp values, and the
            // header's bottom padding as read now, before any inset padding is applied.
            InsetsPaddingListener beVar = new InsetsPaddingListener(
                    this,
                    getResources().getDimensionPixelSize(2131166020),
                    (int) dpToPx(8), (int) dpToPx(2), (int) dpToPx(10),
                    headerContent.getPaddingBottom()
            );
            ViewCompat.setOnApplyWindowInsetsListener(headerContent, beVar);
            // Requests a fresh insets dispatch so that the listener runs even if insets already
            // reached this view.
            ViewCompat.requestApplyInsets(headerContent);
            headerContent.post(new ViewAction(3, headerContent));
        }

        View topBarLayout = topBar;
        if (topBarLayout != null) {
            topBarLayout.post(new DispatchRunnable(1, this));
        }

        // 5. 构建侧边栏
        loadPages();
        buildSidebar();

        // 6. 默认显示第一页
        showPage(initialIndex);
    }

    /**
     * Assigned in the static block at the end of the class.
     */
    public static final int initialIndex;

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dp times the display density. At
     * density 2.625, 43 dp gives 112.875 px, and callers cast that to int, which truncates it to
     * 112.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reads the tab list from program_json → packages → setting_page, where setting_page is itself
     * a JSON string and is parsed a second time.
     */
    public final void loadPages() {
        try {
            String programJson = getIntent().getStringExtra("program_json");
            if (programJson == null || programJson.isEmpty()) return;
            JSONObject root = new JSONObject(programJson);
            // packages.setting_page 是一个 JSON 字符串
            JSONObject packagesObj = root.optJSONObject("packages");
            if (packagesObj == null) return;
            String settingPageStr = packagesObj.optString("setting_page", "");
            if (settingPageStr.isEmpty()) return;

            JSONObject settingPage = new JSONObject(settingPageStr);
            JSONArray pagesArr = settingPage.optJSONArray("pages");
            if (pagesArr == null) return;

            // Maps each known page name to its label, and "instruction" and "instructionGroup"
            // share one label. Names missing here are dropped, and tab order follows the JSON
            // array, not this map.
            java.util.LinkedHashMap<String, String> nameMap = new java.util.LinkedHashMap<>();
            nameMap.put("programming", getString(2131887883));
            nameMap.put("childLock", getString(2131887878));
            nameMap.put("lightBrightness", getString(2131887881));
            nameMap.put("rockerSetting", getString(2131887884));
            nameMap.put("background", getString(2131887877));
            nameMap.put("musicReplace", getString(2131887882));
            nameMap.put("language", getString(2131887880));
            nameMap.put("instructionGroup", getString(2131887879));
            nameMap.put("instruction", getString(2131887879));
            nameMap.put("version", getString(2131887885));

            // Runs only after the nested string has parsed, so a malformed setting_page leaves
            // pages untouched.
            pages.clear();
            // Example: [{"name":"version"},{"name":"foo"},{}] yields one tab ("version" with its
            // label), because "foo" is unknown and the empty object has no name. Repeated names
            // each become a separate tab.
            for (int i = 0; i < pagesArr.length(); i++) {
                JSONObject p = pagesArr.optJSONObject(i);
                if (p == null) continue;
                String name = p.optString("name", "");
                if (name.isEmpty()) continue;
                String displayName = nameMap.get(name);
                if (displayName != null) {
                    pages.add(new StringPair(name, displayName));
                }
            }
        } catch (Exception e) {
            // fallback
        }

        // Fallback: 版本信息
        if (pages.isEmpty()) {
            pages.add(new StringPair("version", getString(2131887885)));
        }
    }

    /**
     * Rebuilds the sidebar from scratch as sidebar → 120 dp FrameLayout → [highlight strip,
     * vertical item list]. updateSidebarSelection finds the items by this child order, so the
     * strip must stay child 0 and the list child 1.
     */
    public final void buildSidebar() {
        ViewGroup listView = sidebar;
        if (listView == null) return;

        listView.removeAllViews();

        FrameLayout inner = new FrameLayout(this);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
                (int) dpToPx(120), ViewGroup.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(innerParams);
        listView.addView(inner);

        View highlight = new View(this);
        int highlightWidth = (int) dpToPx(111);
        FrameLayout.LayoutParams hlParams = new FrameLayout.LayoutParams(
                highlightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        hlParams.leftMargin = (int) dpToPx(2);
        highlight.setLayoutParams(hlParams);
        highlight.setBackgroundColor(0x1affffff); // rgba(255,255,255,0.1)
        inner.addView(highlight);

        LinearLayout itemList = new LinearLayout(this);
        itemList.setOrientation(LinearLayout.VERTICAL);
        itemList.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inner.addView(itemList);

        // The selected background is 43 dp tall and starts 1 dp above the item, so it spans from
        // -1 to 42 dp against a 36 dp item.
        float itemHeight = dpToPx(36);
        float selectedHPad = dpToPx(43);
        int selectedTopOffset = (int) dpToPx(-1);
        int itemLeftMargin = (int) dpToPx(2);

        for (int i = 0; i < pages.size(); i++) {
            StringPair page = pages.get(i);

            FrameLayout item = new FrameLayout(this);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight);
            itemParams.leftMargin = itemLeftMargin;
            itemParams.rightMargin = (int) dpToPx(7);
            if (i == 0) itemParams.topMargin = (int) dpToPx(8); // 仅第一项有上边距
            item.setLayoutParams(itemParams);

            ImageView selectedBg = new ImageView(this);
            selectedBg.setImageResource(DrawableIds.tabbar_bg);
            FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) selectedHPad);
            bgParams.leftMargin = 0;
            bgParams.topMargin = selectedTopOffset;
            selectedBg.setLayoutParams(bgParams);
            // Stays hidden until updateSidebarSelection marks this item as selected.
            selectedBg.setVisibility(View.GONE);
            item.addView(selectedBg);

            TextView itemText = new TextView(this);
            itemText.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemText.setText(page.value);
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            itemText.setTextColor(0xffffffff);
            itemText.setGravity(Gravity.CENTER);
            itemText.setBackgroundColor(0x33ffffff); // item 默认有白色半透明背景
            item.addView(itemText);

            final int capturedIndex = i;
            // Each listener gets the item's position in pages, which is also its position among
            // the items that updateSidebarSelection counts.
            item.setOnClickListener(new ActionClickListener(this, capturedIndex, 6));

            // updateSidebarSelection casts this array back as image then text, so the order here
            // must not change.
            item.setTag(new Object[]{selectedBg, itemText});
            itemList.addView(item);

            // A 1 px divider follows every item except the last, so three pages give five
            // children: item, divider, item, divider, item.
            if (i < pages.size() - 1) {
                View divider = new View(this);
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(divParams);
                itemList.addView(divider);
            }
        }

        // Every item was just created unselected, so this applies the selected style to the tab at
        // selectedIndex.
        updateSidebarSelection();
    }

    /**
     * Replaces the content with a new panel for pages[index].key, so a panel's state is not kept
     * across tab switches. An index outside pages, including any index when pages is empty, leaves
     * the content unchanged.
     */
    public final void showPage(int index) {
        if (contentContainer == null || index < 0 || index >= pages.size()) return;
        StringPair page = pages.get(index);

        contentContainer.removeAllViews();
        contentContainer.setBackgroundColor(0x33ffffff);

        if ("programming".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            String deviceName = getIntent().getStringExtra("device_name");
            if (deviceName == null || deviceName.isEmpty()) {
            }
            // programJson and parentUuid are null when the intent lacks those extras, and they are
            // passed on as-is.
            ProgrammingPanel panel = new ProgrammingPanel(this, programJson, parentUuid);
            contentContainer.addView(panel, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("rockerSetting".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            String deviceName = getIntent().getStringExtra("device_name");
            // Of all the panels, only this picker also receives the device_name extra.
            RockerLayoutPicker picker = new RockerLayoutPicker(this, programJson, parentUuid, deviceName);
            contentContainer.addView(picker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("background".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            BackgroundPicker bgPicker = new BackgroundPicker(this, programJson, parentUuid);
            contentContainer.addView(bgPicker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("language".equals(page.key)) {
            // The language page uses the one-argument constructor, while lightBrightness below
            // passes program_json and uuid.
            SettingsPanelView lp = new SettingsPanelView(this);
            contentContainer.addView(lp, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("instruction".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            InstructionView placeholder = new InstructionView(this, programJson);
            contentContainer.addView(placeholder, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("instructionGroup".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            ImageTabView imgTab = new ImageTabView(this, programJson);
            contentContainer.addView(imgTab, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("version".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            VersionInfoView vp = new VersionInfoView(this, programJson, parentUuid);
            contentContainer.addView(vp, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        // 通用面板: 亮度
        if ("lightBrightness".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            SettingsPanelView bp = new SettingsPanelView(this, programJson, parentUuid);
            contentContainer.addView(bp, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("childLock".equals(page.key)) {
            // The child lock panel gets the BLE manager's targetAddress, or null when getInstance
            // returns null, rather than an intent extra.
            BleManager ble = BleManager.getInstance(this);
            String currentAddr = ble != null ? ble.targetAddress : null;
            PinView pinView = new PinView(this, currentAddr);
            contentContainer.addView(pinView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        if ("musicReplace".equals(page.key)) {
            String programJson = getIntent().getStringExtra("program_json");
            String parentUuid = getIntent().getStringExtra("uuid");
            // Gets a new LocalAudioPickCallback of its own, separate from the one registered with
            // resultLauncher in onCreate.
            MusicPickerView picker = new MusicPickerView(this, programJson, parentUuid,
                    new LocalAudioPickCallback(this));
            contentContainer.addView(picker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        // 兜底占位
        TextView placeholder = new TextView(this);
        FrameLayout.LayoutParams placeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = (int) dpToPx(20);
        placeholder.setLayoutParams(placeParams);
        placeholder.setPadding(padding, padding, padding, padding);
        placeholder.setTextColor(0xffffffff);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        placeholder.setText("Native Setting - " + page.value + " (" + page.key + ")");
        contentContainer.addView(placeholder);
    }

    /**
     * Returns without change unless the sidebar has the shape buildSidebar creates: a FrameLayout
     * with the item list as its second child.
     */
    public final void updateSidebarSelection() {
        ViewGroup listView = sidebar;
        if (listView == null || listView.getChildCount() == 0) return;

        View inner = listView.getChildAt(0);
        if (!(inner instanceof FrameLayout)) return;
        FrameLayout innerFl = (FrameLayout) inner;
        if (innerFl.getChildCount() < 2) return;

        LinearLayout itemList = (LinearLayout) innerFl.getChildAt(1); // index 0 = highlight bg

        // itemIndex counts only the FrameLayouts tagged with an array and skips the dividers. For
        // item, divider, item it runs 0 then 1, matching the page indices.
        int itemIndex = 0;
        for (int i = 0; i < itemList.getChildCount(); i++) {
            View maybeItem = itemList.getChildAt(i);
            if (!(maybeItem instanceof FrameLayout)) continue;
            Object tag = maybeItem.getTag();
            if (!(tag instanceof Object[])) continue;

            Object[] pair = (Object[]) tag;
            ImageView selBg = (ImageView) pair[0];
            TextView tv = (TextView) pair[1];

            // The selected item shows its background image with dark text, and the others get
            // white text. Fake bold is cleared in both cases.
            boolean isSelected = (itemIndex == selectedIndex);
            selBg.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            tv.setTextColor(isSelected ? 0xff53555d : 0xffffffff);
            tv.getPaint().setFakeBoldText(false);
            tv.setBackgroundColor(isSelected ? 0x00000000 : 0x33ffffff); // 选中时透明, 未选中有底色
            itemIndex++;
        }
    }

    static {
        // Runs once when the class loads, before any instance exists, so every selectedIndex
        // starts at 0.
        initialIndex = 0;
    }
}
