/*
 * Updates the fragment's location label through a two-step Runnable. Mode 0 may run on any thread;
 * it re-posts the same text as a mode 1 instance onto the activity's UI thread. Every other mode
 * resolves a country name from text, joins it with fallbackText, and shows the result on
 * locationLabel. Both steps check isAdded, because the fragment can detach between posting and
 * running.
 */
package app.ui.handlers;

import android.view.View;

import app.mall.CountryCodes;

public final class DeferredTextUpdater implements Runnable {
    public final int mode;
    public final UserHomeFragment fragment;

    public final String text;
    public final String fallbackText;

    public DeferredTextUpdater(UserHomeFragment fragment, String text, String fallbackText, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.text = text;
        this.fallbackText = fallbackText;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Hop onto the UI thread
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    fragment.requireActivity().runOnUiThread(new DeferredTextUpdater(fragment, text, fallbackText, 1));
                }
                break;
            default:
                if (fragment.isAdded() && fragment.locationLabel != null) {
                    // The country name comes from CountryCodes.resolveCountryName and is joined
                    // with fallbackText by joinLocation. An empty result leaves the label's
                    // current text and visibility unchanged.
                    String regionCodeText = fragment.joinLocation(CountryCodes.resolveCountryName(fragment.requireContext(), text), fallbackText);
                    if (!regionCodeText.isEmpty()) {
                        // setText is skipped when the label already shows the same characters,
                        // which avoids a redundant text change and relayout.
                        if (!regionCodeText.contentEquals(fragment.locationLabel.getText())) {
                            fragment.locationLabel.setText(regionCodeText);
                        }
                        fragment.locationLabel.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
