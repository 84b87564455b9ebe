/*
 * Immutable outcome of a request: a success flag, a JSON body and a message. The success factory
 * sets a JSON object and a null message. Every failure factory sets a null body, and they differ
 * only in what text replaces a missing message.
 */
package app.mall;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONObject;

public final class ApiResult {
   public final boolean success;
   public final JSONObject json;
   public final String message;

   /**
    * Parameters run message, json, success, which is not the order of the fields, so positional
    * calls must follow this signature.
    */
   public ApiResult(String message, JSONObject json, boolean success) {
      this.success = success;
      this.json = json;
      this.message = message;
   }

   public static ApiResult failure(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new ApiResult(text, null, false);
   }

   public static ApiResult failureOrAppDefault(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         // A null message takes an app string resource here, not the fixed text the sibling
         // factories use.
         text = RaldevanApplication.getAppString(2131887164);
      }

      return new ApiResult(text, null, false);
   }

   public static ApiResult failureOrDefault(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new ApiResult(text, null, false);
   }

   public static ApiResult failureOrDefaultMsg(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new ApiResult(text, null, false);
   }

   public static ApiResult failureOrDefaultText(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new ApiResult(text, null, false);
   }

   /**
    * Unlike the other failure factories, this one also replaces an empty message with the fixed
    * text. Null and "" both end at the default, and any other text is kept.
    */
   public static ApiResult failureOrEmpty(String message) {
      String text;
      if(message != null) {
         text = message;
         if(!message.isEmpty()) {
            return new ApiResult(text, null, false);
         }
      }

      text = "请求失败";
      return new ApiResult(text, null, false);
   }

   public static ApiResult failureOrFallback(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new ApiResult(text, null, false);
   }

   /**
    * The message is kept as given, so a null message stays null.
    */
   public static ApiResult failureWithRawMessage(String message) {
      return new ApiResult(message, null, false);
   }

   public static ApiResult successWithJson(JSONObject json) {
      return new ApiResult(null, json, true);
   }
}
