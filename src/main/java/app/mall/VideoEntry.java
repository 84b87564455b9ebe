package app.mall;

import org.json.JSONObject;

/**
 * A video entry with its video path, cover path and metadata.
 */
public final class VideoEntry {
    public final String id;
    public final String videoPath;
    public final String coverPath;
    public final long createdAtMs;
    public final String title;
    public final String description;
    public final int durationSec;

    public VideoEntry(String id, String videoPath, String coverPath, long createdAtMs,
               String title, String description, int durationSec) {
        this.id = id;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.createdAtMs = createdAtMs;
        this.title = title;
        this.description = description;
        this.durationSec = durationSec;
    }

    /** Deserialise a JSONObject into a {@link VideoEntry}; returns null if required fields are missing. */
    public static VideoEntry fromJson(JSONObject o) {
        // id and videoPath are required. The other fields default to empty strings or 0.
        if (o == null) return null;
        String id = o.optString("id", "").trim();
        String videoPath = o.optString("videoPath", "").trim();
        if (id.isEmpty() || videoPath.isEmpty()) return null;
        String coverPath = o.optString("coverPath", "").trim();
        // Stays 0 when the key is absent, so such entries sort as oldest by creation time.
        long createdAtMs = o.optLong("createdAtMs", 0L);
        // fileSize is read but not kept.
        o.optLong("fileSize", 0L);
        return new VideoEntry(id, videoPath, coverPath, createdAtMs,
                o.optString("title", "").trim(),
                o.optString("description", "").trim(),
                o.optInt("durationSec", 0));
    }
}
