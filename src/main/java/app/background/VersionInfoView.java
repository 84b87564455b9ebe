/*
 * Settings section that shows the installed version and build of a catalog program, plus an update
 * panel. Construction builds the views and starts a background thread that is given the catalog
 * and a kind-0 UiUpdateTask, which calls refreshUpdateBanner to show the panel when the catalog
 * reports an update. Tapping the update button goes through ClickDispatcher kind 3, which sets
 * downloading, swaps the button for the progress ring and queues work on the single-thread
 * executor. A later UiUpdateTask clears downloading and either rebuilds the view or restores the
 * button; the views involved must be touched on the main thread.
 */
package app.background;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mall.MultiTaskRunnable;
import app.prefs.AppPrefs;

import com.raldevan.app.R;
import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.setting.SettingActivity;

import miniprogram.download.MiniProgramManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 设置页「版本信息」：双行展示版本号与 Build。
 */
public final class VersionInfoView extends LinearLayout {

    /**
     * Source of update checks and catalog entries, built per view from the activity.
     */
    public final MiniProgramManager catalog;
    /**
     * JSON text parsed as the fallback version source when no matching catalog entry is found.
     */
    public final String buildTag;
    /**
     * Never null: a null argument becomes an empty string, which disables catalog lookup, update
     * checks and downloads.
     */
    public final String catalogId;

    // Update UI
    public LinearLayout newVersionPanel;
    /**
     * These view fields are reassigned by each buildViews call, so they always point at the latest
     * layout.
     */
    public TextView newVersionText;
    public TextView updateButton;
    public CircularProgressView progressView;
    /**
     * One worker thread with an unbounded queue, so downloads run in order and the idle thread
     * exits after 60 seconds.
     */
    public final ExecutorService executor = newWorker();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the update tap until UiUpdateTask handles the result; it blocks repeat downloads
     * and keeps the ring visible across banner refreshes.
     */
    public boolean downloading = false;

    public VersionInfoView(SettingActivity activity, String buildLabel, String catalogIdFromWrap) {
        super(activity);
        this.buildTag = buildLabel;
        this.catalogId = catalogIdFromWrap != null ? catalogIdFromWrap : "";
        this.catalog = new MiniProgramManager(activity);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // The views must exist before the refresh task can touch newVersionPanel.
        buildViews();
        // Refresh catalog in background to check for updates
        UiUpdateTask checkUpdate = new UiUpdateTask(this, 0);
        MultiTaskRunnable fetch = new MultiTaskRunnable(catalog, 10, checkUpdate);
        Thread t = new Thread(fetch, "mp-catalog-refresh");
        // Each construction starts its own refresh thread.
        t.start();
    }

    /**
     * Reads a version JSON object into a label and build text. It returns null for empty or
     * unparseable input, or when neither a name nor a code is found. Example:
     * {"version_name":"2.3","version_code":15} gives V2.3 and 15; {"build":7} gives V7 and 7.
     */
    public static app.mall.StringPair parseVersion(String version) {
        try {
            if (version == null || version.isEmpty()) return null;
            JSONObject j = new JSONObject(version);
            String name = firstNonEmpty(j.optString("version_name", null), j.optString("versionName", null), j.optString("version", null));
            // Codes go through optionalString because they may be JSON numbers; the first key with
            // a non-blank value wins.
            String code = firstNonEmpty(optionalString(j.opt("version_code")), optionalString(j.opt("versionCode")), optionalString(j.opt("build")), optionalString(j.opt("buildNumber")));
            if ((name == null || name.isEmpty()) && (code == null || code.isEmpty())) return null;
            // A name already starting with V or v is kept as is, so v2 does not become Vv2.
            String label = name != null && !name.isEmpty()
                    ? (name.startsWith("V") || name.startsWith("v") ? name : "V" + name)
                    : "V" + code;
            // An em dash is shown when no code exists.
            String buildText = (code == null || code.isEmpty()) ? "—" : code;
            return new app.mall.StringPair(label, buildText, 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first argument that is non-blank after trimming, already trimmed, or null.
     * Example: (null, "  ", " 1.2 ") gives 1.2.
     */
    public static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null) {
                String t = v.trim();
                if (!t.isEmpty()) return t;
            }
        }
        return null;
    }

    /**
     * Turns a JSON value into trimmed text, treating absent, JSONObject.NULL and blank values as
     * null; the number 15 becomes 15.
     */
    public static String optionalString(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        String s = String.valueOf(value).trim();
        return s.isEmpty() ? null : s;
    }

