package app.mall;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the video action buttons: a touched view shrinks a little and comes back
 * when the touch ends. The event is not consumed, so clicks still reach the view.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().cancel();
                v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
