package app.ui.handlers;

/** The step between two reduced path points: its heading in degrees, its length and its index. */
public final class PathVector {
    public final float angle;
    public final float length;
    public final int index;

    public PathVector(float angle, float length, int index) {
        this.angle = angle;
        this.length = length;
        this.index = index;
    }
}
