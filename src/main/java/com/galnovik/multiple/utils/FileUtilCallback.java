package com.galnovik.multiple.utils;

/** Result of a file operation: true when it was done. */
public interface FileUtilCallback {
    void onResult(boolean b);
}
