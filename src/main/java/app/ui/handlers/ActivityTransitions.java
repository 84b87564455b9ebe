/*
 * Static helpers that set an activity's transition through overrideActivityTransition, where a
 * first argument of 0 targets the opening transition and 1 the closing one. Passing 0 for both
 * animation resources turns that transition off; the other calls use the app's open or close
 * enter/exit animations. The overloads for specific activity types behave like the
 * FragmentActivity ones and differ only in parameter type.
 */
package app.ui.handlers;

import androidx.fragment.app.FragmentActivity;

import com.raldevan.app.ads.MiniProgramAdGateActivity;
import com.raldevan.app.ads.NativeAdActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.FeedbackMediaSourceActivity;
import com.raldevan.app.ui.MiniProgramActivity;

public abstract class ActivityTransitions {
    /**
     * Disables the opening animation, so this activity appears without any transition.
     */
    public static void resetTransition(FragmentActivity activity) {
        activity.overrideActivityTransition(0, 0, 0);
    }

    public static void applySlideTransition(MiniProgramAdGateActivity miniProgramAdGateActivity) {
        miniProgramAdGateActivity.overrideActivityTransition(0, com.raldevan.app.R.anim.transition_open_enter, com.raldevan.app.R.anim.transition_open_exit);
    }

    public static void applySlideTransition(NativeAdActivity nativeAdActivity) {
        nativeAdActivity.overrideActivityTransition(0, com.raldevan.app.R.anim.transition_open_enter, com.raldevan.app.R.anim.transition_open_exit);
    }

    public static void resetTransition(AudioWebActivity audioWebActivity) {
        audioWebActivity.overrideActivityTransition(0, 0, 0);
    }

    public static void resetTransition(FeedbackMediaSourceActivity feedbackMediaSourceActivity) {
        feedbackMediaSourceActivity.overrideActivityTransition(0, 0, 0);
    }

    /**
     * Uses the close animations for the closing transition, so finishing this activity plays the
     * back slide.
     */
    public static void applyBackTransition(MiniProgramActivity miniProgramActivity) {
        miniProgramActivity.overrideActivityTransition(1, com.raldevan.app.R.anim.transition_close_enter, com.raldevan.app.R.anim.transition_close_exit);
    }

    public static void applySlideTransition(FragmentActivity activity) {
        activity.overrideActivityTransition(0, com.raldevan.app.R.anim.transition_open_enter, com.raldevan.app.R.anim.transition_open_exit);
    }

    /**
     * Turns off the closing animation, so finishing leaves without any transition.
     */
    public static void finishTransition(AudioWebActivity audioWebActivity) {
        audioWebActivity.overrideActivityTransition(1, 0, 0);
    }

    public static void finishTransition(FeedbackMediaSourceActivity feedbackMediaSourceActivity) {
        feedbackMediaSourceActivity.overrideActivityTransition(1, 0, 0);
    }

    public static void finishTransition(MiniProgramActivity miniProgramActivity) {
        miniProgramActivity.overrideActivityTransition(1, 0, 0);
    }
}
