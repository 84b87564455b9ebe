/*
 * Normalizes and classifies account strings. normalizePhone accepts 11-digit numbers starting with
 * 1 after stripping a +86 or 86 prefix, normalizeEmail accepts a lowercased address, and
 * normalizeMobile accepts 9- or 11-digit numbers as typed. detectType tries them in that order,
 * and isPhoneLike flags digit-and-plus input that normalizeMobile rejects.
 */
package app.account;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class PhoneEmailValidator {
   public static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
   public static final Pattern EMAIL_PATTERN = Pattern.compile("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$");
   public static final Pattern SHORT_PHONE_PATTERN = Pattern.compile("^[1-9]\\d{8}$");
   public static final Pattern LONG_PHONE_PATTERN = Pattern.compile("^[1-9]\\d{10}$");

   public static String normalizePhone(String value) {
      String trimmed = value == null ? "" : value.trim();
      trimmed = trimmed.replace(" ", "");
      if (trimmed.startsWith("+86")) {
         trimmed = trimmed.substring(3);
      } else if (trimmed.startsWith("86") && trimmed.length() == 13) {
         trimmed = trimmed.substring(2);
      }

      return PHONE_PATTERN.matcher(trimmed).matches() ? trimmed : null;
   }

   public static String normalizeEmail(String value) {
      String trimmed = value == null ? "" : value.trim();
      trimmed = trimmed.toLowerCase(Locale.US);
      if (!trimmed.isEmpty() && trimmed.contains("@") && EMAIL_PATTERN.matcher(trimmed).matches()) {
         return trimmed;
      } else {
         return null;
      }
   }

   public static String normalizeMobile(String value) {
      String trimmed = value == null ? "" : value.trim();
      // No prefix is stripped here. Spaces or an @ reject the value, and the first digit cannot be
      // 0.
      if (!trimmed.isEmpty() && !trimmed.contains("@") && !trimmed.contains(" ") && (SHORT_PHONE_PATTERN.matcher(trimmed).matches() || LONG_PHONE_PATTERN.matcher(trimmed).matches())) {
         return trimmed;
      } else {
         return null;
      }
   }

   /**
    * Order decides overlaps: "13800138000" also matches normalizeMobile but returns 1, "912345678"
    * returns 3, and anything else returns 4.
    */
   public static int detectType(String account) {
      if (normalizePhone(account) != null) {
         return 1;
      } else if (normalizeEmail(account) != null) {
         return 2;
      } else {
         return normalizeMobile(account) != null ? 3 : 4;
      }
   }

   public static boolean isPhoneLike(String account) {
      String value = account == null ? "" : account.trim();
      value = value.replace(" ", "");
      if (!value.isEmpty() && !value.contains("@")) {
         for(int i = 0; i < value.length(); ++i) {
            if (Character.isLetter(value.charAt(i))) {
               return false;
            }
         }

         // A value that normalizeMobile accepts counts as a number, not as merely phone-like.
         if (normalizeMobile(value) != null) {
            return false;
         } else {
            int digit = 0;
            int phoneLikeLength = 0;

            for(int i = 0; i < value.length(); ++i) {
               char ch = value.charAt(i);
               if (Character.isDigit(ch)) {
                  ++digit;
                  ++phoneLikeLength;
               } else if (ch == '+') {
                  ++phoneLikeLength;
               }
            }

            // Every character must be a digit or '+', with at least one digit: "+1234" is true and
            // "12-34" is false.
            return digit > 0 && phoneLikeLength == value.length();
         }
      } else {
         return false;
      }
   }
}
