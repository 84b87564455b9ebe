/*
 * Serves two unrelated callbacks from the same two ints. One is a Glide request transform that
 * forces a square size. The other is a window insets listener that pads one edge of a view by
 * offset plus the matching inset.
 */
package app.mall;

import android.view.View;

import app.util.RequestTransformer;

import com.bumptech.glide.RequestBuilder;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.EditAddressActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * mode picks the padding edge onApplyInsets sets. offset is reused as an image size or a base
 * padding. The media3 analytics code that the minified build merged here runs from the library
 * itself.
 */
public final class InsetsAdjuster implements OnApplyWindowInsetsListener, RequestTransformer {

    public final int mode;
    public final int offset;

    public InsetsAdjuster(int offset, int mode) {
        this.mode = mode;
        this.offset = offset;
    }

    @Override
    public RequestBuilder transform(RequestBuilder req) {
        int height = this.offset;
        return (RequestBuilder) ((RequestBuilder) req.override(height, height)).fitCenter();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // Each case sets one edge to offset plus the inset rather than adding to the current
        // padding, so repeated inset dispatches do not grow it. For example, offset 16 and a top
        // inset of 24 give top padding 40 in mode 0. Modes 2 and above behave the same.
        switch (this.mode) {
            case 0:
                Insets insets0 = insetsCompat.getInsets(1);
                view.setPadding(view.getPaddingLeft(), this.offset + insets0.top, 
                              view.getPaddingRight(), view.getPaddingBottom());
                break;

            case 1:
                Insets insets1 = insetsCompat.getInsets(2);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              this.offset + insets1.bottom);
                break;

            case 2:
                int ime = insetsCompat.getInsets(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              ime + this.offset);
                break;

            default:
                int imeBottom = insetsCompat.getInsets(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              imeBottom + this.offset);
                break;
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insetsCompat;
    }

}
