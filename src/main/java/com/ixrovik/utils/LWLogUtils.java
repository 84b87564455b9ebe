package com.ixrovik.utils;

import android.util.Log;

public class LWLogUtils {
    private static final String TAG = "LWLogUtils";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
