package app.background;

/** A track the music-replace page offers: its address, its name and whether it is online. */
public final class MusicItem {
    public final String url;
    public final String name;
    public final boolean online;

    public MusicItem(String url, String name, boolean online) {
        this.url = url;
        this.name = name;
        this.online = online;
    }
}
