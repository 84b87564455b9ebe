/*
 * Runs one of several deferred UI actions on the audio web activity, picked by the id given at
 * construction: closing with a result, hiding the web view, replaying entrance animations on the
 * bottom buttons, showing a toast, flushing deferred bridge calls to the web view, or asking the
 * page to lay out its chrome again.
 */
package app.ui.handlers;

import android.os.Handler;
import android.view.View;

import app.api.ApiClient;
import app.util.ToastHelper;
import app.webbridge.JsBridge;

import com.raldevan.app.ui.AudioWebActivity;

import java.util.ArrayList;

public final class AudioWebTask implements Runnable {
    public final int id;
    public final AudioWebActivity activity;

    public AudioWebTask(AudioWebActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                boolean inForeground = AudioWebActivity.sInForeground;
                this.activity.closeWithResult();
                break;
            }
            case 1: {
                boolean inForeground = AudioWebActivity.sInForeground;
                this.activity.setWebViewVisible(false);
                break;
            }
            case 2: {
                // 可见容器的子视图依次错开 45ms 播放入场动画
                View[] views = new View[3];
                ArrayList pendingTasks = this.activity.pendingTasks;
                views[0] = this.activity.retryButton;
                views[1] = this.activity.ordersButton;
                views[2] = this.activity.contactButton;
                // Pending animation tasks are cancelled before new ones are queued into the same
                // list, so running this case twice does not leave the first round's delays still
                // firing.
                ApiClient.cancelAnimations(pendingTasks);
                int order = 0;
                int index = 0;

                while(index < 3) {
                   View view = views[index];
                   // Only visible containers take part; a null or hidden button adds no children
                   // and does not advance the delay counter.
                   if (view != null && view.getVisibility() == 0) {
                      ArrayList children = new ArrayList();
                      ApiClient.collectChildren(view, children);
                      int childCount = children.size();
                      int childIndex = 0;

                      while(childIndex < childCount) {
                         ApiClient.animateIn(
                            (View)children.get(childIndex),
                            (long)order * 45L,
                            pendingTasks
                         );
                         childIndex++;
                         // The order counter is not reset for each container, so delays keep
                         // rising across buttons: with two children under the first visible button
                         // and three under the next, the delays are 0, 45, 90, 135 and 180 ms.
                         order++;
                      }
                   }

                   ++index;
                }
                break;
            }
            case 3: {
                boolean inForeground = AudioWebActivity.sInForeground;
                AudioWebActivity context = this.activity;
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(context, context.getString(2131886231), 0);
                break;
            }
            case 4:
                JsBridge.dispatchDeferred(this.activity.webView);
                break;
            default:
                // The script calls relayoutShellChrome if the page defines it, falls back to
                // resetShellLayoutInsets, and otherwise does nothing; the result callback is null
                // because no value is read back.
                this.activity.webView.evaluateJavascript(
                    "if(typeof relayoutShellChrome==='function'){relayoutShellChrome();}else if(typeof resetShellLayoutInsets==='function'){resetShellLayoutInsets();}",
                    null
                 );
                break;
         }
   }
}
