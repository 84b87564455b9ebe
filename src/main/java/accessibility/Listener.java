package accessibility;

/** Told when touch exploration (a screen reader's touch mode) turns on or off. */
public interface Listener {
    void onTouchExplorationStateChanged(boolean enabled);
}
