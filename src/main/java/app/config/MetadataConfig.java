package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the light-brightness setting becomes a command, read from a program's metadata
 * ("lightBrightness"): a command per level (values), or a hex template (hex) whose byte at index
 * count is replaced by the level.
 */
public final class MetadataConfig {
    public final Object values;
    public final Object hex;
    public final int count;

    public MetadataConfig(String[] values, String hex, int count) {
        this.values = values;
        this.hex = hex;
        this.count = count;
    }

    /** null when the metadata has no brightness entry with levels or a template. */
    public static MetadataConfig fromMetadata(JSONObject metadata) {
        if (metadata == null) return null;
        JSONObject light = metadata.optJSONObject("lightBrightness");
        if (light == null) return null;
        JSONArray levels = light.optJSONArray("values");
        String[] values = null;
        if (levels != null && levels.length() > 0) {
            values = new String[levels.length()];
            for (int i = 0; i < values.length; i++) values[i] = levels.optString(i, null);
        }
        String hex = light.optString("hex", "").trim();
        if (values == null && hex.isEmpty()) return null;
        return new MetadataConfig(values, hex.isEmpty() ? null : hex, light.optInt("index", -1));
    }
}
