package app.model;

/** The audio material bound to a scene slot. */
public final class AudioBinding {
    public String id;
    public String name;
    public int order;
    public long boundAt;
    public long durationMs;
    public String format;
}
