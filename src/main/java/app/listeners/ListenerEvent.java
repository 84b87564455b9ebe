package app.listeners;

/** An event sent to each registered listener. */
public interface ListenerEvent {
    void invoke(Object listener);
}
