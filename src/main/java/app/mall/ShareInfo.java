/*
 * Read-only contract for a shareable item: accessors for ids, type, texts, image, logo and link
 * URLs, a JSON form and a validity check. isShareable answers false unless overridden, and
 * toIdList wraps the reference id in a list.
 */
package app.mall;

import org.json.JSONObject;

public interface ShareInfo {
    Long getId();

    Integer getType();

    String getTitle();

    String getDescription();

    String getImageUrl();

    JSONObject toJson();

    String getExtra();

    String getName();

    Integer getStatus();

    String getLogoPath();

    Long getRefId();

    String getLinkUrl();

    boolean isValid();

    default boolean isShareable() {
        return false;
    }

    String getShareUrl();

    /**
     * Wraps getRefId() in a list: null when absent, empty when not positive.
     */
    default java.util.ArrayList toIdList() {
        Long refId = getRefId();
        if (refId == null) return null;
        java.util.ArrayList ids = new java.util.ArrayList<>();
        if (refId > 0) {
            ids.add(refId);
        }
        return ids;
    }
}
