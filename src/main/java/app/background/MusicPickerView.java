/*
 * Builds a vertical panel for choosing the music of one linkage id: the constructor gathers
 * candidate items from a nested JSON config, restores the stored choice or selects the first item,
 * then lays out a header with an add button above a scrollable list of rows. musicList,
 * selectedUrl, previewUrl and previewPlayer are public state that MusicClickListener changes
 * before calling rebuildList, refreshSelection, saveSelection, updateAddButton or stopPreview to
 * bring views and preferences back in line. Each row's tag carries the views refreshSelection
 * restyles, so rows must be created by rebuildList. The choice is stored per linkage as a JSON
 * string through AppPrefs; copyPickedAudio copies a chosen Uri into the app's files dir, and the
 * preview player is released when the view leaves the window.
 */
package app.background;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.device.DrawableIds;
import app.prefs.AppPrefs;

import com.raldevan.app.ui.setting.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicPickerView extends LinearLayout {

    /**
     * Ordered row items; index 0 is the fallback selection, and the constructor's inserts check
     * containsUrl so each URL appears once.
     */
    public final ArrayList<MusicItem> musicList;
    /**
     * Matched by equals against each row's URL to mark it selected; null marks no row.
     */
    public String selectedUrl;
    /**
     * The trimmed source of the running preview, compared by MusicClickListener to detect a second
     * click on the same item.
     */
    public String previewUrl;
    public MediaPlayer previewPlayer;
    /**
     * Never null after construction; keys the stored choice and names the copied audio file.
     */
    public final String linkageId;
    public final LocalAudioPickCallback callback;
    public final ImageView addButton;
    public final LinearLayout listLayout;

    public MusicPickerView(SettingActivity settingActivity, String configJson, String linkageId, LocalAudioPickCallback callback) {
        super(settingActivity);
        this.musicList = new ArrayList();
        this.selectedUrl = null;
        this.previewUrl = null;
        this.previewPlayer = null;
        // A null id becomes "", which then skips restoring a saved choice because the lookup below
        // requires a non-empty id.
        this.linkageId = linkageId != null ? linkageId : "";
        this.callback = callback;
        setOrientation(1);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.musicList.clear();
        // Default display name, replaced only when a restored entry carries a non-empty name.
        String savedName = "Panama";
        boolean restored = false;
        if (configJson != null && !configJson.isEmpty()) {
            // Any parse error ends config parsing but keeps items already added.
            try {
                // The config nests JSON inside JSON: the outer object's "packages" object holds
                // "control_page" as a string, which is parsed again as its own document.
                JSONObject optJSONObject = new JSONObject(configJson).optJSONObject("packages");
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("control_page", "");
                    if (!optString.isEmpty()) {
                        JSONObject jSONObject = new JSONObject(optString);
                        // The item from the component tree goes first, ahead of the metadata list.
                        MusicItem parseFirstMusic = parseFirstMusic(jSONObject);
                        if (parseFirstMusic != null) {
                            this.musicList.add(parseFirstMusic);
                        }
                        JSONObject optJSONObject2 = jSONObject.optJSONObject("metadata");
                        if (optJSONObject2 != null) {
                            // later keys take precedence over earlier ones
                            JSONArray optJSONArray = optJSONObject2.optJSONArray("musics");
                            JSONArray optJSONArray2 = optJSONObject2.optJSONArray("controlMusicList");
                            if (optJSONArray2 != null) {
                                optJSONArray = optJSONArray2;
                            }
                            JSONArray optJSONArray3 = optJSONObject2.optJSONArray("musicList");
                            if (optJSONArray3 != null) {
                                optJSONArray = optJSONArray3;
                            }
                            JSONArray optJSONArray4 = optJSONObject2.optJSONArray("onLineMusicList");
                            if (optJSONArray4 != null) {
                                optJSONArray = optJSONArray4;
                            }
                            // Only the single chosen array is read, e.g. with both "musics" and
                            // "onLineMusicList" present only onLineMusicList entries are added.
                            if (optJSONArray != null) {
                                for (int i = 0; i < optJSONArray.length(); i++) {
                                    JSONObject optJSONObject3 = optJSONArray.optJSONObject(i);
                                    if (optJSONObject3 != null) {
                                        // Each field falls back to a second key when missing or
                                        // empty: "musicUrl" then "url", and "name" then "title",
                                        // then the default name.
                                        String optString2 = optJSONObject3.optString("musicUrl", null);
                                        if (optString2 == null || optString2.isEmpty()) {
                                            optString2 = optJSONObject3.optString("url", null);
                                        }
                                        // Whitespace-only URLs are skipped, but kept URLs are
                                        // stored untrimmed, unlike the component-tree item, which
                                        // is trimmed.
                                        if (optString2 != null && !optString2.trim().isEmpty()) {
                                            String optString3 = optJSONObject3.optString("name", null);
                                            if (optString3 == null || optString3.isEmpty()) {
                                                optString3 = optJSONObject3.optString("title", null);
                                            }
                                            if (optString3 == null || optString3.isEmpty()) {
                                                optString3 = "Panama";
                                            }
                                            // Duplicate URLs, including the component-tree item's,
                                            // are dropped so each row is unique.
                                            if (!containsUrl(optString2)) {
                                                this.musicList.add(new MusicItem(optString2, optString3, true));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
        ArrayList arrayList = this.musicList;
        // restore the saved choice for this linkage, else fall back to the first item
        try {
            AppPrefs prefs = AppPrefs.getInstance(getContext());
            String id = this.linkageId;
            // The stored choice lives under "music_linkage_bg_" plus the id; with an empty id
            // nothing is read.
            String string = (id == null || id.isEmpty()) ? null : ((SharedPreferences) prefs.preferences).getString("music_linkage_bg_" + id, null);
            if (string != null && !string.isEmpty()) {
                JSONObject jSONObject2 = new JSONObject(string);
                String optString4 = jSONObject2.optString("musicUrl", null);
                if (optString4 != null && !optString4.isEmpty()) {
                    // A missing isOnLine flag counts as online, so only entries stored with false
                    // are reinserted as local rows.
                    boolean optBoolean = jSONObject2.optBoolean("isOnLine", true);
                    String optString5 = jSONObject2.optString("name", null);
                    if (optString5 != null && !optString5.isEmpty()) {
                        savedName = optString5;
                    }
                    // The stored URL becomes the selection even if no row holds it, in which case
                    // no row shows as selected.
                    this.selectedUrl = optString4;
                    if (!containsUrl(optString4) && !optBoolean) {
                        MusicItem musicItem = new MusicItem(optString4, savedName, false);
                        if (arrayList.isEmpty()) {
                            arrayList.add(musicItem);
                        } else {
                            // For a non-empty list min(1, size) is always 1, so the local item
                            // goes second: [A, B] becomes [A, L, B].
                            arrayList.add(Math.min(1, arrayList.size()), musicItem);
                        }
                    }
                    restored = true;
                }
            }
        } catch (Exception unused2) {
        }
        // With no stored choice the first item is selected and saved, so later constructions take
        // the restore path.
        if (!restored && !arrayList.isEmpty()) {
            this.selectedUrl = ((MusicItem) arrayList.get(0)).url;
            saveSelection((MusicItem) arrayList.get(0));
        }
        float dpScale = dpScale();
        // dp values become pixels by multiplying by the density scale, e.g. 24 dp at a scale of
        // 2.0 gives 48 px padding.
        int i2 = (int) (24.0f * dpScale);
        setPadding(i2, i2, i2, i2);
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(0);
        headerLayout.setGravity(16);
        addView(headerLayout, new LinearLayout.LayoutParams(-1, -2));
        TextView textView = new TextView(getContext());
        textView.setText(getContext().getString(2131887306));
        textView.setTextSize(2, 15.0f);
        textView.setTextColor(-1);
        headerLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.addButton = new ImageView(getContext());
        this.addButton.setImageResource(android.R.drawable.ic_input_add);
        this.addButton.setColorFilter(-1);
        int i3 = (int) (26.0f * dpScale);
        headerLayout.addView(this.addButton, new LinearLayout.LayoutParams(i3, i3));
        this.addButton.setOnClickListener(new ClickDispatcher(1, this));
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setFillViewport(true);
        // Height 0 with weight 1 lets the scroll area take all height left below the header.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        layoutParams.topMargin = (int) (18.0f * dpScale);
        addView(scrollView, layoutParams);
        // listLayout must be set before rebuildList runs, since that method returns early while it
        // is null.
        this.listLayout = new LinearLayout(getContext());
        this.listLayout.setOrientation(1);
        scrollView.addView(this.listLayout, new FrameLayout.LayoutParams(-1, -2));
        rebuildList();
        updateAddButton();
        refreshSelection();
    }

    /**
     * Depth-first, pre-order search over the array and each element's "children" arrays, returning
     * the first object whose componentName equals str; a null array yields null and str must not
     * be null. For [{children:[{componentName:"Music"}]}] the nested object is returned.
     */
    public static JSONObject findComponent(String str, JSONArray jSONArray) {
        JSONObject findComponent;
        if (jSONArray == null) {
            return null;
        }
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject2 = jSONArray.optJSONObject(i);
            if (optJSONObject2 != null) {
                if (str.equals(optJSONObject2.optString("componentName", ""))) {
                    return optJSONObject2;
                }
                JSONArray optJSONArray = optJSONObject2.optJSONArray("children");
                if (optJSONArray != null && (findComponent = findComponent(str, optJSONArray)) != null) {
                    return findComponent;
                }
            }
        }
        return null;
    }

    /**
     * Extracts one item from the page: the tree comes from "componentsTree", else "components",
     * and a "Music" component is preferred over "LocalMusic". If a Music component is found
     * without "props", null is returned without trying LocalMusic. The URL comes from the first
     * entry of props.musics ("musicUrl", then "url"), else from props itself; it is trimmed, blank
     * yields null, and the name is always the default literal.
     */
    public static MusicItem parseFirstMusic(JSONObject jSONObject) {
        String optString;
        JSONArray optJSONArray = jSONObject.optJSONArray("componentsTree");
        if (optJSONArray == null) {
            optJSONArray = jSONObject.optJSONArray("components");
        }
        if (optJSONArray == null) {
            return null;
        }
        JSONObject findComponent = findComponent("Music", optJSONArray);
        if (findComponent == null) {
            findComponent = findComponent("LocalMusic", optJSONArray);
        }
        if (findComponent == null) {
            return null;
        }
        JSONObject optJSONObject = findComponent.optJSONObject("props");
        if (optJSONObject == null) {
            return null;
        }
        String str = null;
        JSONArray optJSONArray2 = optJSONObject.optJSONArray("musics");
        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
            JSONObject optJSONObject2 = optJSONArray2.optJSONObject(0);
            if (optJSONObject2 != null) {
                optString = optJSONObject2.optString("musicUrl", null);
                if (optString == null || optString.isEmpty()) {
                    optString = optJSONObject2.optString("url", null);
                }
            } else {
                optString = null;
            }
        } else {
            optString = null;
        }
        if (optString == null || optString.isEmpty()) {
            String optString2 = optJSONObject.optString("musicUrl", null);
            if (optString2 == null || optString2.isEmpty()) {
                optString2 = optJSONObject.optString("url", null);
            }
            if (optString2 != null) {
                str = optString2;
            }
        } else {
            str = optString;
        }
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        return new MusicItem(str.trim(), "Panama", true);
    }

    // draws an L-shaped corner mark (two bars) at the corner given by the gravity
    public final void addCornerMarks(FrameLayout frameLayout, int i, int i7, int i8, int i9) {
        // Each flag is true only when the full mask is present in i, so combined values like the
        // four passed by rebuildList each set exactly one vertical and one horizontal flag.
        boolean z3 = (i & 48) == 48;
        boolean z4 = (i & 80) == 80;
        boolean z5 = (i & 8388611) == 8388611;
        boolean z8 = (i & 8388613) == 8388613;
        // The layout gravity keeps one vertical and one horizontal part: without the 48 mask the
        // bars sit on the 80 side, and without the 8388611 mask on the 8388613 side.
        int i10 = (z3 ? 48 : 80) | (z5 ? 8388611 : 8388613);
        View view = new View(getContext());
        view.setBackgroundColor(-1);
        // The first bar is i7 wide and i8 tall; the second swaps them, so the pair meets at the
        // corner as an L, e.g. 10 dp by 1.5 dp from rebuildList.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i7, i8, i10);
        // Margin i9 is applied only on the edges the flags select, so it insets the L from its own
        // corner.
        if (z5) {
            layoutParams.leftMargin = i9;
        }
        if (z8) {
            layoutParams.rightMargin = i9;
        }
        if (z3) {
            layoutParams.topMargin = i9;
        }
        if (z4) {
            layoutParams.bottomMargin = i9;
        }
        frameLayout.addView(view, layoutParams);
        View view2 = new View(getContext());
        view2.setBackgroundColor(-1);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(i8, i7, i10);
        if (z5) {
            layoutParams2.leftMargin = i9;
        }
        if (z8) {
            layoutParams2.rightMargin = i9;
        }
        if (z3) {
            layoutParams2.topMargin = i9;
        }
        if (z4) {
            layoutParams2.bottomMargin = i9;
        }
        frameLayout.addView(view2, layoutParams2);
    }

    /**
     * Exact string comparison with no trimming, so " a" and "a" count as different URLs; str must
     * not be null.
     */
    public final boolean containsUrl(String str) {
        Iterator it = this.musicList.iterator();
        while (it.hasNext()) {
            MusicItem musicItem = (MusicItem) it.next();
            if (str.equals(musicItem.url)) {
                return true;
            }
        }
        return false;
    }

    public final String copyPickedAudio(Uri uri, String str) {
        try {
            String trim = str.trim().replace("/", "_").replace("\\", "_").replace(":", "_");
            if (trim.isEmpty()) trim = "local_music";
            int lastIndexOf = trim.lastIndexOf('.');
            String substring = (lastIndexOf > 0 && lastIndexOf < trim.length() - 1) ? trim.substring(lastIndexOf) : "";
            if (substring.isEmpty()) substring = ".mp3";
            File filesDir = getContext().getFilesDir();
            if (filesDir == null) return null;
            StringBuilder sb = new StringBuilder("music_replace_");
            Object obj = this.linkageId;
            if (obj == null) obj = "default";
            sb.append(obj);
            sb.append(substring);
            File file = new File(filesDir, sb.toString());
            InputStream openInputStream = getContext().getContentResolver().openInputStream(uri);
            try {
                // Opened with append false, so an existing copy is truncated before writing.
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                try {
                    if (openInputStream != null) {
                        byte[] bArr = new byte[8192];
                        while (true) {
                            // Copies in 8 KiB chunks until read returns a negative count at end of
                            // stream.
                            int read = openInputStream.read(bArr);
                            if (read < 0) break;
                            fileOutputStream.write(bArr, 0, read);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The output stream is flushed and closed before the URL is built, so the
                        // file is complete when the caller uses it.
                        String str2 = "file://" + file.getAbsolutePath();
                        if (openInputStream != null) openInputStream.close();
                        return str2;
                    }
                    fileOutputStream.close();
                    if (openInputStream != null) openInputStream.close();
                    return null;
                } catch (Throwable th) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
        } catch (Exception e) {
            Log.e("MusicReplace", "copyPickedAudioToAppFiles exception", e);
            return null;
        }
    }

    /**
     * Unit 1 of applyDimension is dp, so converting 1 dp yields the pixels per dp for this
     * display.
     */
    public final float dpScale() {
        return TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
    }

    /**
     * Discards all rows and builds one per musicList entry: a bordered frame holding a status
     * icon, the name, a hidden corner-mark overlay and, for local items, a delete button, then
     * calls refreshSelection to style the selected row.
     */
    public final void rebuildList() {
        if (this.listLayout == null) {
            return;
        }
        this.listLayout.removeAllViews();
        ArrayList arrayList = this.musicList;
        float dpScale = dpScale();
        int i2 = 0;
        while (true) {
            if (i2 >= arrayList.size()) {
                break;
            }
            MusicItem musicItem = (MusicItem) arrayList.get(i2);
            float dpScale2 = MusicPickerView.this.dpScale();
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setClipChildren(false);
            frameLayout.setClipToPadding(false);
            FrameLayout frameLayout2 = new FrameLayout(getContext());
            GradientDrawable border = app.util.InlineHelpers.filledDrawable(0);
            border.setStroke((int) (dpScale2 * 1.0f), 872415231);
            frameLayout2.setBackground(border);
            frameLayout.addView(frameLayout2, new FrameLayout.LayoutParams(-1, -1));
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int i3 = (int) (dpScale2 * 12.0f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i3, i3, 8388627);
            layoutParams.leftMargin = i3;
            frameLayout.addView(imageView, layoutParams);
            TextView textView = new TextView(getContext());
            textView.setText(musicItem.name);
            textView.setTextSize(2, 13.0f);
            textView.setTextColor(-1);
            textView.setGravity(8388627);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 8388627);
            layoutParams2.leftMargin = (int) (30.0f * dpScale2);
            frameLayout.addView(textView, layoutParams2);
            FrameLayout frameLayout3 = new FrameLayout(getContext());
            frameLayout3.setClipChildren(false);
            frameLayout3.setClipToPadding(false);
            frameLayout.addView(frameLayout3, new FrameLayout.LayoutParams(-1, -1));
            int i4 = (int) (dpScale2 * 10.0f);
            // Bars are at least 1 px thick, e.g. a scale of 0.5 gives 0.75, which truncates to 0
            // and is raised to 1.
            int max = Math.max(1, (int) (1.5f * dpScale2));
            int i5 = (int) (0.0f * dpScale2);
            addCornerMarks(frameLayout3, 8388659, i4, max, i5);
            addCornerMarks(frameLayout3, 8388661, i4, max, i5);
            addCornerMarks(frameLayout3, 8388691, i4, max, i5);
            addCornerMarks(frameLayout3, 8388693, i4, max, i5);
            // The overlay starts hidden; refreshSelection makes it visible only for the selected
            // row.
            frameLayout3.setVisibility(8);
            // only local items can be deleted
            if (!musicItem.online) {
                ImageView imageView2 = new ImageView(getContext());
                imageView2.setImageResource(DrawableIds.delete);
                int i6 = (int) (20.0f * dpScale2);
                FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(i6, i6, 8388629);
                layoutParams3.rightMargin = (int) (14.0f * dpScale2);
                frameLayout.addView(imageView2, layoutParams3);
                // Mode 0 makes the delete button remove this item; the row itself uses mode 1,
                // which selects and previews.
                imageView2.setOnClickListener(new MusicClickListener(MusicPickerView.this, musicItem, 0));
            }
            // tag holds {item, check icon, corner marks, border} for refreshSelection
            frameLayout.setTag(new Object[]{musicItem, imageView, frameLayout3, border});
            frameLayout.setOnClickListener(new MusicClickListener(this, musicItem, 1));
            // Rows are 44 dp tall with 10 dp below each.
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, (int) (44.0f * dpScale));
            layoutParams4.bottomMargin = (int) (dpScale * 10.0f);
            this.listLayout.addView(frameLayout, layoutParams4);
            i2++;
        }
        refreshSelection();
    }

    /**
     * Walks the rows and restyles each from its tag: the selected row gets the check icon, a
     * visible corner overlay and a thinner border, the others the unchecked icon and hidden
     * overlay. Children whose tag is not an Object[] are skipped. Only views are touched, so
     * callers change selectedUrl first.
     */
    public final void refreshSelection() {
        if (this.listLayout == null) {
            return;
        }
        for (int i = 0; i < this.listLayout.getChildCount(); i++) {
            Object tag = this.listLayout.getChildAt(i).getTag();
            if (tag instanceof Object[]) {
                Object[] objArr = (Object[]) tag;
                boolean selected = this.selectedUrl != null && this.selectedUrl.equals(((MusicItem) objArr[0]).url);
                ImageView imageView = (ImageView) objArr[1];
                if (imageView != null) {
                    imageView.setImageResource(selected ? DrawableIds.check : DrawableIds.un_check);
                }
                View view = (View) objArr[2];
                if (view != null) {
                    view.setVisibility(selected ? 0 : 8);
                }
                GradientDrawable gradientDrawable = (GradientDrawable) objArr[3];
                if (gradientDrawable != null) {
                    float dpScale2 = dpScale();
                    float f2 = 1.0f;
                    if (selected) {
                        f2 = 0.5f;
                    }
                    // The selected border is 0.5 dp and others 1 dp, truncated to whole pixels,
                    // e.g. at a scale of 1.0 the selected stroke becomes 0 px.
                    gradientDrawable.setStroke((int) (dpScale2 * f2), 872415231);
                }
            }
        }
    }

    /**
     * Stores musicUrl, name and isOnLine, the same keys the constructor reads back on restore; any
     * failure is swallowed, leaving the earlier stored value.
     */
    public final void saveSelection(MusicItem musicItem) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("musicUrl", musicItem.url);
            jSONObject.put("name", musicItem.name);
            jSONObject.put("isOnLine", musicItem.online);
            AppPrefs.getInstance(getContext()).saveMusicLinkage(this.linkageId, jSONObject.toString());
        } catch (Exception unused) {
        }
    }

    /**
     * Stops and releases the player and nulls the field, so repeated calls do nothing more;
     * previewUrl is cleared even when no player exists.
     */
    public final void stopPreview() {
        try {
            MediaPlayer mediaPlayer = this.previewPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                this.previewPlayer.release();
                this.previewPlayer = null;
            }
            this.previewUrl = null;
        } catch (Exception unused) {
        }
    }

    // the add button is shown only while no local item exists
    public final void updateAddButton() {
        if (this.addButton == null) {
            return;
        }
        // An empty list has no local item, so the button stays visible.
        Iterator it = this.musicList.iterator();
        boolean z = true;
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!((MusicItem) it.next()).online) {
                z = false;
                break;
            }
        }
        this.addButton.setVisibility(z ? 0 : 8);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPreview();
    }
}
