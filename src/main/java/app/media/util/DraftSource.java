package app.media.util;

/** Where a component's draft content comes from. */
public interface DraftSource {
}
