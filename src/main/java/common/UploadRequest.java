package common;

import com.raldevan.app.ui.ProfileVideoPreviewActivity;

import app.mall.ShareInfo;

import org.json.JSONObject;

/**
 * An upload started from the preview screen: the previewed video (and, for a server draft, its
 * id and loaded details) is published as it is, with no new text or cover.
 */
public final class UploadRequest implements ShareInfo {
    public final String token;
    public final String localPath;
    public final Long draftId;
    public final Integer durationSec;
    public final JSONObject detail;

    public UploadRequest(ProfileVideoPreviewActivity activity, String token, String localPath, Long draftId,
            Integer durationSec) {
        this.token = token;
        this.localPath = localPath;
        this.draftId = draftId;
        this.durationSec = durationSec;
        this.detail = activity.prefetchInfo;
    }

    @Override
    public Long getId() {
        return draftId;
    }

    @Override
    public Integer getType() {
        return detail != null ? detail.optInt("status", 0) : null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return token;
    }

    @Override
    public String getImageUrl() {
        return localPath;
    }

    @Override
    public JSONObject toJson() {
        return detail;
    }

    @Override
    public boolean isShareable() {
        return true;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public String getName() {
        return localPath;
    }

    @Override
    public Integer getStatus() {
        return durationSec;
    }

    @Override
    public String getLogoPath() {
        return null;
    }

    @Override
    public Long getRefId() {
        return null;
    }

    @Override
    public String getLinkUrl() {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getShareUrl() {
        return null;
    }
}
