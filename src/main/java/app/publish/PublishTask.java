package app.publish;

import com.raldevan.app.ui.ProfileVideoPublishActivity;

import app.mall.ShareInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One publish request from the publish screen, captured when the user taps publish so that the
 * upload (FeedDraftUploader) can run after the screen has closed.
 */
public final class PublishTask implements ShareInfo {
    public final String token;
    public final String localPath;
    public final Long editId;
    public final String text;
    public final Integer durationSec;
    public final String preview;
    public final JSONObject detail;
    public final Integer reviewStatus;
    public final String cover;
    public final boolean coverChanged;
    public final String linkExtra;
    public final String linkLogoPath;
    public final String linkShareUrl;
    public final ArrayList mentions;
    public final boolean shareable;

    public PublishTask(ProfileVideoPublishActivity activity, String token, String localPath, Long editId, String text,
            Integer durationSec, String preview) {
        this.token = token;
        this.localPath = localPath;
        this.editId = editId;
        this.text = text;
        this.durationSec = durationSec;
        this.preview = preview;
        this.detail = activity.extraPayload;
        this.reviewStatus = activity.publishMode;
        this.cover = activity.draftText;
        this.coverChanged = activity.originalEdited;
        // The link fields go out only while a link is attached and confirmed; the mentions only
        // while a link is attached and not yet confirmed.
        boolean linked = activity.hasCover && activity.pendingSave;
        this.linkExtra = linked ? activity.primaryLabel : null;
        this.linkLogoPath = linked ? activity.secondaryLabel : null;
        this.linkShareUrl = linked ? activity.caption : null;
        this.mentions = activity.hasCover && !activity.pendingSave ? new ArrayList(activity.mentions) : null;
        // Made by the publish button only (saving a draft goes through VideoPublishCallback), so it
        // publishes.
        this.shareable = true;
    }

    @Override
    public Long getId() {
        return editId;
    }

    @Override
    public Integer getType() {
        return reviewStatus;
    }

    @Override
    public String getTitle() {
        return cover;
    }

    @Override
    public String getDescription() {
        return token;
    }

    @Override
    public String getImageUrl() {
        return preview;
    }

    @Override
    public JSONObject toJson() {
        return detail;
    }

    @Override
    public String getExtra() {
        return linkExtra;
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
        return linkLogoPath;
    }

    @Override
    public Long getRefId() {
        return null;
    }

    @Override
    public String getLinkUrl() {
        return text;
    }

    @Override
    public boolean isValid() {
        return coverChanged;
    }

    @Override
    public boolean isShareable() {
        return shareable;
    }

    @Override
    public String getShareUrl() {
        return linkShareUrl;
    }

    @Override
    public ArrayList toIdList() {
        return mentions;
    }
}
