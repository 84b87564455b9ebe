package popup;

/** Told when the user picks an entry of a popup. */
public interface PopupCallback {
    void onItemPicked(int index);
}
