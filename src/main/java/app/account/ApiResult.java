/*
 * Immutable result of an API call: a success flag, an optional message and JSON body, and two
 * extra values that may hold byte or string data. The static factories build the common success
 * and failure shapes.
 */
package app.account;

import java.io.Serializable;

import org.json.JSONObject;

public final class ApiResult {
   public final boolean success;
   public final String message;
   public final JSONObject json;
   /**
    * Typed Serializable so that both constructors can store a byte[], a String[] or a String here.
    */
   public final Serializable payload;
   public final Serializable detail;

   public ApiResult(boolean success, byte[] payload, JSONObject json, String[] detail, String message) {
      this.success = success;
      this.payload = payload;
      this.json = json;
      this.detail = detail;
      this.message = message;
   }

   public ApiResult(boolean success, String message, JSONObject json, String payload, String detail) {
      this.success = success;
      this.message = message;
      this.json = json;
      this.payload = payload;
      this.detail = detail;
   }

   public static ApiResult ok(String message, JSONObject json) {
      return new ApiResult(true, message, json, null, null);
   }

   public static ApiResult error(String message) {
      String finalMessage = message != null && !message.isEmpty() ? message : "请求失败";
      return new ApiResult(false, null, null, finalMessage, null);
   }

   public static ApiResult fail(String message) {
      // The casts select the byte[] constructor. With bare nulls both constructors would match,
      // and the call would not compile.
      return new ApiResult(false, (byte[])null, (JSONObject)null, (String[])null, message);
   }
}
