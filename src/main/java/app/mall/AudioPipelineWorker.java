/*
 * Holds one request result: an ended flag, a start position in microseconds, a JSON array, a JSON
 * object and a string, all fixed at construction except the mutable ended flag. createError builds
 * the failure shape of this result.
 */
package app.mall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 既用作请求结果容器，也用作输出原始音频轨道格式的加载器。
 * The media3 loader code that the minified build merged here runs from the library itself.
 */
public final class AudioPipelineWorker {
    public final Object inputFormat;
    public final Object outputFormat;
    public final Object sink;
    public final long startPosUs;
    public boolean ended;

    public AudioPipelineWorker(boolean ended, long startPosUs, JSONArray inputFormat, JSONObject outputFormat, String sink) {
        this.ended = ended;
        this.startPosUs = startPosUs;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
        this.sink = sink;
    }

    /**
     * A failure has ended false, position 0, an empty array, no object, and the message in the
     * string slot, falling back to the default text when msg is null.
     */
    public static AudioPipelineWorker createError(String msg) {
        return new AudioPipelineWorker(false, 0L, new JSONArray(), null,
                msg != null ? msg : "请求失败");
    }

}
