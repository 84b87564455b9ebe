package com.ixrovik.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where photos and recordings are kept on the phone, and the listing of those folders for the
 * album.
 */
public class PathConfig {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The photo folder, created when missing. */
    public static String getPhotoPath() {
        File dir = new File(getRootPath() + "/DCIM/XilmaxPhotos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** A new recording file in the video folder, named by the current time. */
    public static String getVideoPath() {
        File dir = new File(getRootPath() + "/DCIM/XilmaxVideos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, name + ".mp4").getPath();
    }

    public static List<Photo> getImageFilesAllName(String dirPath) {
        List<Photo> photos = new ArrayList<>();
        for (File file : newestFirst(dirPath)) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(new Photo(file.getPath()));
            }
        }
        return photos;
    }

    public static List<Video> getVideoFilesAllName(String dirPath) {
        List<Video> videos = new ArrayList<>();
        for (File file : newestFirst(dirPath)) {
            if (file.getName().toLowerCase(Locale.US).endsWith(".mp4")) {
                videos.add(new Video(file.getPath()));
            }
        }
        return videos;
    }

    private static List<File> newestFirst(String dirPath) {
        File[] files = new File(dirPath).listFiles(File::isFile);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName, Comparator.reverseOrder()));
        return list;
    }
}
