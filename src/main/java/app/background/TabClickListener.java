/*
 * Switches an ImageTabView to another tab on click. It records the position as selectedIndex,
 * restyles every TextView in the tab bar by whether its child index equals that position, and
 * re-renders the images with the stored offset.
 */
package app.background;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class TabClickListener implements View.OnClickListener {
    public final ImageTabView owner;
    public final int position;
    public final float offset;

    public TabClickListener(ImageTabView owner, int position, float offset) {
        this.owner = owner;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public final void onClick(View v) {
        ImageTabView imageTabView = this.owner;
        int i = imageTabView.selectedIndex;
        int i2 = this.position;
        // Clicking the tab that is already selected does nothing, so there is no restyle and no
        // re-render.
        if (i != i2) {
            imageTabView.selectedIndex = i2;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, imageTabView.getResources().getDisplayMetrics());
            for (int i3 = 0; i3 < imageTabView.tabBar.getChildCount(); i3++) {
                View child = imageTabView.tabBar.getChildAt(i3);
                if (child instanceof TextView) {
                    imageTabView.styleTab((TextView) child, i3 == imageTabView.selectedIndex);
                }
            }

            imageTabView.renderImages(this.offset);
        }
    }
}
