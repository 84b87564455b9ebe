package app.media.util;

/**
 * Where an app link points: a video (id), a feedback thread (id), a user's home page (key, the
 * user's openid) or the message center.
 */
public final class DeepLinkTarget {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_FEEDBACK = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_MESSAGES = 4;

    public final int type;
    public final long id;
    public final Object key;

    public DeepLinkTarget(int type, long id, Object key) {
        this.type = type;
        this.id = id;
        this.key = key;
    }
}
