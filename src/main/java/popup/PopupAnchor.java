package popup;

/** The content a popup lists: one text line per entry. */
public class PopupAnchor {
    public final java.util.ArrayList<CharSequence> items = new java.util.ArrayList<>();
}
