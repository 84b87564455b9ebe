/*
 * Four arrow directions, each with an integer code stored and sent.
 */
package app.background;

public enum Direction {
    UP(5),
    DOWN(8),
    LEFT(4),
    RIGHT(7);

    public final int code;

    Direction(int code) {
        this.code = code;
    }
}
