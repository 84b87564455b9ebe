package com.ixrovik.lwcxserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the WiFi camera that the native library talks to (a device, not rebuilt): it
 * answers the library's commands (Msg_Type.MSG_CMD_*) with the status messages the app handles
 * (Msg_Type.MSG_RECV_*), streams a generated test pattern as I420 frames (type 1), sends a JPEG
 * of it for a photo (type 2), and keeps an SD card (a temporary folder) whose photos and videos
 * it lists, deletes and sends on for download. Its videos hold the recorded frames as a
 * Motion-JPEG stream. It talks to no network: the camera lives in this process.
 *
 * Answers come from the camera's own thread, in command order, as the library's would; idle()
 * waits for them. Static methods stand for what is done at the camera itself (its buttons, its
 * card slot, the WiFi link) and may be called from the launcher (call CLASS METHOD).
 */
public final class WifiCameraStandIn {

    public static final int WIDTH = 1024;
    public static final int HEIGHT = 576;
    private static final int FPS = 15;
    private static final int[][] BARS = {
            {235, 235, 235}, {235, 235, 16}, {16, 235, 235}, {16, 235, 16},
            {235, 16, 235}, {235, 16, 16}, {16, 16, 235}, {16, 16, 16}};

    private static WifiCameraStandIn current;
    private Object program;

