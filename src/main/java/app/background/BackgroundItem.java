package app.background;

/** A control-page background the picker offers: its index, image address and name. */
public final class BackgroundItem {
    public final int index;
    public final String source;
    public final String name;

    public BackgroundItem(int index, String source, String name) {
        this.index = index;
        this.source = source;
        this.name = name;
    }
}
