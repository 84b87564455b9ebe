package app.mall;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONArray;

/**
 * In mode 2 this is a texture pool, with free textures in payload and in-use textures in owner.
 * The other constructors reuse the same fields for unrelated values.
 * That pool (media3) and modes 3 and 4 (the sheet behaviours' settling) are library code that the
 * minified build merged here; it runs from the libraries themselves.
 */
public final class TexturePool {
    // Selects which of the constructors built this instance and how the shared fields are used.
    public final int mode;
    public int count;
    public boolean useHalfFloat;
    public final Object payload;
    public final Object owner;

    /**
     * Keeps count within 0..100, so 150 becomes 100 and -5 becomes 0. A null location is stored as
     * an empty string.
     */
    public TexturePool(
            String sdpCandidatesAsyncSource,
            boolean generateSdpCallerIdentification,
            String bundleLocationRequirement,
            int sdpRequirements) {
        this.mode = 1;
        this.useHalfFloat = generateSdpCallerIdentification;
        this.owner = sdpCandidatesAsyncSource;
        this.count = Math.max(0, Math.min(100, sdpRequirements));
        this.payload = bundleLocationRequirement == null ? "" : bundleLocationRequirement;
    }

    /**
     * A null message is replaced by an app string resource. The result is built in mode 0 with an
     * empty array.
     */
    public static TexturePool fromMessage(String message) {
        return new TexturePool(false, new JSONArray(), 0, message == null ? RaldevanApplication.getAppString(2131887164) : message);
    }

    public TexturePool(boolean disabled, JSONArray tunnels, int fallback, String serializedId) {
        this.mode = 0;
        this.useHalfFloat = disabled;
        this.payload = tunnels;
        this.count = fallback;
        this.owner = serializedId;
    }
}