    private final Map<Integer, lwcxLibServer.DataCb> callbacks = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> daemon(r, "camera-standin"));
    private final File card;
    private volatile boolean cardInserted = true;
    private volatile boolean linked = true;
    private volatile String photoDir;
    private volatile String videoDir;
    private volatile boolean cancelDownload;
    private volatile int chunkMillis = 20;
    private volatile boolean streaming;
    private Thread streamThread;
    private int frameNo;
    private File cardRecording;
    private OutputStream cardRecordingOut;
    private long cardRecordingStart;
    private final Map<String, long[]> videoTimes = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private WifiCameraStandIn() {
        try {
            card = Files.createTempDirectory("lwcx-sdcard").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera of this run of the program: a program started anew meets a camera switched on anew. */
    public static synchronized WifiCameraStandIn get() {
        Object program = RuntimeEnvironment.getApplication();
        if (current != null && current.program != program) {
            reset();
        }
        if (current == null) {
            current = new WifiCameraStandIn();
            current.program = program;
        }
        return current;
    }

    /** Switches the camera off: threads end and its card is removed. */
    public static synchronized void reset() {
        if (current != null) {
            current.streaming = false;
            current.worker.shutdownNow();
            deleteTree(current.card);
            current = null;
        }
    }

    // ---- what the library calls ----

    /** Powers the camera up; a new card holds two photos and one short video. */
    synchronized int serverInit() {
        if (card.list().length == 0) {
            try {
                long now = System.currentTimeMillis();
                writeFile(new File(card, "PHOTO_0001.jpg"), jpeg(1));
                writeFile(new File(card, "PHOTO_0002.jpg"), jpeg(40));
                File video = new File(card, "VIDEO_0001.mp4");
                try (OutputStream out = new FileOutputStream(video)) {
                    for (int i = 0; i < FPS; i++) {
                        out.write(jpeg(i * 4));
                    }
                }
                videoTimes.put(video.getName(), new long[]{1, now / 1000});
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    void setCallback(lwcxLibServer.DataCb cb, int type) {
        if (cb == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, cb);
        }
        if (type == Msg_Type.CB_TYPE_STREAM) {
            if (cb != null) {
                if (!worker.isShutdown()) {
                    // a new listener hears the link state at once
                    worker.execute(() -> cb.onMsgStatus(Msg_Type.MSG_RECV_STATUS_INFO, 0, 0, linked ? 1 : 0, 0, null));
                }
                startStream();
            } else {
                streaming = false;
            }
        }
    }

    boolean command(int msg, int arg1, int arg2, String str) {
        log.add("command " + msg + (str == null ? "" : " " + str));
        switch (msg) {
            case Msg_Type.MSG_CMD_SAVE_TAKE_PHOTO_PATH:
                photoDir = str;
                return true;
            case Msg_Type.MSG_CMD_SAVE_VIDEO_PATH:
                videoDir = str;
                return true;
            case Msg_Type.MSG_CMD_DOWNLOAD_STOP:
                cancelDownload = true;
                return true;
            case Msg_Type.MSG_CMD_SNAP:
            case Msg_Type.MSG_CMD_RECORD_START:
            case Msg_Type.MSG_CMD_RECORD_STOP:
            case Msg_Type.MSG_CMD_RECORD_START_ONLY_PHONE:
            case Msg_Type.MSG_CMD_RECORD_STOP_ONLY_PHONE:
            case Msg_Type.MSG_CMD_PHOTO_LIST:
            case Msg_Type.MSG_CMD_VIDEO_LIST:
            case Msg_Type.MSG_CMD_DELETE_FILE:
            case Msg_Type.MSG_CMD_DOWNLOAD_FILE:
                if (!linked || worker.isShutdown()) {
                    return false;
                }
                if (msg == Msg_Type.MSG_CMD_DOWNLOAD_FILE) {
                    cancelDownload = false;
                }
                worker.execute(() -> answer(msg, str));
                return true;
            default:
                return false;
        }
    }

    private void answer(int msg, String str) {
        switch (msg) {
            case Msg_Type.MSG_CMD_SNAP:
                snap();
                break;
            case Msg_Type.MSG_CMD_RECORD_START:
                if (cardInserted) {
                    startCardRecording();
                    status(Msg_Type.MSG_RECV_RECORD_START, 0, 0, 0, 0, null);
                } else {
                    // no card: the camera can't record, the phone records on its own
                    status(Msg_Type.MSG_RECV_RECORD_START_NOCARD, 0, 0, 0, 0, null);
                }
                break;
            case Msg_Type.MSG_CMD_RECORD_STOP:
                stopCardRecording();
                status(Msg_Type.MSG_RECV_RECORD_STOP, 0, 0, 0, 0, null);
                break;
            case Msg_Type.MSG_CMD_RECORD_START_ONLY_PHONE:
                status(Msg_Type.MSG_RECV_RECORD_START, 0, 0, 0, 0, null);
                break;
            case Msg_Type.MSG_CMD_RECORD_STOP_ONLY_PHONE:
                status(Msg_Type.MSG_RECV_RECORD_STOP, 0, 0, 0, 0, null);
                break;
            case Msg_Type.MSG_CMD_PHOTO_LIST:
                list(false);
                break;
            case Msg_Type.MSG_CMD_VIDEO_LIST:
                list(true);
                break;
            case Msg_Type.MSG_CMD_DELETE_FILE:
                delete(str);
                break;
            case Msg_Type.MSG_CMD_DOWNLOAD_FILE:
                download(str);
                break;
            default:
                break;
        }
    }

    private void snap() {
        byte[] jpeg = jpeg(frameNo);
        if (cardInserted) {
            String name = "PHOTO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
            try {
                writeFile(new File(card, name), jpeg);
            } catch (IOException ignored) {
                // the phone still gets the photo
            }
        }
        lwcxLibServer.DataCb cb = callbacks.get(Msg_Type.CB_TYPE_STREAM);
        if (cb != null) {
            cb.onFrameRecv(Msg_Type.FRAME_TYPE_PHOTO_STREAM, jpeg, jpeg.length, "JPEG", WIDTH, HEIGHT, frameNo, 0, 0);
            log.add("photo frame " + jpeg.length + " bytes");
        }
    }

    private void list(boolean videos) {
        if (!cardInserted) {
            status(videos ? Msg_Type.MSG_RECV_VIDEO_LIST_DATA_ERROR : Msg_Type.MSG_RECV_PHOTO_LIST_DATA_ERROR, 0, 0, 0, 0, null);
            return;
        }
        List<File> files = cardFiles(videos);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (videos) {
                long[] times = videoTimes.getOrDefault(file.getName(), new long[]{0, file.lastModified() / 1000});
                status(Msg_Type.MSG_RECV_VIDEO_LIST_DATA, files.size(), i, times[0], times[1], file.getPath());
            } else {
                status(Msg_Type.MSG_RECV_PHOTO_LIST_DATA, files.size(), i, 0, 0, file.getPath());
            }
        }
    }

    private void delete(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.getParentFile().equals(card)) {
            status(Msg_Type.MSG_RECV_DELETE_FILE_NOTEXISTS, 0, 0, 0, 0, path);
        } else if (file.delete()) {
            videoTimes.remove(file.getName());
            status(Msg_Type.MSG_RECV_DELETE_FILE_SUCCESS, 0, 0, 0, 0, path);
        } else {
            status(Msg_Type.MSG_RECV_DELETE_FILE_ERROR, 0, 0, 0, 0, path);
        }
    }

    /** Sends the card file to the phone's photo or video folder, in steps, until done or stopped. */
    private void download(String path) {
        File source = path == null ? null : new File(path);
        String dir = path != null && path.toLowerCase(Locale.US).endsWith(".jpg") ? photoDir : videoDir;
        if (source == null || !source.isFile() || dir == null) {
            status(Msg_Type.MSG_RECV_VIDEO_DOWNLOAD_ERROR, 0, 0, 0, 0, path);
            return;
        }
        File target = new File(dir, source.getName());
        status(Msg_Type.MSG_RECV_VIDEO_DOWNLOAD_START, 0, 0, 0, source.length(), path);
        long total = source.length();
        long received = 0;
        boolean done = false;
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] chunk = new byte[Math.max(4096, (int) (total / 10) + 1)];
            int n;
            while (!cancelDownload && (n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                received += n;
                status(Msg_Type.MSG_RECV_VIDEO_DOWNLOAD_PROGRESS, 0, (int) (received * 100 / Math.max(1, total)), received, total, path);
                Thread.sleep(chunkMillis);
            }
            done = !cancelDownload;
        } catch (IOException e) {
            done = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (done) {
            status(Msg_Type.MSG_RECV_VIDEO_DOWNLOAD_SUCCESS, 0, 100, received, total, target.getPath());
        } else {
            target.delete();
            if (!cancelDownload) {
                status(Msg_Type.MSG_RECV_VIDEO_DOWNLOAD_ERROR, 0, 0, received, total, path);
            }
        }
    }

    private synchronized void startCardRecording() {
        if (cardRecording != null) {
            return;
        }
        cardRecording = new File(card, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        cardRecordingStart = System.currentTimeMillis();
        try {
            cardRecordingOut = new FileOutputStream(cardRecording);
        } catch (IOException e) {
            cardRecording = null;
        }
    }

    private synchronized void stopCardRecording() {
        if (cardRecording == null) {
            return;
        }
        try {
            cardRecordingOut.close();
        } catch (IOException ignored) {
            // the frames written so far stay
        }
        long seconds = (System.currentTimeMillis() - cardRecordingStart) / 1000;
        videoTimes.put(cardRecording.getName(), new long[]{seconds, cardRecordingStart / 1000});
        cardRecording = null;
        cardRecordingOut = null;
    }

    private synchronized void recordToCard(int number) {
        if (cardRecordingOut != null && number % 3 == 0) {
            try {
                cardRecordingOut.write(jpeg(number));
            } catch (IOException ignored) {
                // a lost frame
            }
        }
    }

    // ---- the stream ----

    private synchronized void startStream() {
        if (streaming) {
            return;
        }
        streaming = true;
        streamThread = daemon(() -> {
            while (streaming) {
                sendFrame();
                try {
                    Thread.sleep(1000 / FPS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-standin-stream");
        streamThread.start();
    }

    /** One frame of the stream, and every second the link status, to the stream callback. */
    public void sendFrame() {
        lwcxLibServer.DataCb cb = callbacks.get(Msg_Type.CB_TYPE_STREAM);
        int number;
        synchronized (this) {
            number = frameNo++;
        }
        if (cb == null) {
            return;
        }
        if (number % FPS == 0) {
            cb.onMsgStatus(Msg_Type.MSG_RECV_STATUS_INFO, 0, 0, linked ? 1 : 0, 0, null);
        }
        if (!linked) {
            return;
        }
        byte[] frame = yuv(number);
        recordToCard(number);
        cb.onFrameRecv(Msg_Type.FRMAE_TYPE_VIDEO_YUV_STREAM, frame, frame.length, "576P", WIDTH, HEIGHT, number, number * 1000 / FPS, 0);
    }

    private void status(int type, int param1, int param2, long param3, long param4, String str) {
        log.add("status " + type + (str == null ? "" : " " + str));
        boolean cardMessage = type >= Msg_Type.MSG_RECV_DELETE_FILE_SUCCESS && type <= Msg_Type.MSG_RECV_VIDEO_PLAYBACK_PROGRESS;
        lwcxLibServer.DataCb cb = cardMessage && callbacks.containsKey(Msg_Type.CB_TYPE_SDCARD_LIST)
                ? callbacks.get(Msg_Type.CB_TYPE_SDCARD_LIST) : callbacks.get(Msg_Type.CB_TYPE_STREAM);
        if (cb != null) {
            cb.onMsgStatus(type, param1, param2, param3, param4, str);
        }
    }

    // ---- the test pattern ----

    /** Colour bars with a white square that moves with the frame number, as I420. */
    public static byte[] yuv(int number) {
        int ySize = WIDTH * HEIGHT;
        int cw = WIDTH / 2;
        byte[] frame = new byte[ySize * 3 / 2];
        int bar = WIDTH / BARS.length;
        for (int b = 0; b < BARS.length; b++) {
            int[] rgb = BARS[b];
            byte y = (byte) (((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128) >> 8) + 16);
            byte u = (byte) (((-38 * rgb[0] - 74 * rgb[1] + 112 * rgb[2] + 128) >> 8) + 128);
            byte v = (byte) (((112 * rgb[0] - 94 * rgb[1] - 18 * rgb[2] + 128) >> 8) + 128);
            for (int row = 0; row < HEIGHT; row++) {
                Arrays.fill(frame, row * WIDTH + b * bar, row * WIDTH + (b + 1) * bar, y);
            }
            for (int row = 0; row < HEIGHT / 2; row++) {
                Arrays.fill(frame, ySize + row * cw + b * bar / 2, ySize + row * cw + (b + 1) * bar / 2, u);
                Arrays.fill(frame, ySize + ySize / 4 + row * cw + b * bar / 2, ySize + ySize / 4 + row * cw + (b + 1) * bar / 2, v);
            }
        }
        int box = 96;
        int left = (number * 8) % (WIDTH - box);
        int top = (HEIGHT - box) / 2;
        for (int row = top; row < top + box; row++) {
            Arrays.fill(frame, row * WIDTH + left, row * WIDTH + left + box, (byte) 235);
        }
        for (int row = top / 2; row < (top + box) / 2; row++) {
            Arrays.fill(frame, ySize + row * cw + left / 2, ySize + row * cw + (left + box) / 2, (byte) 128);
            Arrays.fill(frame, ySize + ySize / 4 + row * cw + left / 2, ySize + ySize / 4 + row * cw + (left + box) / 2, (byte) 128);
        }
        return frame;
    }

    /** The same picture as a JPEG. */
    public static byte[] jpeg(int number) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int bar = WIDTH / BARS.length;
        for (int b = 0; b < BARS.length; b++) {
            g.setColor(new Color(BARS[b][0], BARS[b][1], BARS[b][2]));
            g.fillRect(b * bar, 0, bar, HEIGHT);
        }
        g.setColor(Color.WHITE);
        g.fillRect((number * 8) % (WIDTH - 96), (HEIGHT - 96) / 2, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- done at the camera ----

    /** The camera's shutter button: a photo as if the app had asked for one. */
    public static void pressShutter() {
        get().command(Msg_Type.MSG_CMD_SNAP, 0, 0, null);
    }

    /**
     * The remote's record button: with a card the camera starts or stops recording on it (258,
     * 259); without one it tells the app to switch its own recording (257).
     */
    public static void pressRecord() {
        WifiCameraStandIn camera = get();
        camera.worker.execute(() -> {
            if (!camera.cardInserted) {
                camera.status(Msg_Type.MSG_RECV_RECORD_START_NOCARD, 0, 0, 0, 0, null);
            } else if (camera.cardRecording == null) {
                camera.answer(Msg_Type.MSG_CMD_RECORD_START, null);
            } else {
                camera.answer(Msg_Type.MSG_CMD_RECORD_STOP, null);
            }
        });
    }

    /** What the camera was sent (commands) and what it answered (statuses, photo frames), in order. */
    public static String log() {
        return String.join("\n", get().log);
    }

    /** The phone leaves (false) or joins (true) the camera's WiFi. */
    public static void setLinked(String linked) {
        get().linked = Boolean.parseBoolean(linked);
    }

    /** How long each tenth of a download takes over the WiFi link, in milliseconds. */
    public static void setTransferStepMillis(String millis) {
        get().chunkMillis = Integer.parseInt(millis);
    }

    /** A card in (true) or out (false) of the camera's slot. */
    public static void setCardInserted(String inserted) {
        get().cardInserted = Boolean.parseBoolean(inserted);
    }

    /** The files on the card: videos or photos, oldest first. */
    public List<File> cardFiles(boolean videos) {
        List<File> files = new ArrayList<>();
        File[] all = card.listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.getName().endsWith(videos ? ".mp4" : ".jpg")) {
                    files.add(f);
                }
            }
        }
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /** Stops the stream thread; frames then come only from sendFrame(). */
    public void pauseStream() {
        streaming = false;
    }

    /** Waits until the camera has answered every command sent so far. */
    public void idle() throws Exception {
        worker.submit(() -> { }).get();
    }

    // ---- helpers ----

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
