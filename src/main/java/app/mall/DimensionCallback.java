/*
 * Callback contract for passing a new width and height pair to a listener.
 */
package app.mall;

public interface DimensionCallback {
    public void onResize(final int width, final int height);
}
