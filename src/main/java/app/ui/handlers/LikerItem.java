package app.ui.handlers;

/**
 * One user who liked a video: who it is, how the avatar loads, and when the like was given.
 */
public final class LikerItem {
    public final String openId;
    public final String name;
    public final String avatarUrl;
    public final boolean avatarFlag;
    public final String subtitle;

    public LikerItem(String openId, String name, String avatarUrl, boolean avatarFlag, String subtitle) {
        this.openId = openId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.avatarFlag = avatarFlag;
        this.subtitle = subtitle;
    }
}
