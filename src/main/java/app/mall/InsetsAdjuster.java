package app.mall;

import android.view.View;

import app.graphics.Insets;
import app.player.analytics.AnalyticsState;
import app.player.analytics.EventTime;
import app.player.common.PositionInfo;
import app.player.util.ListenerEvent;
import app.util.RequestTransformer;
import app.view.InsetsListener;
import app.view.WindowInsetsCompat2;

import com.bumptech.glide.RequestBuilder;
import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.EditAddressActivity;

/**
 * mode picks the padding edge onApplyInsets sets. offset is reused as an image size, a reason code
 * or a base padding.
 */
public final class InsetsAdjuster implements InsetsListener, RequestTransformer, ListenerEvent {

    public final int mode;
    public final int offset;

    public InsetsAdjuster(int offset, int mode) {
        this.mode = mode;
        this.offset = offset;
    }

    @Override
    public RequestBuilder transform(RequestBuilder req) {
        // Overrides the request to an offset-by-offset square.
        int height = this.offset;
        return (RequestBuilder) ((RequestBuilder) req.override(height, height)).h();
    }

    @Override
    public void invoke(Object listener) {
        AnalyticsState sideData = (AnalyticsState) listener;
        sideData.getClass();
        // reasonOneSeen stays set once reason 1 occurs; reason always takes the latest offset.
        if (this.offset == 1) {
            sideData.reasonOneSeen = true;
        }
        sideData.reason = this.offset;
    }

    @Override
    public WindowInsetsCompat2 onApplyInsets(View view, WindowInsetsCompat2 insetsCompat) {
        // Each case sets one padding edge to offset plus an inset rather than adding to it, so
        // repeated inset passes do not accumulate. Insets are returned unconsumed.
        switch (this.mode) {
            case 0:
                Insets insets0 = insetsCompat.impl.getInsets(1);
                view.setPadding(view.getPaddingLeft(), this.offset + insets0.top, 
                              view.getPaddingRight(), view.getPaddingBottom());
                break;

            case 1:
                Insets insets1 = insetsCompat.impl.getInsets(2);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              this.offset + insets1.bottom);
                break;

            case 2:
                int addressInitFlag = AddressManagementActivity.initFlag;
                int ime = insetsCompat.impl.getInsets(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              ime + this.offset);
                break;

            default:
                int editInitFlag = EditAddressActivity.initFlag;
                int imeBottom = insetsCompat.impl.getInsets(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                              view.getPaddingRight(), 
                              imeBottom + this.offset);
                break;
        }
        return insetsCompat;
    }

    /**
     * Only offset is kept. Mode 5 sends onApplyInsets to the default branch.
     */
    public InsetsAdjuster(EventTime eventTime, int offset, PositionInfo oldPosition, PositionInfo newPosition) {
        this.mode = 5;
        this.offset = offset;
    }
}
