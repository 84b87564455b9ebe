package app.listeners;

import java.util.HashSet;
import java.util.Set;

/** A registered listener with the event flags it has seen since the last iteration ended. */
public final class ListenerHolder {
    public final Object listener;
    public final Set<Integer> flags = new HashSet<>();
    public boolean needsIterationFinishedEvent;
    public boolean released;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }
}
