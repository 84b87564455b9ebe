package app.callbacks;

/**
 * Marks the profile page's pull-to-refresh handler. The scroll view reaches the page through the
 * handler ({@code ActivityResultHandler}) itself, so the type carries no method.
 */
public interface RefreshListener {
}
