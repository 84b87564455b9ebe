/*
 * Holds a country code with two display names and a phone flag; it is parsed from JSON, and a name
 * is chosen by locale for display.
 */
package app.account;

import android.content.Context;

import org.json.JSONObject;

public final class CountryCode {
   public final String code;
   public final String nameZh;
   public final String nameEn;
   public final boolean phoneAllowed;

   public CountryCode(String code, String nameZh, String nameEn, boolean phoneAllowed) {
      this.code = code;
      // A null name falls back to the code itself.
      this.nameZh = nameZh != null ? nameZh : code;
      this.nameEn = nameEn != null ? nameEn : code;
      this.phoneAllowed = phoneAllowed;
   }

   public static CountryCode fromJson(JSONObject item) {
      if (item == null) {
         return null;
      } else {
         String code = item.optString("code", "").trim();
         if (code.isEmpty()) {
            return null;
         } else {
            String nameZh = item.optString("nameZh", code);
            String nameEn = item.optString("nameEn", code);
            // When phoneAllowed is absent, it defaults to true only for the code CN, in any letter
            // case.
            boolean phoneAllowed = item.optBoolean("phoneAllowed", "CN".equalsIgnoreCase(code));
            item.optBoolean("emailAllowed", true);
            return new CountryCode(code, nameZh, nameEn, phoneAllowed);
         }
      }
   }

   public final String localizedName(Context context) {
      // Uses nameZh when the string from d_2.k starts with "zh", and nameEn otherwise.
      return com.bumptech.glide.d_2.k(context).startsWith("zh") ? this.nameZh : this.nameEn;
   }
}
