/*
 * Filters the video profiles of a delegate VideoProfileProvider by device quirks. hasProfile asks
 * the delegate first, then maps the quality constant through qualityMap and rejects the level when
 * a VideoQualityQuirk flags it for cameraInfo and no surface-processing workaround applies.
 * getProfile calls hasProfile before forwarding to the delegate, so both methods agree on which
 * qualities exist.
 */
package app.quality;

import B.CameraInfoInternal;
import B.CameraQuirks;
import B.VideoProfileInfo;
import B.VideoProfileProvider;

import Q.VideoQualityLevel;

import androidx.camera.core.internal.compat.quirk.SurfaceProcessingQuirk;
import androidx.camera.video.internal.compat.quirk.VideoQualityQuirk;

import java.util.HashMap;

/**
 * Wraps a {@link VideoProfileProvider} and filters out any quality level rejected by a device
 * {@link VideoQualityQuirk} that surface processing does not work around.
 */
public final class QualityAwareCameraInfo implements VideoProfileProvider {
    public final VideoProfileProvider delegate;
    public final CameraInfoInternal cameraInfo;
    public final CameraQuirks quirks;

    // Map CamcorderProfile quality constants to video quality levels
    public static final HashMap<Integer, VideoQualityLevel> qualityMap = new HashMap<>();

    static {
        qualityMap.put(1, VideoQualityLevel.HIGHEST); // QUALITY_HIGH
        qualityMap.put(8, VideoQualityLevel.UHD);     // QUALITY_2160P
        qualityMap.put(6, VideoQualityLevel.FHD);     // QUALITY_1080P
        qualityMap.put(5, VideoQualityLevel.HD);      // QUALITY_720P
        qualityMap.put(4, VideoQualityLevel.SD);      // QUALITY_480P
        qualityMap.put(0, VideoQualityLevel.LOWEST);  // QUALITY_LOW
    }

    public QualityAwareCameraInfo(CameraInfoInternal cameraInfo,
            VideoProfileProvider delegate,
            CameraQuirks quirks) {
        this.delegate = delegate;
        this.cameraInfo = cameraInfo;
        this.quirks = quirks;
    }

    @Override
    public boolean hasProfile(int i) {
        if (!delegate.hasProfile(i)) {
            return false;
        }
        VideoQualityLevel videoQualityLevel = qualityMap.get(i);
        // Unmapped constants, such as 2, have no level to check quirks against, so the delegate's
        // answer stands.
        if (videoQualityLevel == null) {
            return true;
        }
        for (VideoQualityQuirk quirk : quirks.getQuirks(VideoQualityQuirk.class)) {
            if (quirk != null && quirk.isProblematicVideoQuality(cameraInfo, videoQualityLevel)) {
                // A flagged level is blocked unless that quirk is a SurfaceProcessingQuirk whose
                // workaroundBySurfaceProcessing returns true; the first blocking quirk returns
                // false at once.
                if (!(quirk instanceof SurfaceProcessingQuirk)
                        || !((SurfaceProcessingQuirk) quirk).workaroundBySurfaceProcessing()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public VideoProfileInfo getProfile(int i) {
        // Rejected qualities yield null even when the delegate holds a profile for them.
        if (!hasProfile(i)) {
            return null;
        }
        return delegate.getProfile(i);
    }
}
