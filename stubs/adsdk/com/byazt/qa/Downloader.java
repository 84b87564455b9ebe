/*
 * Stand-in for the ad SDK's app downloader (com.byazt, not served by any registry). Ads are not
 * rebuilt here, so no ad ever starts a download and there is nothing to resume.
 */
package com.byazt.qa;

import android.content.Context;

public final class Downloader {
    private static Downloader instance;

    private Downloader() {
    }

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /** Resumes the download shown in the view with this id; the stand-in holds none. */
    public void resume(int viewId) {
    }
}
