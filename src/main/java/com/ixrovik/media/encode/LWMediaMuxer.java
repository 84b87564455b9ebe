package com.ixrovik.media.encode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a recording's MP4: the video track from LWH264Encoder and, when a sound file was set, its
 * AAC track. The file starts once every expected track is known.
 */
public class LWMediaMuxer {
    private static final String TAG = "LWMediaMuxer";
    private static volatile LWMediaMuxer instance;

    public interface ReadAacFile {
        void onReadSart();

        void onReadFinish();
    }

    public String outputPath;
    boolean expectAudio;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    private ReadAacFile readAacFile;
    private Thread aacThread;
    private MediaPlayer aacPlayer;

    public static LWMediaMuxer getInstance() {
        if (instance == null) {
            synchronized (LWMediaMuxer.class) {
                if (instance == null) {
                    instance = new LWMediaMuxer();
                }
            }
        }
        return instance;
    }

    public void setRecordPath(String path) {
        outputPath = path;
    }

    public void setmReadAacFile(ReadAacFile readAacFile) {
        this.readAacFile = readAacFile;
    }

    synchronized void addVideoTrack(MediaFormat format) {
        if (!open()) {
            return;
        }
        videoTrack = muxer.addTrack(format);
        startWhenReady();
    }

    synchronized void writeVideo(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started && videoTrack >= 0) {
            muxer.writeSampleData(videoTrack, data, info);
        }
    }

    private boolean open() {
        if (muxer != null) {
            return true;
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot write " + outputPath, e);
            return false;
        }
    }

    private void startWhenReady() {
        if (!started && videoTrack >= 0 && (!expectAudio || audioTrack >= 0)) {
            muxer.start();
            started = true;
            notifyAll();
        }
    }

    /** Closes the file; a recording that never started a track leaves no file. */
    public synchronized void stop() {
        if (muxer != null) {
            try {
                if (started) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "muxer stop failed", e);
            }
            muxer.release();
            muxer = null;
        }
        videoTrack = -1;
        audioTrack = -1;
        started = false;
        expectAudio = false;
        notifyAll();
    }

    public void UnInit() {
        stop();
    }

    /**
     * Copies the AAC file's track into the recording as its sound, while the same music (raw
     * resource pathId) plays aloud. The listener hears when the copy starts and when the file has
     * ended.
     */
    public void RecAac(String aacPath, Context context, int pathId) {
        RecAacStop2();
        if (context != null && pathId > 0) {
            aacPlayer = MediaPlayer.create(context, pathId);
            if (aacPlayer != null) {
                aacPlayer.start();
            }
        }
        aacThread = new Thread(() -> copyAac(aacPath), "LWMediaMuxer-aac");
        aacThread.start();
    }

    private void copyAac(String aacPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(aacPath);
            if (extractor.getTrackCount() == 0) {
                return;
            }
            extractor.selectTrack(0);
            synchronized (this) {
                if (!open() || started) {
                    return;
                }
                audioTrack = muxer.addTrack(extractor.getTrackFormat(0));
                startWhenReady();
                while (!started && muxer != null && !Thread.currentThread().isInterrupted()) {
                    wait();
                }
            }
            if (readAacFile != null) {
                readAacFile.onReadSart();
            }
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!Thread.currentThread().isInterrupted()) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.set(0, size, extractor.getSampleTime(), 0);
                synchronized (this) {
                    if (!started) {
                        return;
                    }
                    muxer.writeSampleData(audioTrack, buffer, info);
                }
                extractor.advance();
            }
            if (!Thread.currentThread().isInterrupted() && readAacFile != null) {
                readAacFile.onReadFinish();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + aacPath, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            extractor.release();
        }
    }

    /** Ends the sound's copy into the recording. */
    public void RecAacStop2() {
        Thread thread = aacThread;
        aacThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        stopPlayAac();
    }

    public void stopPlayAac() {
        MediaPlayer player = aacPlayer;
        aacPlayer = null;
        if (player != null) {
            player.release();
        }
    }
}
