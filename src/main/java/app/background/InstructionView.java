/*
 * Builds a padded vertical column of images for the instruction page of a settings JSON document.
 * The constructor asks findInstruction for the page named "instruction", which sits inside a JSON
 * string stored under packages.setting_page. It then walks that page's data items, or the page
 * alone when data is missing or empty. For each item it picks an image path by language and loads
 * it from a URI with Glide or ImageLoader, or looks it up as a drawable by name. Any exception
 * ends the build silently and keeps whatever images were already added.
 */
package app.background;

import app.ui.handlers.ImageLoader;
import app.device.DrawableIds;
import com.raldevan.app.R;
import app.image.CornerTransform;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.raldevan.app.ui.setting.SettingActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InstructionView extends LinearLayout {
    /**
     * Raw settings JSON. It is set before findInstruction runs in the constructor, because
     * findInstruction reads it.
     */
    public final String json;

    public InstructionView(SettingActivity activity, String pageContentJson) {
        super(activity);
        this.json = pageContentJson;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Pixels per dp, so 24.0f * density is a 24dp padding and 16.0f * density is a 16dp gap.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24.0f * density);
        contentLayout.setPadding(padding, padding, padding, padding);
        addView(contentLayout, new LinearLayout.LayoutParams(-1, -1));

        try {
            JSONObject instruction = findInstruction();
            if (instruction != null) {
                // A page without a non-empty data array is treated as a single item, so its own
                // imgs object is used.
                JSONArray dataArray = instruction.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) {
                    dataArray = new JSONArray();
                    dataArray.put(instruction);
                }

                // The UI language is reduced to zh, ru or en. Any other language, or a null
                // locale, falls to en.
                Locale locale = com.bumptech.glide.c_2.primaryLocale(getResources().getConfiguration());
                String language = locale != null ? locale.getLanguage() : "en";
                String lang = language.startsWith("zh") ? "zh" : (language.startsWith("ru") ? "ru" : "en");

                // Only flips after an image view is actually added, so skipped items don't cause a
                // top margin on the first image shown.
                boolean isFirst = true;
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.optJSONObject(i);
                    if (item == null) continue;

                    String imgPath = null;
                    // The fallback order is the chosen language, then en, then zh. For example,
                    // with lang "ru" and imgs {"en":"a.png"}, the result is "a.png". With no
                    // usable entry, imgPath stays null and the item is skipped below.
                    JSONObject imgs = item.optJSONObject("imgs");
                    if (imgs != null) {
                        imgPath = imgs.optString(lang, null);
                        if (imgPath == null || imgPath.isEmpty()) {
                            imgPath = imgs.optString("en", null);
                            if (imgPath == null || imgPath.isEmpty()) {
                                imgPath = imgs.optString("zh", null);
                                if (imgPath == null || imgPath.isEmpty()) {
                                    imgPath = null;
                                }
                            }
                        }
                    }

                    if (imgPath == null || imgPath.trim().isEmpty()) {
                        continue;
                    }

                    ImageView imageView = new ImageView(getContext());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(-1, -2);
                    // Every image after the first one added gets a 16dp top margin.
                    if (!isFirst) {
                        imgParams.topMargin = (int) (16.0f * density);
                    }
                    contentLayout.addView(imageView, imgParams);

                    String source = imgPath.trim();
                    int resId = 0;
                    if (source != null && (source.toLowerCase(Locale.ROOT).startsWith("http://") ||
                            source.toLowerCase(Locale.ROOT).startsWith("https://") ||
                            source.toLowerCase(Locale.ROOT).startsWith("file://") ||
                            source.toLowerCase(Locale.ROOT).startsWith("content://"))) {

                        // ImageLoader decides whether the source gets a CornerTransform(5).
                        // Otherwise Glide loads it directly into the view.
                        if (ImageLoader.needsTransform(source)) {
                            ImageLoader.loadWithTransform(getContext(), imageView, source, new CornerTransform(5), null);
                        } else {
                            Glide.with(getContext()).load(source).into(imageView);
                        }
                    } else {
                        // Local images are resolved by drawable name, without the file extension
                        if (source != null && !source.trim().isEmpty()) {
                            String localName = source.trim();
                            // A cut happens only when dotIdx > 0, so a name whose only separator
                            // is at index 0 is kept whole.
                            int dotIdx = localName.lastIndexOf(46);
                            if (dotIdx > 0) localName = localName.substring(0, dotIdx);
                            try {
                                // First tries a public static int field with that name on
                                // DrawableIds. Any failure, such as a missing field, falls back to
                                // a runtime lookup in the app package's drawable resources.
                                resId = DrawableIds.class.getField(localName).getInt(null);
                            } catch (Throwable t) {
                                String pkg = R.class.getPackage().getName();
                                resId = getResources().getIdentifier(localName, "drawable", pkg);
                            }
                        }
                        // getIdentifier returns 0 when nothing matches. The image view then stays
                        // empty, but it has already been added and still takes part in the margin
                        // logic.
                        if (resId != 0) {
                            imageView.setImageResource(resId);
                        }
                    }
                    isFirst = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks root → packages → setting_page and returns the first page whose name is "instruction".
     * The setting_page value is a string that is parsed again as its own JSON object. It returns
     * null for empty json, any missing level, no matching page, or a parse error.
     */
    public final JSONObject findInstruction() {
        if (this.json != null && !this.json.isEmpty()) {
            try {
                JSONObject root = new JSONObject(this.json);
                JSONObject packages = root.optJSONObject("packages");
                if (packages == null) return null;

                String settingPageStr = packages.optString("setting_page", "");
                // optString falls back to "", so a missing setting_page returns null here.
                if (settingPageStr == null || settingPageStr.isEmpty()) return null;

                JSONObject settingPageRoot = new JSONObject(settingPageStr);
                JSONArray pages = settingPageRoot.optJSONArray("pages");
                if (pages == null) return null;

                // Pages that aren't objects or that lack a name are skipped. With two
                // "instruction" pages, the earlier one wins.
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.optJSONObject(i);
                    if (page != null && "instruction".equals(page.optString("name", ""))) {
                        return page;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
