package com.ixrovik.utils;

import java.io.File;

/** A video file in the album, and whether it is selected for deletion. */
public class Video {
    public final String path;
    public final String name;
    private boolean selectVideo;

    public Video(String path) {
        this.path = path;
        this.name = new File(path).getName();
    }

    public boolean isSelectVideo() {
        return selectVideo;
    }

    public void setSelectVideo(boolean selectVideo) {
        this.selectVideo = selectVideo;
    }
}
