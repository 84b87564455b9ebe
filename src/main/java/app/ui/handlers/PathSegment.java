package app.ui.handlers;

/**
 * One straight run of a drawn trajectory: its direction name, its speed (also the step's time in
 * seconds when no command table gives one), its length and the range of path points it covers.
 */
public final class PathSegment {
    public final String kind;
    public float speed;
    public final float length;
    public int startIndex;
    public int endIndex;

    public PathSegment(String kind, float speed, float length, Integer startIndex, Integer endIndex) {
        this.kind = kind;
        this.speed = speed;
        this.length = length;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
