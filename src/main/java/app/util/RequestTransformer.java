package app.util;

/**
 * Applies caller-supplied options to a request builder and returns the builder to continue with.
 */
public interface RequestTransformer {
    com.bumptech.glide.j_2 transform(com.bumptech.glide.j_2 builder);
}
