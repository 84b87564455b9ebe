/*
 * Runnable holding a title, a subtitle and two extras, which it forwards to
 * MallWebActivity.dispatchAuthDone with a null last argument. MallWebTask kind 3 builds it with
 * openId, token, nickname and phone in that order and posts it with runOnUiThread.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MallWebActivity;

/** Passes the stored login values to the mall page while its web view is alive. */
public final class MallWebLoadTask implements Runnable
{
    public final MallWebActivity activity;
    public final String extra1;
    public final String extra2;
    public final int kind;
    public final String subtitle;
    public final String title;

public MallWebLoadTask(MallWebActivity activity, String title, String subtitle, String extra1, String extra2, int id) {
    kind = id;
    this.activity = activity;
    this.title = title;
    this.subtitle = subtitle;
    this.extra1 = extra1;
    this.extra2 = extra2;
}

@Override
public final void run()
{
    switch (kind)
    {
        case 0:
        {
            MallWebActivity activity = this.activity;
            // The web view may be gone by the time the posted task runs, and in that case nothing
            // is forwarded.
            if (activity.isWebViewAlive())
            {
                activity.dispatchAuthDone(title, subtitle, extra1, extra2, null);
            }

            return;
        }
        default:
        {
            MallWebActivity activity = this.activity;
            if (activity.isWebViewAlive())
            {
                activity.dispatchAuthDone(title, subtitle, extra1, extra2, null);
            }

            return;
        }
    }
}
}
