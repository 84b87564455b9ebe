/*
 * Holds the outcome of a request that returns a JSON array: a success flag, a sequence value, the
 * items and a message.
 */
package app.mall;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONArray;

public class JsonResult {
    public final boolean ok;
    public final long sequence;
    public final JSONArray items;
    public final String message;

    public JsonResult(boolean success, JSONArray result, String msg, long seq) {
        this.ok = success;
        this.sequence = seq;
        this.items = result;
        this.message = msg;
    }

    /**
     * 失败的 JsonResult，消息为空时使用默认提示
     */
    public static JsonResult failure(String msg) {
        // Failures carry an empty array rather than null so callers can iterate items, and they
        // use sequence -1.
        return new JsonResult(false, new JSONArray(), 
               msg != null ? msg : RaldevanApplication.getAppString(2131887164),
               -1);
    }

    /**
     * 请求失败的 JsonResult
     */
    public static JsonResult failedRequest(String msg) {
        // Unlike failure, this variant uses sequence 0 and a fixed text fallback instead of an app
        // string.
        return new JsonResult(false, 0, 
               new JSONArray(),
               msg != null ? msg : "请求失败");
    }

    /**
     * 成功请求的 JsonResult
     */
    public static JsonResult success(JSONArray result, long seq) {
        return new JsonResult(true, result, null, seq);
    }

    /**
     * Holds the same fields as the first constructor, with the arguments in another order.
     */
    public JsonResult(boolean success, long seq, JSONArray result, String msg) {
        this.ok = success;
        this.sequence = seq;
        this.items = result;
        this.message = msg;
    }
}
