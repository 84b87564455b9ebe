package effect;

/**
 * Stand-in for media3's Presentation effect (media3-transformer is not served by any registry),
 * under the name the minified build gave it: only the members the app calls. It holds the output
 * size the app asks for.
 */
public final class Presentation {
    public final int width;
    public final int height;
    public final int layout;

    private Presentation(int width, int height, int layout) {
        this.width = width;
        this.height = height;
        this.layout = layout;
    }

    public static Presentation create(int width, int height, int layout) {
        return new Presentation(width, height, layout);
    }
}
