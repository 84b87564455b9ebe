/*
 * Success flag paired with message text; both factories build failures, replacing a missing
 * message with a fixed default.
 */
package app.mall;

public final class StringResult {
   public final boolean success;
   public final String message;

   public StringResult(boolean success, String message) {
      this.success = success;
      this.message = message;
   }

   public static StringResult failure(String message) {
      String text;
      if(message != null) {
         text = message;
      } else {
         text = "请求失败";
      }

      return new StringResult(false, text);
   }

   /**
    * Empty and null messages both become the fixed default text; any other text is kept.
    */
   public static StringResult failureOrEmpty(String message) {
      String text;
      if(message != null) {
         text = message;
         if(!message.isEmpty()) {
            return new StringResult(false, text);
         }
      }

      text = "请求失败";
      return new StringResult(false, text);
   }
}
