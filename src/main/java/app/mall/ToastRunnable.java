/*
 * Runs in one of two modes set by the constructor. Mode 0 calls MallApi.request and, on failure,
 * posts a mode 1 instance carrying the error text to the main handler. Mode 1 finds an activity,
 * adds a centered, fading text view to its content view, and schedules a ViewFadeTask after
 * durationMs. A fixed view tag lets each new toast cancel and replace the previous one, so one
 * content view shows at most one.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.DrawableIds;
import app.util.ToastHelper;

public final class ToastRunnable
  implements Runnable
{
  /**
   * 0 comes from the (String, long, Context) constructor and 1 from the (Context, String, long)
   * constructor.
   */
  public final int mode;
  public final Context context;
  public final String message;
  public final long durationMs;
  
  public final void run()
  {
    switch (this.mode)
    {
    case 0: 
    {
      // In request mode, durationMs and message go to MallApi.request unchanged. Failure with a
      // null or blank message falls back to a string resource. The error is shown as a short toast on the main
      // thread.
      ApiResult r = MallApi.request(this.durationMs, this.message);
      if (!r.success)
      {
        Context ctx = this.context;
        String msg = ((r.message == null) || (r.message.trim().isEmpty())) ? ctx.getString(2131887696) : r.message;
        ThreadPools.MAIN_HANDLER.post(new ToastRunnable(ctx, msg, 2000L));
      }
      return;
    }
    default: 
    {
      // Find the hosting activity, falling back to the tracked current one
      Context ctx = this.context;
      Activity activity;
      for (;;)
      {
        // Unwraps the ContextWrapper chain until it reaches an Activity. If the chain ends without
        // one, the activity from ToastHelper.lastToast is used, unless it is null, finishing or
        // destroyed.
        if (!(ctx instanceof ContextWrapper))
        {
          activity = (Activity)ToastHelper.lastToast.get();
          if ((activity == null) || (activity.isFinishing()) || (activity.isDestroyed())) {
            activity = null;
          }
          break;
        }
        if ((ctx instanceof Activity))
        {
          activity = (Activity)ctx;
          break;
        }
        ctx = ((ContextWrapper)ctx).getBaseContext();
      }
      // A found activity that is finishing or destroyed is also replaced by the tracked one. If
      // neither is usable, nothing is shown.
      if ((activity == null) || (activity.isFinishing()) || (activity.isDestroyed())) {
        activity = (Activity)ToastHelper.lastToast.get();
      }
      if ((activity == null) || (activity.isFinishing()) || (activity.isDestroyed())) {
        return;
      }
      View root = activity.findViewById(android.R.id.content);
      if (!(root instanceof ViewGroup)) {
        return;
      }
      ViewGroup parent = (ViewGroup)root;
      View oldToast = parent.findViewWithTag("raldevan_center_toast");
      Handler h = ToastHelper.mainHandler;
      if (oldToast != null)
      {
        // The old toast's pending removal was posted with the view itself as token, so it is
        // cancelled before the view is removed.
        h.removeCallbacksAndMessages(oldToast);
        parent.removeView(oldToast);
      }
      TextView toast = new TextView(activity);
      toast.setTag("raldevan_center_toast");
      app.util.InlineHelpers.setStyledText(toast, this.message, -1, 2, 15.0F);
      toast.setGravity(17);
      float density = activity.getResources().getDisplayMetrics().density;
      int hp = Math.round(18.0F * density);
      int rp = Math.round(12.0F * density);
      toast.setPadding(hp, rp, hp, rp);
      toast.setBackgroundResource(DrawableIds.bg_raldevan_toast);
      toast.setElevation(24.0F * density);
      toast.setClickable(false);
      toast.setFocusable(false);
      int screenW = activity.getResources().getDisplayMetrics().widthPixels;
      int screenH = activity.getResources().getDisplayMetrics().heightPixels;
      // At density 2 on a 1080px-wide screen: min(1080 - 96, 640) = 640px.
      int maxW = Math.min(screenW - Math.round(48.0F * density), Math.round(320.0F * density));
      toast.setMaxWidth(maxW);
      // Lifts the toast above center by a tenth of the screen height, for example -240px on a
      // 2400px-high screen.
      toast.setTranslationY(-screenH * 0.1F);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
      lp.gravity = 17;
      parent.setClipChildren(false);
      parent.setClipToPadding(false);
      toast.setAlpha(0.0F);
      parent.addView(toast, lp);
      toast.bringToFront();
      // Fades in from alpha 0 over 200ms.
      toast.animate().alpha(1.0F).setDuration(200L).start();
      // The toast view itself is the token, so a newer toast can cancel this removal
      h.postAtTime(new ViewFadeTask(toast, parent, 2), toast, SystemClock.uptimeMillis() + this.durationMs);
      return;
    }
    }
  }
  
  /**
   * Creates the mode 1 (display) instance, where dur is how long the toast stays on screen.
   */
  public ToastRunnable(Context ctx, String msg, long dur)
  {
    this.mode = 1;
    this.context = ctx;
    this.message = msg;
    this.durationMs = dur;
  }
  
  /**
   * Creates the mode 0 (request) instance. The context is used only for the error string and the
   * toast.
   */
  public ToastRunnable(String message, long durationMs, Context context)
  {
    this.mode = 0;
    this.message = message;
    this.durationMs = durationMs;
    this.context = context;
  }
}
