package com.ixrovik.lwcxserver;

import android.os.Environment;

import java.io.File;

public class lwcxLibServer {
    static {
        try {
            // A failed load is printed and swallowed, so the class still initializes and the first
            // native call fails instead.
            System.loadLibrary("lwcxServer-lib-1.02");
        } catch (UnsatisfiedLinkError e) {
            final StringBuilder sb = new StringBuilder();
            sb.append("loadLibrary(");
            sb.append("galnovik_uartprotol");
            sb.append("),");
            sb.append(e.getMessage());
            final String s = sb.toString();
            System.out.println(s);
        }
    }

    public lwcxLibServer() {
        // serverInit runs before the two path messages below are sent.
        serverInit();

        String Path;
        try {
            Path = Environment.getExternalStorageDirectory().getPath();

            if (Path != null) {
                final String photoPath = Path + "/DCIM/QuorvixPhotos/";
                final File photoDirPath = new File(photoPath);
                if (!photoDirPath.exists()) {
                    photoDirPath.mkdirs();
                }
                Path = photoPath;
            } else {
                Path = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Path = null;
        }
        // Message 3 gets the photo folder, or null when external storage cannot be read or the
        // lookup throws.
        sendCmdMsg(3, 0, 0, Path);

        try {
            // The storage root is read again because Path now holds the photo folder.
            Path = Environment.getExternalStorageDirectory().getPath();

            if (Path != null) {
                final String videoPathDir = Path + "/DCIM/QuorvixVideos/";
                final File videoDirPath = new File(videoPathDir);
                if (!videoDirPath.exists()) {
                    videoDirPath.mkdirs();
                }
                Path = videoPathDir;
            } else {
                Path = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Path = null;
        }
        // Message 12 gets the video folder under the same rules.
        sendCmdMsg(12, 0, 0, Path);
    }

    public native int serverInit();

    public native int setServerCB(final DataCb dataCb, final int server_type);

    public native boolean sendCmdMsg(int MsgType, int Arg1, int Arg2, String str);

    public interface DataCb {
    }
}
