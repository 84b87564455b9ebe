/*
 * Builds a horizontal panel for composing up to three programs of timed device actions. The left
 * column has three program tabs and a play button; the right side has a command selector, a delete
 * button and a draggable action list. The actions on offer come from programmingActionList in the
 * control_page metadata of the config JSON. Programs are stored per page in SharedPreferences. The
 * actions list holds the selected program's entries: storeActions copies it back into programs
 * before each save, and loadActions refills it from the selected program.
 */
package app.background;

import app.prefs.AppPrefs;
import app.account.DialogUtil;
import app.device.DrawableIds;
import app.mall.MemberAdapter;
import app.ui.handlers.TabSelectListener;
import app.util.ToastHelper;

import androidx.recyclerview.widget.ItemTouchHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgrammingPanel extends LinearLayout {
    public static final int DEFAULT_PROGRAM_INDEX;
    /**
     * Number of program tabs. Saved entries past this count are ignored, and missing ones are
     * created empty.
     */
    private static final int TAB_COUNT = 3;
    /**
     * Still null while the constructor calls loadActions, which is why loadActions checks it
     * before refreshing.
     */
    public final MemberAdapter adapter;
    public final RecyclerView actionRecycler;
    public final String pageKey;
    public final TextView selectorText;
    public final LinearLayout tabBar;
    /**
     * Runs on the main looper; playback commands are posted here, so clearing it cancels a pending
     * playback.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds TAB_COUNT entries after construction unless creating a filler fails; each has an
     * iconIndex and an actions array.
     */
    public final ArrayList<JSONObject> programs = new ArrayList<>();
    public final ArrayList<JSONObject> actionList = new ArrayList<>(); // from control_page metadata
    /**
     * Index into programs for the shown tab. When it is out of range, loadActions leaves actions
     * empty and storeActions writes nothing.
     */
    public int selectedIndex = 0;
    /**
     * Holds the selected program's own action objects, so edits to an object also change the
     * stored program. Adding, removing or reordering entries reaches programs only through
     * storeActions.
     */
    public final ArrayList<JSONObject> actions = new ArrayList<>(); // currently-selected program's actions

    static {
        DEFAULT_PROGRAM_INDEX = 0;
    }

    public ProgrammingPanel(SettingActivity activity, String configJson, String pageName) {
        super(activity);
        // A null page name becomes empty, which turns off both loading and saving of programs.
        this.pageKey = pageName != null ? pageName : "";
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        // Load the action list from the control_page metadata
        this.actionList.clear();
        // An empty or malformed config leaves actionList empty. The picker then only shows a
        // toast, and findStopCommand returns null.
        if (configJson != null && !configJson.isEmpty()) {
            try {
                JSONObject pkg = new JSONObject(configJson).optJSONObject("packages");
                if (pkg != null) {
                    String controlPageStr = pkg.optString("control_page", "");
                    if (!controlPageStr.isEmpty()) {
                        // control_page holds a JSON string, not an object, so it needs a second
                        // parse.
                        JSONObject controlPageObj = new JSONObject(controlPageStr);
                        JSONObject metadata = controlPageObj.optJSONObject("metadata");
                        if (metadata != null) {
                            JSONArray arr = metadata.optJSONArray("programmingActionList");
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    // Entries that are not objects are dropped, so indexes in
                                    // actionList can differ from the config array.
                                    if (item != null) this.actionList.add(item);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Restore the saved programs of this page and fill up to TAB_COUNT with empty ones
        this.programs.clear();
        AppPrefs appPrefs = AppPrefs.getInstance(this.getContext());
        String jsonStr;
        if (this.pageKey != null && !this.pageKey.isEmpty()) {
            jsonStr = ((SharedPreferences) appPrefs.prefs).getString("programming_data_".concat(this.pageKey), null);
        } else {
            jsonStr = null;
        }
        try {
            if (jsonStr != null && !jsonStr.isEmpty()) {
                JSONArray arr = new JSONArray(jsonStr);
                // Reads at most TAB_COUNT saved programs. An entry that is not an object throws
                // and stops reading, but the programs read so far are kept.
                for (int i = 0; i < arr.length() && i < TAB_COUNT; i++) {
                    this.programs.add(arr.getJSONObject(i));
                }
            }
        } catch (Exception ignored) {
        }
        // With no saved data this creates three programs with iconIndex 0, 1 and 2 and empty
        // actions.
        while (this.programs.size() < TAB_COUNT) {
            try {
                JSONObject data = new JSONObject();
                data.put("iconIndex", this.programs.size());
                data.put("actions", new JSONArray());
                this.programs.add(data);
            } catch (Exception ignored) {
                break;
            }
        }

        // Runs before the adapter exists, so it only fills actions and does not refresh.
        this.loadActions();
        // Pixels per dp, e.g. 2.0 on a density-2 screen, which makes the 88 dp tab column 176 px
        // wide.
        float density = this.dp(1.0F);
        this.tabBar = new LinearLayout(this.getContext());
        this.tabBar.setOrientation(VERTICAL);
        LinearLayout.LayoutParams tabBarLp = new LinearLayout.LayoutParams((int) (88.0F * density), -1);
        int edgeMargin = (int) (24.0F * density);
        tabBarLp.topMargin = edgeMargin;
        tabBarLp.bottomMargin = (int) (15.0F * density);
        this.addView(this.tabBar, tabBarLp);

        LinearLayout inner = new LinearLayout(this.getContext());
        inner.setOrientation(VERTICAL);
        inner.setGravity(Gravity.CENTER_HORIZONTAL);
        int smallPad = (int) (10.0F * density);
        int playSize = (int) (20.0F * density);
        // playSize also serves as the tab column's bottom padding.
        inner.setPadding(edgeMargin, smallPad, edgeMargin, playSize);
        inner.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.tabBar.addView(inner);

        int tabSize = (int) (40.0F * density);
        int tabGap = (int) (16.0F * density);
        int[] icons = new int[]{DrawableIds.programming1, DrawableIds.programming2, DrawableIds.programming3};

        for (int i = 0; i < TAB_COUNT; ++i) {
            int icon = icons[i];
            // Styling follows selectedIndex at construction: the selected tab gets a white border
            // and a light icon backdrop, and the others a translucent border and a dark backdrop.
            boolean selected = this.selectedIndex == i;
            FrameLayout tab = new FrameLayout(this.getContext());
            tab.setLayoutParams(new LinearLayout.LayoutParams(tabSize, tabSize));
            int borderColor = selected ? Color.WHITE : 0x4DFFFFFF;
            GradientDrawable circleBg = app.util.InlineHelpers.filledDrawable(0);
            circleBg.setStroke((int) this.dp(1.0F), borderColor);
            tab.setBackground(circleBg);
            LinearLayout iconWrap = new LinearLayout(this.getContext());
            iconWrap.setGravity(Gravity.CENTER);
            // Insets the icon area by 6 dp on each side, so a 40 dp tab holds a 28 dp wrapper
            // around a 22 dp image.
            int iconSize = tabSize - (int) this.dp(6.0F) * 2;
            FrameLayout.LayoutParams iconWrapLp = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER);
            tab.addView(iconWrap, iconWrapLp);
            ImageView iconView = new ImageView(this.getContext());
            iconView.setImageResource(icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int iconImgSize = (int) (22.0F * this.dp(1.0F));
            LinearLayout.LayoutParams iconViewLp = new LinearLayout.LayoutParams(iconImgSize, iconImgSize);
            iconWrap.addView(iconView, iconViewLp);
            int wrapBg = selected ? 0x26FFFFFF : 0x26000000;
            iconWrap.setBackgroundColor(wrapBg);
            // Stores the icon wrapper as the tab's tag, so code holding only the tab view can
            // reach it.
            tab.setTag(iconWrap);
            LinearLayout.LayoutParams tabLp2 = new LinearLayout.LayoutParams(tabSize, tabSize);
            tabLp2.bottomMargin = tabGap;
            inner.addView(tab, tabLp2);
            tab.setOnClickListener(new TabSelectListener(this, i, inner));
        }

        ImageView playBtn = new ImageView(this.getContext());
        playBtn.setImageResource(DrawableIds.play);
        playBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams playLp = new LinearLayout.LayoutParams(playSize, playSize);
        playLp.topMargin = edgeMargin;
        playLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        inner.addView(playBtn, playLp);
        // Mode 0 plays the selected program.
        playBtn.setOnClickListener(new ProgrammingClickListener(this, 0));

        View divider = new View(this.getContext());
        divider.setBackgroundColor(0x3DFFFFFF);
        this.addView(divider, new LinearLayout.LayoutParams((int) (1.0F * density), -1));

        LinearLayout rightPanel = new LinearLayout(this.getContext());
        rightPanel.setOrientation(VERTICAL);
        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(0, -1, 1.0F);
        rightLp.leftMargin = edgeMargin;
        rightLp.rightMargin = tabSize;
        rightLp.topMargin = (int) (32.0F * density);
        rightLp.bottomMargin = smallPad;
        this.addView(rightPanel, rightLp);

        LinearLayout headerRow = new LinearLayout(this.getContext());
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(-1, -2);
        int headerGap = (int) (12.0F * density);
        headerLp.bottomMargin = headerGap;
        rightPanel.addView(headerRow, headerLp);

        this.selectorText = new TextView(this.getContext());
        // Starts with the same string resource that the play and picker toasts use.
        this.selectorText.setText(2131887827);
        this.selectorText.setTextSize(2, 12.0F);
        this.selectorText.setTextColor(Color.WHITE);
        this.selectorText.setBackgroundColor(0x4DD8D8D8);
        this.selectorText.setPadding(smallPad, smallPad, smallPad, smallPad);
        this.selectorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.arrow_down, 0);
        int selDrawablePad = (int) (6.0F * density);
        this.selectorText.setCompoundDrawablePadding(selDrawablePad);
        LinearLayout.LayoutParams selectorLp = new LinearLayout.LayoutParams(0, tabSize, 1.0F);
        selectorLp.rightMargin = smallPad;
        headerRow.addView(this.selectorText, selectorLp);
        // Mode 1 opens the command picker, which is given this text view.
        this.selectorText.setOnClickListener(new ProgrammingClickListener(this, 1));

        ImageView deleteBtn = new ImageView(this.getContext());
        deleteBtn.setImageResource(DrawableIds.delete);
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GradientDrawable trashBg = new GradientDrawable();
        trashBg.setColor(0x4DFFFFFF);
        trashBg.setCornerRadius(4.0F * density);
        deleteBtn.setBackground(trashBg);
        LinearLayout.LayoutParams deleteLp = new LinearLayout.LayoutParams((int) (60.0F * density), tabSize);
        headerRow.addView(deleteBtn, deleteLp);
        int delPad = (int) (22.0F * density);
        deleteBtn.setPadding(delPad, headerGap, delPad, headerGap);
        // Mode 2 reaches the default branch of ProgrammingClickListener and asks for delete
        // confirmation.
        deleteBtn.setOnClickListener(new ProgrammingClickListener(this, 2));

        ImageView actionHeader = new ImageView(this.getContext());
        actionHeader.setImageResource(DrawableIds.action_header);
        actionHeader.setScaleType(ImageView.ScaleType.FIT_XY);
        rightPanel.addView(actionHeader, new LinearLayout.LayoutParams(-1, (int) (7.0F * density)));

        LinearLayout actionListContainer = new LinearLayout(this.getContext());
        actionListContainer.setOrientation(VERTICAL);
        actionListContainer.setBackgroundColor(0x1A000000);
        actionListContainer.setPadding(selDrawablePad, smallPad, selDrawablePad, 0);
        // Zero height with weight 1 makes the list fill all the space left under the header.
        rightPanel.addView(actionListContainer, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        this.actionRecycler = new RecyclerView(this.getContext(), null);
        this.actionRecycler.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The adapter gets the actions list, the language key and two PlayerHolder instances bound
        // to this panel.
        this.adapter = new MemberAdapter(this.actions, getLangKey(), new PlayerHolder(this), new PlayerHolder(this));
        this.actionRecycler.setAdapter(this.adapter);
        actionListContainer.addView(this.actionRecycler, new LinearLayout.LayoutParams(-1, -1));

        // Rows can be reordered by dragging
        new ItemTouchHelper(new ActionMoveCallback(this)).attachToRecyclerView(this.actionRecycler);
    }

    private static final int MAX_ACTIONS_PER_PROGRAM = 10;

    /**
     * Opens the dropdown of available actions for the selected program. A program holds at most
     * MAX_ACTIONS_PER_PROGRAM actions, so with 10 already present an alert appears instead. An
     * empty actionList shows a toast instead.
     */
    public static void showCommandPicker(ProgrammingPanel panel) {
        Context ctx = panel.getContext();
        if (panel.actions.size() >= MAX_ACTIONS_PER_PROGRAM) {
            DialogUtil.showAlertDialog(ctx, 2131887825, 2131887824, 0, android.R.string.ok, null);
            return;
        }
        if (panel.actionList.isEmpty()) {
            ToastHelper.showToast(ctx, ctx.getString(2131887827), 0);
            return;
        }
        String[] names = new String[panel.actionList.size()];
        String langKey = panel.getLangKey();
        for (int i = 0; i < panel.actionList.size(); i++) {
            try {
                JSONObject item = panel.actionList.get(i);
                JSONObject names2 = item.optJSONObject("names");
                // Uses the name in the current language, then the zh name, then an empty string.
                // For example, with language ru and only zh and en names, the zh name is shown.
                names[i] = names2 != null ? names2.optString(langKey, names2.optString("zh", "")) : "";
            } catch (Exception e) {
                names[i] = "";
            }
        }
        // Labels follow actionList order with one per entry, and empty ones are kept, so label
        // positions match actionList positions.
        DropdownDialog dialog = new DropdownDialog(ctx, names, panel.selectorText, new PlayerHolder(panel));
        dialog.show();
    }

    /**
     * Maps the app language to a names key: a prefix of en or ru keeps that key, and anything
     * else, including null, gives zh. For example, en-US gives en.
     */
    private String getLangKey() {
        String lang = AppPrefs.getInstance(this.getContext()).getLanguage();
        return lang != null && (lang.startsWith("en") || lang.startsWith("ru")) ? lang.startsWith("ru") ? "ru" : "en" : "zh";
    }

    // Finds the command of the action named "stop" in any of the supported languages.
    public final String findStopCommand() {
        // Returns the cmd of the first entry whose zh name equals the fixed zh text, whose en name
        // is Stop in any case, or whose ru name matches the fixed ru text ignoring case. Returns
        // null if nothing matches or on error.
        try {
            Iterator iterator = this.actionList.iterator();
            while (iterator.hasNext()) {
                JSONObject item = (JSONObject) iterator.next();
                // Entries without a non-empty cmd or a names object are skipped, even if their
                // name matches.
                if (item == null) continue;
                String cmd = item.optString("cmd", null);
                if (cmd == null || cmd.isEmpty()) continue;
                JSONObject names = item.optJSONObject("names");
                if (names == null) continue;
                String zh = names.optString("zh", "");
                String en = names.optString("en", "");
                String ru = names.optString("ru", "");
                if ("\u505c\u6b62".equals(zh) || "Stop".equalsIgnoreCase(en) || "\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c".equalsIgnoreCase(ru)) {
                    return cmd;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Converts dp to pixels with the display density, e.g. 24 dp at density 3.0 is 72 px; callers
     * cast to int, which truncates.
     */
    public final float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    /**
     * First copies actions into the selected program, so reorders, additions and removals are
     * included, then stores all programs as one JSON array. Nothing is stored with an empty page
     * key. apply writes in the background, and any error is dropped.
     */
    public final void savePrograms() {
        if (this.pageKey.isEmpty()) return;
        try {
            this.storeActions();
            JSONArray arr = new JSONArray();
            Iterator iterator = this.programs.iterator();
            while (iterator.hasNext()) {
                JSONObject p = (JSONObject) iterator.next();
                arr.put(p);
            }
            AppPrefs appPrefs = AppPrefs.getInstance(this.getContext());
            String data = arr.toString();
            if (!this.pageKey.isEmpty()) {
                ((SharedPreferences) appPrefs.prefs).edit().putString("programming_data_".concat(this.pageKey), data).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Refills actions from the selected program, dropping entries that are not objects. Call
     * storeActions before changing selectedIndex, or added, removed or reordered entries of the
     * previous program are lost. An out-of-range index leaves actions empty and skips the refresh.
     */
    public final void loadActions() {
        ArrayList<JSONObject> dataList = this.actions;
        dataList.clear();
        if (this.selectedIndex >= 0 && this.selectedIndex < this.programs.size()) {
            try {
                JSONObject program = (JSONObject) this.programs.get(this.selectedIndex);
                JSONArray arr = program.optJSONArray("actions");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); ++i) {
                        JSONObject a = arr.optJSONObject(i);
                        if (a != null) dataList.add(a);
                    }
                }
            } catch (Exception ignored) {
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Replaces the selected program's actions array with a new array built from the actions list
     * in its current order. Does nothing when selectedIndex is out of range.
     */
    public final void storeActions() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.programs.size()) {
            try {
                JSONArray arr = new JSONArray();
                Iterator it = this.actions.iterator();
                while (it.hasNext()) {
                    JSONObject a = (JSONObject) it.next();
                    arr.put(a);
                }
                JSONObject program = (JSONObject) this.programs.get(this.selectedIndex);
                program.put("actions", arr);
            } catch (Exception ignored) {
            }
        }
    }
}
