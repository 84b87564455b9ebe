package app.ui.handlers;

/**
 * One tab of the profile works list: its key, the view that shows it, its label and the text shown
 * when it is empty.
 */
public final class TabSpec {
    public final String key;
    public final int viewId;
    public final int labelRes;
    public final int emptyRes;

    public TabSpec(String key, int viewId, int labelRes, int emptyRes) {
        this.key = key;
        this.viewId = viewId;
        this.labelRes = labelRes;
        this.emptyRes = emptyRes;
    }
}
