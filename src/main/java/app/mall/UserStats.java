/*
 * Holds a user's social counters parsed from the "socialStats" object of a JSON record. Helpers
 * compare two sets of counters and render a count as short display text.
 */
package app.mall;

import org.json.JSONObject;

public final class UserStats {
   public final long likesReceived;
   public final long mutualFollowCount;
   public final long followingCount;
   public final long followerCount;

   public UserStats(long likesReceived, long mutualFollowCount, long followingCount, long followerCount) {
      this.likesReceived = likesReceived;
      this.mutualFollowCount = mutualFollowCount;
      this.followingCount = followingCount;
      this.followerCount = followerCount;
   }

   public static UserStats empty() {
      return new UserStats(0L, 0L, 0L, 0L);
   }

   public static UserStats fromJson(JSONObject json) {
      JSONObject stats = json.optJSONObject("socialStats");
      // A missing or non-object "socialStats" gives all zeros, not null.
      return stats != null?new UserStats(readLong("likesReceived", stats), readLong("mutualFollowCount", stats), readLong("followingCount", stats), readLong("followerCount", stats)):empty();
   }

   /**
    * Null-safe: two nulls or the same instance are equal, and exactly one null is not.
    */
   public static boolean equalStats(UserStats first, UserStats second) {
      if(first == second) {
         return true;
      } else if(first != null && second != null) {
         return first.likesReceived == second.likesReceived && first.mutualFollowCount == second.mutualFollowCount && first.followingCount == second.followingCount && first.followerCount == second.followerCount;
      } else {
         return false;
      }
   }

   // Accepts numbers and numeric strings; anything unparsable counts as 0.
   public static long readLong(String key, JSONObject json) {
      Object value = json.opt(key);
      if(value instanceof Number) {
         return ((Number)value).longValue();
      } else if(value instanceof String) {
         String text = ((String)value).trim();
         if(text.isEmpty()) {
            return 0L;
         } else {
            double parsed;
            try {
               // Parsing as a double accepts decimals and exponents, and the cast truncates toward
               // zero, so "12.7" gives 12 and "1e3" gives 1000.
               parsed = Double.parseDouble(text);
            } catch (NumberFormatException e) {
               return 0L;
            }

            return (long)parsed;
         }
      } else {
         // Values that are neither numbers nor strings, such as a missing key, go through optLong
         // with default 0.
         return json.optLong(key, 0L);
      }
   }

   // Counts from 10000 on are shown in units of ten thousand ("w").
   public static String formatCount(long count) {
      // Zero and negative counts both show "0".
      if(count <= 0L) {
         return "0";
      } else if(count >= 10000L) {
         double value = (double)count / 10000.0D;
         double rounded;
         // Below 10w one decimal is kept, and from 10w up whole units. Example: 12345 gives
         // 1.2345, rounded to 1.2, shown "1.2w"; 123456 gives 12.3456, shown "12w".
         if(value >= 10.0D) {
            rounded = Math.round(value);
         } else {
            rounded = (double)Math.round(value * 10.0D) / 10.0D;
         }

         // A whole rounded value drops its decimal, so 20000 shows "2w" and 99999 rounds up to
         // "10w".
         return rounded == Math.floor(rounded)?String.format("%.0fw", Double.valueOf(rounded)):String.format("%.1fw", Double.valueOf(rounded));
      } else {
         return String.valueOf(count);
      }
   }
}
