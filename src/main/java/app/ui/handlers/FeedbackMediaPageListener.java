/*
 * Keeps a page indicator in step with a ViewPager2: on each page selection it passes the
 * zero-based position and the current size of the items list to
 * FeedbackMediaPreviewActivity.updatePageIndicator.
 */
package app.ui.handlers;

import android.widget.TextView;

import com.raldevan.app.ui.FeedbackMediaPreviewActivity;

import java.util.ArrayList;
import androidx.viewpager2.widget.ViewPager2;

/**
 * {@link ViewPager2.OnPageChangeCallback} callback that passes the current page index and the item count
 * to {@link FeedbackMediaPreviewActivity#updatePageIndicator}.
 */
public final class FeedbackMediaPageListener extends ViewPager2.OnPageChangeCallback {

    public final TextView  pageIndicator;
    public final ArrayList items;

    public FeedbackMediaPageListener(FeedbackMediaPreviewActivity activity, TextView pageIndicator, ArrayList items) {
        this.pageIndicator = pageIndicator;
        this.items = items;
    }

    @Override
    public void onPageSelected(int position) {
        // items.size() is read on every selection, so the count follows later changes to the list.
        FeedbackMediaPreviewActivity.updatePageIndicator(
                pageIndicator, position, items.size());
    }
}
