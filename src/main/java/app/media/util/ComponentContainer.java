package app.media.util;

/** A component node that only groups other nodes. */
public class ComponentContainer extends ComponentNode {
    public ComponentContainer(int slots) {
        super(slots);
    }
}