    private static ExecutorService newWorker() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Without this, the single core thread would never time out.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Appends the whole section to this layout without clearing existing children, so a rebuild
     * needs removeAllViews first. Padding is set, not added, so repeated calls do not grow it.
     */
    public final void buildViews() {
        // Pixels per dp; every size below is a dp value times this.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        int pad = (int) (24 * density);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        title.setText(getStringOr(R.string.setting_version_section_title, "当前版本信息"));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        addView(title, new LinearLayout.LayoutParams(-2, -2));

        TextView desc = new TextView(getContext());
        desc.setText(getStringOr(R.string.setting_version_section_desc, "版本号与 Build"));
        desc.setTextColor(0x99FFFFFF);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-2, -2);
        dlp.topMargin = (int) (6 * density);
        addView(desc, dlp);

        app.mall.StringPair info = null;
        // A catalog entry whose uuid equals catalogId wins over buildTag; any exception while
        // reading prefs leaves info null and falls through.
        if (catalogId != null && !catalogId.isEmpty()) {
            try {
                ArrayList<JSONObject> catalogItems = AppPrefs.getInstance(getContext()).getCatalog();
                for (JSONObject o : catalogItems) {
                    if (o == null) continue;
                    String uid = o.optString("uuid", "");
                    if (!catalogId.equals(uid)) continue;
                    info = parseVersion(o.toString());
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        // Fallback order: catalog entry, then buildTag, then a fixed V1.0 with no build.
        if (info == null) {
            info = parseVersion(buildTag);
        }
        if (info == null) {
            info = new app.mall.StringPair("V1.0", "—", 1);
        }

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(VERTICAL);
        int cardPadH = (int) (18 * density);
        int cardPadV = (int) (14 * density);
        card.setPadding(cardPadH, cardPadV, cardPadH, cardPadV);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(0x26FFFFFF);
        cardBg.setCornerRadius(12 * density);
        card.setBackground(cardBg);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
        clp.topMargin = (int) (28 * density);
        addView(card, clp);

        card.addView(createInfoRow(getStringOr(R.string.setting_version_line_version, "版本号"), info.first, true));

        View divider = new View(getContext());
        divider.setBackgroundColor(0x22FFFFFF);
        // Half a dp, but never under one pixel: at density 1.5, 0.75 rounds down to 0 and becomes
        // 1.
        LinearLayout.LayoutParams dlp2 = new LinearLayout.LayoutParams(-1, Math.max(1, (int) (1f * density * 0.5f)));
        dlp2.topMargin = dlp2.bottomMargin = (int) (12 * density);
        card.addView(divider, dlp2);

        card.addView(createInfoRow(getStringOr(R.string.setting_version_line_build, "Build"), info.second, false));

        // ─── 更新提示区域 ───
        newVersionPanel = new LinearLayout(getContext());
        newVersionPanel.setOrientation(VERTICAL);
        // Hidden until refreshUpdateBanner finds an update.
        newVersionPanel.setVisibility(GONE);
        int panelPad = (int) (16 * density);
        newVersionPanel.setPadding(cardPadH, panelPad, cardPadH, panelPad);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(0x26FF8A00);
        panelBg.setCornerRadius(12 * density);
        panelBg.setStroke(Math.max(1, (int) (1f * density)), 0x66FF8A00);
        newVersionPanel.setBackground(panelBg);
        LinearLayout.LayoutParams nvlp = new LinearLayout.LayoutParams(-1, -2);
        nvlp.topMargin = panelPad;
        addView(newVersionPanel, nvlp);

        // 标题行
        LinearLayout nvHeader = new LinearLayout(getContext());
        nvHeader.setOrientation(HORIZONTAL);
        nvHeader.setGravity(Gravity.CENTER_VERTICAL);
        TextView nvBadge = new TextView(getContext());
        nvBadge.setText(getStringOr(R.string.mp_update_badge, "有新版本"));
        nvBadge.setTextColor(0xFFFFFFFF);
        nvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        nvBadge.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        int badgePadH = (int) (8 * density); int badgePadV = (int) (2 * density);
        nvBadge.setPadding(badgePadH, badgePadV, badgePadH, badgePadV);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(0xFFE53935);
        badgeBg.setCornerRadius(10 * density);
        nvBadge.setBackground(badgeBg);
        nvHeader.addView(nvBadge);

        TextView nvTitle = new TextView(getContext());
        nvTitle.setText(getStringOr(R.string.mp_update_badge_title, "发现新版本"));
        nvTitle.setTextColor(0xFFFFFFFF);
        nvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nvTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        LinearLayout.LayoutParams nvtlp = new LinearLayout.LayoutParams(-2, -2);
        nvtlp.leftMargin = (int) (10 * density);
        nvHeader.addView(nvTitle, nvtlp);
        newVersionPanel.addView(nvHeader);

        // 版本描述
        newVersionText = new TextView(getContext());
        newVersionText.setTextColor(0xCCFFFFFF);
        newVersionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams nvtlp2 = new LinearLayout.LayoutParams(-1, -2);
        // Reuses the title's 10dp left margin as the vertical gap.
        nvtlp2.topMargin = nvtlp.leftMargin;
        newVersionPanel.addView(newVersionText, nvtlp2);

        // 按钮区域
        FrameLayout btnFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams bfp = new LinearLayout.LayoutParams(-1, (int) (44 * density));
        bfp.topMargin = panelPad;
        newVersionPanel.addView(btnFrame, bfp);

        // 下载按钮
        updateButton = new TextView(getContext());
        updateButton.setText(getStringOr(R.string.mp_update_cta, "立即更新"));
        updateButton.setTextColor(0xFFFFFFFF);
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        updateButton.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        updateButton.setGravity(Gravity.CENTER);
        GradientDrawable ubg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFFF8A00, 0xFFFF6A00});
        ubg.setCornerRadius(22 * density);
        updateButton.setBackground(ubg);
        FrameLayout.LayoutParams ulp = new FrameLayout.LayoutParams(-1, -1);
        btnFrame.addView(updateButton, ulp);
        // Tap handling lives in ClickDispatcher kind 3, which reads this view's fields.
        updateButton.setOnClickListener(new ClickDispatcher(3, this));

        // 进度环
        progressView = new CircularProgressView(getContext());
        progressView.progress = 0f;
        progressView.progressColor = 0xFFFFFFFF;
        progressView.ringBackgroundColor = 0x33FFFFFF;
        progressView.init();
        // Ring and button share the frame, and only one is visible at a time; the click handler,
        // UiUpdateTask and refreshUpdateBanner switch between them.
        progressView.setVisibility(GONE);
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(
                (int) (36 * density), (int) (36 * density), Gravity.CENTER);
        btnFrame.addView(progressView, plp);
    }

