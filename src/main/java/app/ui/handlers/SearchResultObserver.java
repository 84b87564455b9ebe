/*
 * Observes LiveData values for the search screen, with kind deciding what each value means. Kind 0
 * receives the result list: a non-empty list goes through matchConfiguredDevices, and the adapter
 * gets the outcome or a fresh empty list, with the result list always made visible. Any other kind
 * receives a scanning flag. True restarts the pulsing scan animation, sets the progress text, and
 * spins and locks the refresh button; false or null stops both and unlocks the button.
 */
package app.ui.handlers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.raldevan.app.R;
import com.raldevan.app.ui.ScanningAnimationView;
import com.raldevan.app.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import androidx.lifecycle.Observer;

public final class SearchResultObserver implements Observer {
    public final int kind;
    public final SearchActivity activity;

    public SearchResultObserver(SearchActivity searchActivity, int i) {
        this.kind = i;
        this.activity = searchActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        SearchActivity searchActivity = this.activity;
        switch (i) {
            case 0:
                List list = (List) obj;
                // A null or empty list clears the adapter without calling the filter.
                if (list != null && !list.isEmpty()) {
                    ArrayList filtered = com.bumptech.glide.d_2.matchConfiguredDevices(searchActivity, list);
                    // An empty filter result still shows the list, and the adapter gets a new
                    // empty list instead of the returned one.
                    if (filtered.isEmpty()) {
                        searchActivity.resultList.setVisibility(0);
                        searchActivity.adapter.setItems(new ArrayList<>());
                        return;
                    }
                    searchActivity.resultList.setVisibility(0);
                    searchActivity.adapter.setItems(filtered);
                    return;
                }
                searchActivity.resultList.setVisibility(0);
                searchActivity.adapter.setItems(new ArrayList<>());
                return;
            default:
                Boolean bool = (Boolean) obj;
                // Boolean.TRUE.equals treats a null value as false, so null takes the stop branch.
                if (Boolean.TRUE.equals(bool)) {
                    // restart the pulsing scan animation and lock the refresh button
                    ScanningAnimationView scanningAnimationView = searchActivity.scanningView;
                    // The previous set is stopped before it is replaced, so repeated true values
                    // do not leave an older animator running.
                    scanningAnimationView.stopAnimation();
                    scanningAnimationView.finished = false;
                    scanningAnimationView.animatorSet = new AnimatorSet();
                    ObjectAnimator ofFloat = ObjectAnimator.ofFloat(scanningAnimationView, "circleScale0", 0.0f, 1.0f);
                    ofFloat.setDuration(1700L);
                    ofFloat.setInterpolator(new LinearInterpolator());
                    // -1 is ValueAnimator.INFINITE: circleScale0 ramps linearly from 0 to 1 every
                    // 1700 ms until stopAnimation is called.
                    ofFloat.setRepeatCount(-1);
                    scanningAnimationView.animatorSet.play(ofFloat);
                    scanningAnimationView.animatorSet.start();
                    searchActivity.statusText.setText(searchActivity.getString(R.string.scanning_progress_2));
                    View view = searchActivity.refreshButton;
                    if (view != null) {
                        view.clearAnimation();
                        // The rotate animation is loaded once and reused on later scans.
                        if (searchActivity.scanAnimation == null) {
                            searchActivity.scanAnimation = AnimationUtils.loadAnimation(searchActivity, R.anim.rotate);
                        }
                        searchActivity.refreshButton.startAnimation(searchActivity.scanAnimation);
                    }
                    searchActivity.refreshButton.setEnabled(false);
                    searchActivity.refreshButton.setClickable(false);
                    return;
                }
                searchActivity.scanningView.stopAnimation();
                View view2 = searchActivity.refreshButton;
                if (view2 != null) {
                    view2.clearAnimation();
                }
                // The button is re-enabled on every value that is not true, including one
                // delivered before any scan started.
                searchActivity.refreshButton.setEnabled(true);
                searchActivity.refreshButton.setClickable(true);
                return;
        }
    }
}
