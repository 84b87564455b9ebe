package popup;

/** A control that can close the popup it has open. */
public interface Dismissible {
    void dismissPopup();

    /** Closes the popup and anything else the control has open; most controls have only the popup. */
    default void dismissAll() {
        dismissPopup();
    }
}
