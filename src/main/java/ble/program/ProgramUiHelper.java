/*
 * Static helpers for the BLE program screen. They build styled TextView buttons and speed tiles,
 * restyle those tiles and a speed selector, and convert saved programs to and from JSON. Speed
 * tiles hold child views tagged "label", "badge" and "bolt", which setBadgeSelected later finds by
 * tag to switch between the selected and plain look. Program libraries are stored as one JSON
 * string per key in AppPrefs' SharedPreferences: savePrograms writes {"programs": [...]} through
 * programToJson, and loadPrograms reads it back through parseProgram, which drops entries without
 * an id or a usable name.
 */
package ble.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DrawableIds;
import app.runner.StringUtils;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import app.util.InlineHelpers;
import app.mall.SortComparator;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProgramUiHelper {
    /**
     * The selector choices, index-aligned with the options array in updateSpeedSelector, so that
     * array may hold at most five views.
     */
    public static final float[] SPEED_OPTIONS = {0.5f, 1.0f, 1.5f, 2.0f, 3.0f};

    /**
     * Centered (gravity 17) bold 16sp label (unit 2 is SP) on a 14dp rounded fill, marked
     * clickable and focusable so it takes taps and key focus.
     */
    public static TextView createButton(BluetoothProgrammableActivity activity, String label, int bgColor, int textColor) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setGravity(17);
        button.setTextColor(textColor);
        button.setTextSize(2, 16.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackground(roundedBackground(dpToPixels(activity, 14), bgColor));
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    /**
     * Same shape as createButton but with 15sp text and a 20dp corner radius, built directly
     * rather than through roundedBackground.
     */
    public static TextView createAccentButton(BluetoothProgrammableActivity activity, String label, int bgColor, int textColor) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setGravity(17);
        button.setTextColor(textColor);
        button.setTextSize(2, 15.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = InlineHelpers.shapeDrawable(0);
        background.setCornerRadius(activityDpToPixels(activity, 20));
        background.setColor(bgColor);
        button.setBackground(background);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    /**
     * Restyles a tile built by createSpeedItem. Selected tiles get a filled frame with a 2dp
     * accent stroke, accent label text and a visible check badge (0 is VISIBLE). Unselected tiles
     * get a plain fill, no stroke, dark text and a badge set to GONE (8). A missing tagged child
     * is skipped.
     */
    public static void setBadgeSelected(BluetoothProgrammableActivity activity, FrameLayout container, boolean selected) {
        int accent = -29638;
        TextView label = (TextView) container.findViewWithTag("label");
        View badge = container.findViewWithTag("badge");
        GradientDrawable frame = InlineHelpers.shapeDrawable(0);
        frame.setCornerRadius(activityDpToPixels(activity, 12));
        if (selected) {
            frame.setColor(-70440);
            frame.setStroke(activityDpToPixels(activity, 2), -29638);
        } else {
            frame.setColor(-1510918);
            frame.setStroke(0, 0);
        }
        container.setBackground(frame);
        if (label != null) {
            if (!selected) {
                accent = -15065302;
            }
            label.setTextColor(accent);
        }
        if (badge != null) {
            badge.setVisibility(selected ? 0 : 8);
        }
    }

    public static BleProgramStep newProgramBlock(BleMoveAction action, int speed, float durationSec) {
        // Template steps all share the id "tpl", so the id does not tell steps from this helper
        // apart.
        return new BleProgramStep("tpl", action, speed, durationSec);
    }

    /**
     * Builds a tile that stacks a bolt icon over a speed label, centered in a FrameLayout, with a
     * round check badge pinned to the top-end corner. Speed 1 picks the high bolt image and any
     * other value the low one. The tags set here are what setBadgeSelected looks up, and the badge
     * starts visible until that method runs.
     */
    public static FrameLayout createSpeedItem(BluetoothProgrammableActivity activity, int speed) {
        FrameLayout container = new FrameLayout(activity);
        container.setClickable(true);
        container.setFocusable(true);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        content.setGravity(1);
        container.addView(content, new FrameLayout.LayoutParams(-2, -2, 17));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(speed == 1 ? DrawableIds.ble_speed_opt_bolt_high : DrawableIds.ble_speed_opt_bolt_low);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setTag("bolt");
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(activityDpToPixels(activity, 22), activityDpToPixels(activity, 36));
        iconParams.bottomMargin = activityDpToPixels(activity, 4);
        iconParams.gravity = 1;
        content.addView(icon, iconParams);
        TextView label = new TextView(activity);
        label.setText(StringUtils.speedLabel(speed));
        label.setTextSize(2, 14.0f);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setGravity(17);
        label.setIncludeFontPadding(false);
        label.setTag("label");
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
        labelParams.gravity = 1;
        content.addView(label, labelParams);
        TextView badge = new TextView(activity);
        badge.setText("✓");
        badge.setGravity(17);
        badge.setTextColor(-1);
        badge.setTextSize(2, 10.0f);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setIncludeFontPadding(false);
        badge.setTag("badge");
        int size = activityDpToPixels(activity, 16);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(1);
        oval.setColor(-29638);
        badge.setBackground(oval);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(size, size);
        // 8388661 is Gravity.TOP | Gravity.END, so the badge follows the layout direction.
        badgeParams.gravity = 8388661;
        badgeParams.topMargin = activityDpToPixels(activity, 6);
        badgeParams.rightMargin = activityDpToPixels(activity, 6);
        container.addView(badge, badgeParams);
        return container;
    }

    public static TextView createLargeButton(BluetoothProgrammableActivity activity, String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(17);
        button.setTextColor(-15065302);
        button.setTextSize(2, 24.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setBackground(roundedBackground(dpToPixels(activity, 22), -1510918));
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    /**
     * Removes every whitespace run (not only the ends), then keeps at most four code points.
     * Example: " ab cd ef " becomes "abcdef" and then "abcd". Counting code points keeps a
     * surrogate pair whole. Null or all-whitespace input gives "".
     */
    public static String truncateName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim().replaceAll("\\s+", "");
        if (trimmed.isEmpty()) {
            return "";
        }
        int cp = Math.min(4, trimmed.codePointCount(0, trimmed.length()));
        return trimmed.substring(0, trimmed.offsetByCodePoints(0, cp));
    }

    /**
     * Builds a new BleProgramStep for each entry, so editing a copied step does not change the
     * source list's steps. The field values are passed over as they are.
     */
    public static ArrayList<BleProgramStep> copyBlocks(ArrayList<BleProgramStep> source) {
        ArrayList<BleProgramStep> copy = new ArrayList(source.size());
        for (BleProgramStep block : source) {
            copy.add(new BleProgramStep(block.id, block.action, block.speed, block.durationSec));
        }
        return copy;
    }

    /**
     * Rounds density times dp to the nearest pixel. For example, density 2.75 and 14dp give 38.5,
     * which rounds to 39.
     */
    public static int dpToPixels(Context context, int dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    public static int activityDpToPixels(BluetoothProgrammableActivity activity, int dp) {
        return Math.round(activity.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Returns null when the id is empty or the name is empty after truncateName, and also on any
     * exception. Non-object entries in "blocks" are skipped. A missing "updatedAt" becomes 0 and a
     * missing "verticalTimeline" becomes false.
     */
    public static DeviceItem parseProgram(JSONObject object) {
        try {
            String id = object.optString("id", "");
            String name = truncateName(object.optString("name", ""));
            if (id.isEmpty() || name.isEmpty()) {
                return null;
            }
            ArrayList<BleProgramStep> blocks = new ArrayList();
            JSONArray blocksArray = object.optJSONArray("blocks");
            if (blocksArray != null) {
                int i = 0;
                while (true) {
                    int index = i;
                    if (index >= blocksArray.length()) {
                        break;
                    }
                    JSONObject blockObject = blocksArray.optJSONObject(index);
                    if (blockObject != null) {
                        blocks.add(BleProgramStep.fromJson(blockObject));
                    }
                    i = index + 1;
                }
            }
            DeviceItem program = new DeviceItem(id, name, object.optLong("updatedAt", 0L), object.optBoolean("verticalTimeline", false), blocks);
            return program;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts a name that still has at least one code point after whitespace is removed.
     * truncateName already caps the result at four code points.
     */
    public static boolean isValidName(String name) {
        String trimmed = truncateName(name);
        return !trimmed.isEmpty() && trimmed.codePointCount(0, trimmed.length()) <= 4;
    }

    /**
     * Reads the JSON stored under "ble_program_library_" plus key. A null or empty key, a missing
     * value or an unparsable root all yield an empty list. Entries that parseProgram rejects are
     * dropped, and the list is sorted only when the "programs" array exists.
     */
    public static ArrayList<DeviceItem> loadPrograms(Context context, String key) {
        ArrayList<DeviceItem> programs = new ArrayList();
        try {
            AppPrefs prefs = AppPrefs.getInstance(context);
            String value = null;
            if (key != null && !key.isEmpty()) {
                value = ((SharedPreferences) prefs.preferences).getString("ble_program_library_" + key, null);
            }
            if (!TextUtils.isEmpty(value)) {
                JSONArray array = new JSONObject(value).optJSONArray("programs");
                if (array != null) {
                    int i = 0;
                    while (true) {
                        int index = i;
                        if (index >= array.length()) {
                            break;
                        }
                        JSONObject object = array.optJSONObject(index);
                        if (object != null) {
                            DeviceItem program = parseProgram(object);
                            if (program != null) {
                                programs.add(program);
                            }
                        }
                        i = index + 1;
                    }
                    Collections.sort(programs, new SortComparator(6));
                }
            }
        } catch (Exception e) {
        }
        return programs;
    }

    /**
     * Writes the value into the caption with one decimal in Locale.US, so the separator is always
     * a dot. It then highlights every option whose SPEED_OPTIONS entry is within 0.01 of the
     * value. Minus stays enabled only above 0.51 and plus only below 59.99, matching the 0.5 to 60
     * range of clampSpeed. A disabled control is dimmed to 40% alpha.
     */
    public static void updateSpeedSelector(Context context, TextView caption, TextView[] options, float value, TextView minus, TextView plus) {
        int bg;
        caption.setText(context.getString(2131886379, String.format(Locale.US, "%.1f", Float.valueOf(value))));
        for (int i = 0; i < options.length; i++) {
            boolean active = Math.abs(SPEED_OPTIONS[i] - value) < 0.01f;
            if (active) {
                bg = -29638;
            } else {
                bg = -1510918;
            }
            options[i].setBackground(roundedBackground(dpToPixels(context, 10), bg));
            options[i].setTextColor(active ? -1 : -15065302);
            options[i].setTypeface(active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        boolean canDecrease = value > 0.51f;
        boolean canIncrease = value < 59.99f;
        minus.setEnabled(canDecrease);
        plus.setEnabled(canIncrease);
        minus.setAlpha(minus.isEnabled() ? 1.0f : 0.4f);
        plus.setAlpha(plus.isEnabled() ? 1.0f : 0.4f);
    }

    public static GradientDrawable roundedBackground(int radius, int color) {
        GradientDrawable drawable = InlineHelpers.shapeDrawable(0);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Serializes every program into {"programs": [...]} under the same key prefix that
     * loadPrograms reads. apply() writes in the background. A null or empty key stores nothing,
     * and a JSON failure silently skips the save.
     */
    public static void savePrograms(Context context, String key, ArrayList<DeviceItem> programs) {
        try {
            JSONObject root = new JSONObject();
            JSONArray array = new JSONArray();
            for (DeviceItem program : programs) {
                array.put(programToJson(program));
            }
            root.put("programs", array);
            AppPrefs prefs = AppPrefs.getInstance(context);
            String value = root.toString();
            if (key != null && !key.isEmpty()) {
                ((SharedPreferences) prefs.preferences).edit().putString("ble_program_library_" + key, value).apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * NaN or infinite input becomes 1.5. The value is then snapped to the nearest multiple of 0.5
     * and held to 0.5..60. Examples: 1.74 / 0.5 = 3.48, which rounds to 3 and gives 1.5; 0.1
     * rounds to 0 and is raised to 0.5; 75 becomes 60.
     */
    public static float clampSpeed(Float value) {
        float f = !Float.isNaN(value.floatValue()) && !Float.isInfinite(value.floatValue()) ? value.floatValue() : 1.5f;
        return Math.max(0.5f, Math.min(60.0f, Math.round(f / 0.5f) * 0.5f));
    }

    /**
     * Uses the same keys parseProgram reads; the program's time is stored as "updatedAt", and each
     * step is written by its own toJson.
     */
    public static JSONObject programToJson(DeviceItem program) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", program.id);
        object.put("name", program.name);
        object.put("updatedAt", program.time);
        object.put("verticalTimeline", program.verticalTimeline);
        JSONArray blocks = new JSONArray();
        for (BleProgramStep block : program.steps) {
            blocks.put(block.toJson());
        }
        object.put("blocks", blocks);
        return object;
    }
}
