/*
 * Extends JsonResult with a label and a page; nextPage becomes the message, and delta fills both
 * sequence and page.
 */
package app.mall;

import org.json.JSONArray;

public final class PagedJsonResult extends JsonResult {
    public final String label;
    public final int page;

    public PagedJsonResult(boolean success, JSONArray items, String nextPage, String sort, int delta) {
        super(success, items, nextPage, delta);
        this.label = sort;
        this.page = delta;
    }
}
