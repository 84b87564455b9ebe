package com.ixrovik.utils;

import java.io.File;

/** A photo file in the album, and whether it is selected for deletion. */
public class Photo {
    public final String path;
    public final String name;
    private boolean select;

    public Photo(String path) {
        this.path = path;
        this.name = new File(path).getName();
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
