package popup;

/** Something that shows as a popup. */
public interface PopupView {
    boolean isShowing();
}
