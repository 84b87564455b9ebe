package app.ui.handlers;

/**
 * One order entry of the profile page: its key for the mall order list, the view showing it, its
 * icon and label, and whether it shows a count badge.
 */
public final class OrderTab {
    public final String key;
    public final int viewId;
    public final int iconRes;
    public final int labelRes;
    public final boolean showCount;

    public OrderTab(String key, int viewId, int iconRes, int labelRes, boolean showCount) {
        this.key = key;
        this.viewId = viewId;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.showCount = showCount;
    }
}
