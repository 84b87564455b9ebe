/*
 * Hook that adjusts a Glide RequestBuilder and returns the builder to use next.
 */
package app.util;

import com.bumptech.glide.RequestBuilder;

public interface RequestTransformer {
    RequestBuilder transform(RequestBuilder builder);
}
