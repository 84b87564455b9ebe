/*
 * Contract for a media player component that is configured with a video and its display options.
 * It exposes its fragment and readiness, and accepts source changes, media updates, posted tasks,
 * stop and reset calls.
 */
package app.ui.handlers;

import androidx.fragment.app.Fragment;

public interface MediaControlCallback {

    String getVideoId();

    void configure(long videoId, boolean coverDisabled, String userName, Boolean action,
                   Boolean action2, String action3, String id, long[] action4,
                   int index, int itemCount, boolean landscape);

    Fragment getFragment();

    boolean isReady();

    void post(Runnable task);

    void reset();

    void setSource(String id);

    void stopPlayback();

    void updateMedia(long id, String result, String receipt);
}
