/*
 * Wraps a native server library behind instance methods. The library is loaded once, when the
 * class initializes. Each constructor calls serverInit and then sends two directory paths with
 * sendCmdMsg. Callers register a DataCb through setServerCB or setDataCb to receive frames, UDP
 * data, outgoing buffers and status messages. Commands and their arguments are plain integers and
 * a string handed straight to native code.
 */
package com.ixrovik.lwcxserver;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class lwcxLibServer {
    static {
        try {
            // A failed load is printed and rethrown, so the class fails to initialize with the
            // load error as the cause.
            System.loadLibrary("lwcxServer-lib-1.02");
        } catch (UnsatisfiedLinkError e) {
            final StringBuilder sb = new StringBuilder();
            sb.append("loadLibrary(");
            sb.append("galnovik_uartprotol");
            sb.append("),");
            sb.append(e.getMessage());
            final String s = sb.toString();
            System.out.println(s);
            throw e;
        }
    }

    /**
     * Delegates to the no-argument constructor, so both constructors run the same init and
     * directory setup.
     */
    public lwcxLibServer(Context context) {
        this();
    }

    /**
     * serverInit runs before the two sendCmdMsg calls. Command 3 gets a photo directory and
     * command 12 a video directory, each a path under external storage ending in a slash. When the
     * storage path is null or any exception is thrown, null is sent in its place, so both commands
     * still go out.
     */
    public lwcxLibServer() {
        serverInit();

        String Path;
        try {
            Path = Environment.getExternalStorageDirectory().getPath();

            if (Path != null) {
                final String photoPath = Path + "/DCIM/XilmaxPhotos/";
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
        sendCmdMsg(3, 0, 0, Path);

        try {
            Path = Environment.getExternalStorageDirectory().getPath();

            if (Path != null) {
                final String videoPathDir = Path + "/DCIM/XilmaxVideos/";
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
        sendCmdMsg(12, 0, 0, Path);
    }

    public native int serverInit();

    public native int setServerCB(final DataCb dataCb, final int server_type);

    public native boolean sendCmdMsg(int MsgType, int Arg1, int Arg2, String str);

    /**
     * Same as setServerCB. Passing null detaches the callback, as WifiTransClient.stop does.
     */
    public int setDataCb(final DataCb dataCb, final int server_type) {
        return setServerCB(dataCb, server_type);
    }

    /**
     * What the library calls back: frames (type 1 YUV420, type 2 JPEG), UDP control data, buffers
     * to send on, and status messages (Msg_Type.MSG_RECV_*).
     */
    public interface DataCb {
        void onFrameRecv(int frameType, byte[] frame, int len, String vRes, int width, int height, int tickSeq, int timeStamp, int pixelFormat);

        void onUdpRecv(byte[] data, int len);

        void onSendRtmBuf(byte[] buf, int len);

        void onMsgStatus(int type, int param1, int param2, long param3, long param4, String str);
    }
}
