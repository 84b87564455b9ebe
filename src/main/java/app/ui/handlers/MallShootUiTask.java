/*
 * Performs UI-side steps of the mall shooting screen, chosen by a kind code. Kind 0 finds the
 * newest video in MediaStore and posts a MallShootTask to show its thumbnail. Kind 1 abandons
 * processing: it clears processingStarted, cancels the pending fileWaitTimeout, shows a message
 * and resets the recording. Kind 2 shows the 500 MB size toast and any other kind shows the
 * 5-minute duration toast; both skip the toast once the activity is finishing.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raldevan.app.ui.MallShootActivity;

import app.util.ToastHelper;

public final class MallShootUiTask implements Runnable {
   public final MallShootActivity activity;
   public final int kind;

    public MallShootUiTask(final MallShootActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final MallShootActivity host = this.activity;
        switch (kind) {
            case 0:
                try {
                    // The query sorts by date_added descending, so the first row is the most
                    // recently added video. Only _id is fetched, since that is all the content URI
                    // needs.
                    Cursor query = host.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, "date_added DESC");
                    if (query != null) {
                        // An empty result gives null, and then no thumbnail is loaded.
                        Uri withAppendedId = query.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, query.getLong(0)) : null;
                        query.close();
                        if (withAppendedId != null) {
                            host.runOnUiThread(new MallShootTask(host,withAppendedId,1));
                        }
                    }
                } catch (Exception e) {
                    // Any failure of the query is swallowed and no thumbnail is shown.
                    e.getMessage();
                }
                break;
            case 1:
                if (host.isFinishing()) {
                    return;
                }
                host.processingStarted = false;
                // Removing fileWaitTimeout stops that callback from firing after processing has
                // been abandoned here.
                host.handler.removeCallbacks(host.fileWaitTimeout);
                ToastHelper.showToast(host, host.getString(2131887188), 0);
                host.resetRecording();
                break;
            case 2:
                Activity lay=this.activity;
                if (!lay.isFinishing()) {
                    ToastHelper.showToast(lay, "视频过大，不能超过500MB", 1);
                    break;
                }
                break;
            default:
                Activity durationHost = this.activity;
                if (!durationHost.isFinishing()) {
                    ToastHelper.showToast(durationHost, "视频时长不能超过5分钟", 1);
                }
                break;
        }
    }

}
