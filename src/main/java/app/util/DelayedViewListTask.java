/*
 * Runnable that passes its stored view, delay and list to ApiClient.applyDelayed when run; mode 0
 * and every other mode make that same call, so the mode does not change the result.
 */
package app.util;

import app.api.ApiClient;

import android.view.View;

import java.util.ArrayList;

public final class DelayedViewListTask implements Runnable {

    public final int mode;
    public final View view;
    public final long delay;
    public final ArrayList list;

    /**
     * Only references are stored and the list is not copied, so items added to it before run()
     * executes are seen by applyDelayed.
     */
    public DelayedViewListTask(View view, long j, ArrayList arrayList, int i) {
        this.mode = i;
        this.view = view;
        this.delay = j;
        this.list = arrayList;
    }

    @Override
    public void run() {
        switch (mode) {
            default:
                View view = this.view;
                long j = this.delay;
                ApiClient.applyDelayed(view, j, this.list);
                return;
            case 0:
                view = this.view;
                j = this.delay;
                ApiClient.applyDelayed(view, j, this.list);
                return;
        }
    }
}
