package app.ui.handlers;

/**
 * One row of the message center: a category key ("system", "wallet", ...), its title and icon,
 * and, once the notifications are loaded, the summary and time of its latest one and its unread
 * count. Until then description is the category's own description.
 */
public final class MessageCategory {
    public final String key;
    public final String title;
    public String description;
    public final int iconRes;
    public String time;
    public int unreadCount;
    /** The latest notification of this category was applied in the current load. */
    public boolean updated;

    public MessageCategory(String key, String title, String description, int iconRes) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }
}
