package app.core;

import app.media.util.ComponentNode;

/** Holds a component node in a node list. */
public final class NodeWrapper {
    public final ComponentNode node;

    public NodeWrapper(ComponentNode node) {
        this.node = node;
    }
}
