package app.ui.handlers;

import android.widget.TextView;

import com.raldevan.app.ui.FeedbackMediaPreviewActivity;

import java.util.ArrayList;

/**
 * {@link e2.h} callback that passes the current page index and the item count
 * to {@link FeedbackMediaPreviewActivity#updatePageIndicator}.
 */
public final class FeedbackMediaPageListener extends e2.h {

    public final TextView  pageIndicator;
    /**
     * The list size is read on every page change, so the indicator follows later changes to the
     * list.
     */
    public final ArrayList items;

    public FeedbackMediaPageListener(FeedbackMediaPreviewActivity activity, TextView pageIndicator, ArrayList items) {
        this.pageIndicator = pageIndicator;
        this.items = items;
    }

    @Override
    public void c(int position) {
        // Passes the new page position and the current item count.
        FeedbackMediaPreviewActivity.updatePageIndicator(
                pageIndicator, position, items.size());
    }
}
