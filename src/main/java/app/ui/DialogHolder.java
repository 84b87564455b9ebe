/*
 * Keeps a reference to the WifiFloatingButton it was created for.
 */
package app.ui;

public final class DialogHolder {
    public final WifiFloatingButton owner;

    public DialogHolder(WifiFloatingButton owner) {
        this.owner = owner;
    }
}
