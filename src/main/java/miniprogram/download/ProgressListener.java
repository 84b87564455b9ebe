/*
 * Receives install progress from MiniProgramManager.install as percentages between 0 and 100.
 */
package miniprogram.download;

public interface ProgressListener {
    void onProgress(int progress);
}
