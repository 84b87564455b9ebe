package popup;

/** A control that can close the popup it has open. */
public interface Dismissible {
    void dismissPopup();
}
