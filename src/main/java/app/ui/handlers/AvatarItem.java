package app.ui.handlers;

/**
 * One liker's avatar in a row of the likes received.
 */
public final class AvatarItem {
    public final String openId;
    public final String avatarUrl;
    public final boolean avatarFlag;

    public AvatarItem(String openId, String avatarUrl, boolean avatarFlag) {
        this.openId = openId;
        this.avatarUrl = avatarUrl;
        this.avatarFlag = avatarFlag;
    }
}