    /**
     * Returns the resource string, or the fallback when the lookup throws, such as for an id
     * missing from resources.
     */
    public final String getStringOr(int rid, String fallback) {
        try {
            return getResources().getString(rid);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Builds a label/value row. The label gets zero width with weight 1, so it takes the free
     * space and pushes the value to the end; isMain picks 16sp bold over 15sp normal for the
     * value.
     */
    public final LinearLayout createInfoRow(String label, String value, boolean isMain) {
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(-1, -2);
        row.setLayoutParams(rlp);

        TextView lab = new TextView(getContext());
        lab.setText(label);
        lab.setTextColor(0xB3FFFFFF);
        lab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(lab, new LinearLayout.LayoutParams(0, -2, 1f));

        TextView val = new TextView(getContext());
        val.setText(value);
        val.setTextColor(0xFFFFFFFF);
        val.setTextSize(TypedValue.COMPLEX_UNIT_SP, isMain ? 16 : 15);
        val.setTypeface(Typeface.create(Typeface.DEFAULT, isMain ? Typeface.BOLD : Typeface.NORMAL));
        val.setGravity(Gravity.END);
        val.setLetterSpacing(0.02f);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-2, -2);
        vlp.leftMargin = (int) (12 * density);
        row.addView(val, vlp);
        return row;
    }

    /**
     * 刷新更新提示区域 — 如果目录中有更新则显示
     */
    public final void refreshUpdateBanner() {
        String pid = catalogId;
        // No id or no update hides the panel, so a stale banner disappears after a later check.
        if (pid.isEmpty()) { newVersionPanel.setVisibility(GONE); return; }
        if (!catalog.hasUpdate(pid)) { newVersionPanel.setVisibility(GONE); return; }

        JSONObject cat = catalog.findProgram(pid);
        String newVer = null, newCode = null;
        if (cat != null) {
            // Uses a narrower key set than parseVersion: version_name or version, and
            // version_code.
            newVer = firstNonEmpty(cat.optString("version_name", null), cat.optString("version", null));
            newCode = optionalString(cat.opt("version_code"));
        }
        String display;
        // Example: name 2.4 with code 20 gives V2.4 (20); code 20 alone gives Build 20; neither
        // gives the badge text.
        if (newVer != null && !newVer.isEmpty()) {
            display = newVer.startsWith("V") || newVer.startsWith("v") ? newVer : "V" + newVer;
            if (newCode != null && !newCode.isEmpty()) display += " (" + newCode + ")";
        } else if (newCode != null && !newCode.isEmpty()) {
            display = "Build " + newCode;
        } else {
            display = getStringOr(R.string.mp_update_badge, "有新版本");
        }
        String tpl = getStringOr(R.string.mp_update_available, "可更新至 %1$s");
        // The template takes one string argument at %1$s.
        newVersionText.setText(String.format(tpl, display));
        newVersionPanel.setVisibility(VISIBLE);
        // During a download the ring is left showing; otherwise the button is shown and the ring
        // hidden.
        if (!downloading) {
            updateButton.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
        }
    }

}
