package com.ixrovik.media.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * H.264 encoder of the recordings: takes I420 or NV21 frames, encodes them with MediaCodec and
 * hands the stream to LWMediaMuxer. One process-wide instance.
 */
public class LWH264Encoder {
    private static final String TAG = "LWH264Encoder";
    private static final String MIME = "video/avc";
    private static volatile LWH264Encoder instance;

    /** Start of the recording in microseconds (System.nanoTime based); 0 while none runs. */
    public static long startTimeUs;
    public MediaCodec mediaCodec;
    public int width;
    public int height;
    public int frameRate = 15;
    public long frameIndex;
    public long lastPresentationTimeUs;
    private long timeUs;
    private boolean frameRateMode;
    public int colorFormat;
    private final double recordingSpeed = 1.0;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public static LWH264Encoder getInstance() {
        if (instance == null) {
            synchronized (LWH264Encoder.class) {
                if (instance == null) {
                    instance = new LWH264Encoder();
                }
            }
        }
        return instance;
    }

    /**
     * Starts an encoder of width x height at frameRate frames per second. In frame-rate mode each
     * frame advances the clock by one frame period whatever the real time, so the video plays
     * faster. Returns the colour format the frames must come in (19 I420, else NV21).
     */
    public synchronized int init(int width, int height, int frameRate, int bitRate, boolean hadAac, boolean isFrameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.frameRateMode = isFrameRate;
        int colorFormat = selectColorFormat(findEncoderInfo());
        this.colorFormat = colorFormat;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        LWMediaMuxer.getInstance().expectAudio = hadAac;
        try {
            mediaCodec = MediaCodec.createEncoderByType(MIME);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            Log.e(TAG, "encoder failed to start", e);
            mediaCodec = null;
        }
        startTimeUs = System.nanoTime() / 1000L;
        frameIndex = 0;
        lastPresentationTimeUs = 0;
        return colorFormat;
    }

    public void setTimeUs(long timeUs) {
        this.timeUs = timeUs;
    }

    public void offerEncoder(byte[] input, byte[] aac) {
        enqueueFrame(input);
    }

    /** Encodes one frame and passes on whatever the encoder has ready. */
    public synchronized void enqueueFrame(byte[] frame) {
        if (mediaCodec == null) {
            return;
        }
        int index = mediaCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = mediaCodec.getInputBuffer(index);
            input.clear();
            int length = Math.min(frame.length, input.capacity());
            input.put(frame, 0, length);
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                swapChroma(input, length);
            }
            long pts = frameRateMode ? timeUs + frameIndex * 1000000L / Math.max(1, frameRate)
                    : timeUs + System.nanoTime() / 1000L - startTimeUs;
            if (pts <= lastPresentationTimeUs && frameIndex > 0) {
                pts = lastPresentationTimeUs + 1;
            }
            lastPresentationTimeUs = pts;
            mediaCodec.queueInputBuffer(index, 0, length, pts, 0);
            frameIndex++;
        }
        drain();
    }

    /** Turns the interleaved VU chroma of an NV21 frame into the UV order the encoder expects. */
    private void swapChroma(ByteBuffer buffer, int length) {
        for (int i = width * height; i + 1 < length; i += 2) {
            byte v = buffer.get(i);
            buffer.put(i, buffer.get(i + 1));
            buffer.put(i + 1, v);
        }
    }

    private void drain() {
        LWMediaMuxer muxer = LWMediaMuxer.getInstance();
        while (true) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxer.addVideoTrack(mediaCodec.getOutputFormat());
            } else if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                    muxer.writeVideo(mediaCodec.getOutputBuffer(index), bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(index, false);
            } else {
                return;
            }
        }
    }

    /** Ends the encoder after passing on what it still holds. */
    public synchronized void close() {
        if (mediaCodec == null) {
            return;
        }
        try {
            drain();
            mediaCodec.stop();
        } catch (Exception e) {
            Log.e(TAG, "encoder failed to stop", e);
        }
        mediaCodec.release();
        mediaCodec = null;
        startTimeUs = 0;
    }

    public double getRecordingSpeed() {
        return recordingSpeed;
    }

    /** Frames encoded in this recording. */
    public long getRecordTime() {
        return frameIndex;
    }

    /** The first H.264 encoder the device has, or null. */
    public static MediaCodecInfo findEncoderInfo() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MIME)) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The encoder's first YUV420 format, planar (19) or semi-planar (21); 21 when unknown. */
    public static int selectColorFormat(MediaCodecInfo info) {
        if (info != null) {
            for (int format : info.getCapabilitiesForType(MIME).colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    return format;
                }
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
