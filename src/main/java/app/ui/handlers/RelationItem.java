package app.ui.handlers;

/**
 * One row of the relations list: another user and how the two follow each other.
 */
public final class RelationItem {
    public final String openId;
    public final String name;
    public final String desc;
    public final String avatarUrl;
    public final boolean avatarFlag;
    public boolean following;
    public final boolean followed;
    public final boolean mutual;

    public RelationItem(String openId, String name, String desc, String avatarUrl, boolean avatarFlag,
            boolean following, boolean followed) {
        this.openId = openId;
        this.name = name;
        this.desc = desc;
        this.avatarUrl = avatarUrl;
        this.avatarFlag = avatarFlag;
        this.following = following;
        this.followed = followed;
        this.mutual = following && followed;
    }
}
