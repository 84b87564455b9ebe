/*
 * Activity lifecycle callback whose behavior is chosen by syncType. With 0, it posts two
 * ViewAction runnables to each activity's content view when the activity is created or resumed:
 * one queued at once and one 80 ms later. With any other value, it forwards pause and resume to
 * MobclickAgent. All other callbacks do nothing for either type.
 */
package app.util;

import app.mall.ViewAction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Selects the behavior: 0 drives the content-view actions, and every other value drives the
     * analytics calls.
     */
    public final int syncType;

    public ActivityLifecycleTracker(int i) {
        this.syncType = i;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, final Bundle savedInstanceState) {
        switch (this.syncType) {
            case 0:
                // The null check skips an activity that has no content view to post to.
                final View viewFindViewById = activity.findViewById(android.R.id.content);
                if (viewFindViewById != null) {
                    // The same pair is posted on create and on every resume, so the actions repeat
                    // each time the activity returns to the foreground.
                    viewFindViewById.post(new ViewAction(4, viewFindViewById));
                    viewFindViewById.postDelayed(new ViewAction(5, viewFindViewById), 80L);
                }
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        switch (this.syncType) {
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        // Type 0 ignores pause. Other types report it to MobclickAgent, which pairs with the
        // onResume call below.
        switch (this.syncType) {
            case 0:
                break;
            default:
                MobclickAgent.onPause(activity);
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(final Activity activity) {
        switch (this.syncType) {
            case 0:
                final View viewFindViewById = activity.findViewById(android.R.id.content);
                if (viewFindViewById != null) {
                    viewFindViewById.post(new ViewAction(4, viewFindViewById));
                    viewFindViewById.postDelayed(new ViewAction(5, viewFindViewById), 80L);
                }
                break;
            default:
                MobclickAgent.onResume(activity);
                break;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        switch (this.syncType) {
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        switch (this.syncType) {
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        switch (this.syncType) {
        }
    }
}
