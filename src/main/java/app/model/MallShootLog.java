package app.model;

/**
 * What the shooting screen produced, kept statically in MallShootActivity.shootResult so that a
 * caller can pick it up once even when the result intent is lost.
 */
public final class MallShootLog {
    public final String videoPath;
    public final String galleryUri;
    public final String playSource;
    public final int durationSec;

    public MallShootLog(String videoPath, String galleryUri, String playSource, int durationSec) {
        this.videoPath = videoPath;
        this.galleryUri = galleryUri;
        this.playSource = playSource;
        this.durationSec = durationSec;
    }
}
