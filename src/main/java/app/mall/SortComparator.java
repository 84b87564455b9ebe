/*
 * Comparator whose ordering is picked by a type code set at construction. Each case casts both
 * arguments to one element type. Most cases sort descending by a count or time, by passing the
 * second argument first to Long.compare or Integer.compare.
 */
package app.mall;

import android.util.Size;

import java.util.Comparator;

import org.json.JSONObject;

import app.ui.ValueTag;
import ble.program.DeviceItem;

/**
 * The type code picks the element type, and a cast fails when elements don't match it. Codes
 * without their own case compare as equal. The media3 and Guava comparators that the minified
 * build merged here run from the library itself.
 */
public final class SortComparator implements Comparator {
   /**
    * Selects the branch taken in compare; fixed for the comparator's lifetime.
    */
   public final int type;

   public SortComparator(int type) {
      this.type = type;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.type) {
      case 0: {
         JSONObject firstJson = (JSONObject)first;
         // Descending: more comments sort first, and a missing key counts as 0.
         return Long.compare(((JSONObject)second).optLong("commentCount", 0L), firstJson.optLong("commentCount", 0L));
      }
      case 1: {
         JSONObject firstJson = (JSONObject)first;
         return Long.compare(((JSONObject)second).optLong("likeCount", 0L), firstJson.optLong("likeCount", 0L));
      }
      case 2: {
         // Pinned items first, then newest first.
         MediaItem firstItem = (MediaItem)first;
         MediaItem secondItem = (MediaItem)second;
         boolean pinned = firstItem.pinned;
         int result;
         if(pinned != secondItem.pinned) {
            if(pinned) {
               result = -1;
            } else {
               result = 1;
            }
         } else {
            long firstId = firstItem.id;
            long secondId = secondItem.id;
            // Two pinned items order by pinnedAt, most recently pinned first; ties fall through to
            // the id.
            if(pinned) {
               result = Long.compare(secondItem.pinnedAt, firstItem.pinnedAt);
               if(result != 0) {
                  return result;
               }
            } else {
               long firstTime = firstItem.publishTime;
               // A publishTime of 0 or less falls back to the id as the key. Example: A with no
               // time and id 300 against B with time 200 gives keys 300 and 200, so A sorts first.
               long firstKey = firstTime <= 0L ? firstId : firstTime;
               long secondTime = secondItem.publishTime;
               result = Long.compare(secondTime <= 0L ? secondId : secondTime, firstKey);
               if(result != 0) {
                  return result;
               }
            }

            // Final tie-break puts the higher id first, so items with equal keys still get a fixed
            // order.
            result = Long.compare(secondId, firstId);
         }

         return result;
      }
      // Codes 4 and 5 both put the higher count first.
      case 4: {
         ValueTag firstTag = (ValueTag)first;
         return Integer.compare(((ValueTag)second).count, firstTag.count);
      }
      case 5: {
         ValueTag firstTag = (ValueTag)first;
         return Integer.compare(((ValueTag)second).count, firstTag.count);
      }
      case 6: {
         DeviceItem firstDevice = (DeviceItem)first;
         // Newest device time first.
         return Long.compare(((DeviceItem)second).time, firstDevice.time);
      }
      case 10: {
         // -1 sorts before every other value.
         Integer firstValue = (Integer)first;
         Integer secondValue = (Integer)second;
         int firstInt = firstValue;
         // Example: -1 vs 5 gives -1, 5 vs -1 gives 1, and -1 vs -1 gives 0. Other pairs sort
         // ascending by their difference.
         int result = -1;
         if(firstInt == -1) {
            if(secondValue.intValue() == -1) {
               result = 0;
            }
         } else {
            result = secondValue.intValue() == -1 ? 1 : firstValue.intValue() - secondValue.intValue();
         }

         return result;
      }
      case 19: {
         Size firstSize = (Size)first;
         Size secondSize = (Size)second;
         // Ascending by pixel area. Widening to long keeps width times height from overflowing
         // int, and signum reduces the difference to -1, 0 or 1.
         return Long.signum((long)firstSize.getWidth() * firstSize.getHeight() - (long)secondSize.getWidth() * secondSize.getHeight());
      }
      case 20: {
         byte[] firstBytes = (byte[])first;
         byte[] secondBytes = (byte[])second;
         // Shorter arrays sort first; equal lengths compare byte by byte as signed values.
         // Example: {1,2} before {1,2,3}, and {1,5} after {1,2}.
         if(firstBytes.length == secondBytes.length) {
            for(int index = 0; index < firstBytes.length; ++index) {
               byte firstByte = firstBytes[index];
               byte secondByte = secondBytes[index];
               if(firstByte != secondByte) {
                  return firstByte - secondByte;
               }
            }

            return 0;
         }

         return firstBytes.length - secondBytes.length;
      }
      }
      return 0;
   }
}
