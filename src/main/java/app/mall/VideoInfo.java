/*
 * An immutable feed video record whose constructor normalises its input. Null text fields become
 * empty strings, a non-positive creation time becomes 0, region is trimmed, and scope goes through
 * MallApi.normalizeRegion with "global" as the fallback. Score stays nullable, so a missing score
 * remains distinguishable.
 */
package app.mall;

public final class VideoInfo {
    public final long feedId;
    public final String title;
    public final String coverUrl;
    public final String authorName;
    public final String avatarUrl;
    public final String nickname;
    public final Double score;
    public final String subtitle;
    public final long createdAt;
    public final boolean hidden;
    public final String region;
    public final String scope;

    public VideoInfo(long feedId, String title, String coverUrl, String authorName, String avatarUrl, String nickname,
                     Double score, String subtitle, long createdAt, boolean hidden, String region, String scope) {
        this.feedId = feedId;
        this.title = title != null ? title : "";
        this.coverUrl = coverUrl != null ? coverUrl : "";
        this.authorName = authorName != null ? authorName : "";
        this.avatarUrl = avatarUrl != null ? avatarUrl : "";
        this.nickname = nickname != null ? nickname : "";
        this.score = score;
        this.subtitle = subtitle != null ? subtitle : "";
        this.createdAt = createdAt > 0L ? createdAt : 0L;
        this.hidden = hidden;
        this.region = region != null ? region.trim() : "";
        this.scope = MallApi.normalizeRegion(scope, "global");
    }

    /**
     * Returns the first argument that is non-blank after trimming, in trimmed form. For example,
     * (null, "  ", " a ") gives "a", and all-blank input gives "".
     */
    public static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }
}
