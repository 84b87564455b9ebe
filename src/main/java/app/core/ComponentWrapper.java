package app.core;

import app.media.util.ComponentNode;

/** A component node standing for another one. */
public class ComponentWrapper extends ComponentNode {
    public final ComponentNode node;

    public ComponentWrapper(ComponentNode node) {
        super(0);
        this.node = node;
    }
}
