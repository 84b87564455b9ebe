/*
 * Only passes its listener to AddressResult. sDefaultFactory is a single shared FontFetcher built
 * with 12.
 */
package app.emoji;

import shape.FontFetcher;

public final class ThreadedCompatLoader extends AddressResult {
    public static final FontFetcher sDefaultFactory = new FontFetcher(12);

    public ThreadedCompatLoader(ResultListener resultListener) {
        super(resultListener);
    }
}
