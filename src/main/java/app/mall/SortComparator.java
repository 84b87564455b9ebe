package app.mall;

import android.util.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import app.keys.CompositeKey;
import app.media.util.NamedKey;
import app.ranking.PriorityEntry;
import app.timeline.IndexedItem;
import app.timeline.TimestampedItem;
import app.ui.ValueTag;
import ble.program.DeviceItem;

/**
 * The type code picks the element type, and a cast fails when elements don't match it. Codes
 * outside 0 to 20 use the CompositeKey ordering at the end.
 */
public final class SortComparator implements Comparator {
   public final int type;

   public SortComparator(int type) {
      this.type = type;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.type) {
      case 0: {
         JSONObject firstJson = (JSONObject)first;
         // Descending by comment count, with a missing count read as 0; case 1 does the same for
         // likes.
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
            // Among pinned items, the later pinnedAt comes first.
            if(pinned) {
               result = Long.compare(secondItem.pinnedAt, firstItem.pinnedAt);
               if(result != 0) {
                  return result;
               }
            } else {
               long firstTime = firstItem.publishTime;
               // An item without a positive publishTime is ordered by its id instead.
               long firstKey = firstTime <= 0L ? firstId : firstTime;
               long secondTime = secondItem.publishTime;
               result = Long.compare(secondTime <= 0L ? secondId : secondTime, firstKey);
               if(result != 0) {
                  return result;
               }
            }

            // Final tie-break: larger id first, which keeps the order total.
            result = Long.compare(secondId, firstId);
         }

         return result;
      }
      case 3:
         // Ascending by name.
         return ((NamedKey)first).name.compareTo(((NamedKey)second).name);
      case 4: {
         ValueTag firstTag = (ValueTag)first;
         // Descending by count; case 5 is identical.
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
      case 7: {
         IndexedItem firstItem = (IndexedItem)first;
         IndexedItem secondItem = (IndexedItem)second;
         // Ascending by start time; case 8 is the same for its own type.
         return Integer.compare(firstItem.entry.startTime, secondItem.entry.startTime);
      }
      case 8: {
         TimestampedItem firstItem = (TimestampedItem)first;
         TimestampedItem secondItem = (TimestampedItem)second;
         return Long.compare(firstItem.startTime, secondItem.startTime);
      }
      case 9: {
         PriorityEntry firstEntry = (PriorityEntry)first;
         return ((PriorityEntry)second).priority - firstEntry.priority;
      }
      case 10: {
         // -1 sorts before every other value.
         Integer firstValue = (Integer)first;
         Integer secondValue = (Integer)second;
         int firstInt = firstValue;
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
      case 11: {
         List firstList = (List)first;
         List secondList = (List)second;
         // Orders lists by their first element only, so an empty list throws.
         i1.e_2 firstInfo = (i1.e_2)firstList.get(0);
         i1.e_2 secondInfo = (i1.e_2)secondList.get(0);
         return Integer.compare(firstInfo.f, secondInfo.f);
      }
      case 12: {
         List firstList = (List)first;
         List secondList = (List)second;
         // Orders lists by their largest element; Collections.max throws on an empty list.
         return ((i1.d_2)Collections.max(firstList)).c((i1.d_2)Collections.max(secondList));
      }
      case 13: {
         List firstList = (List)first;
         List secondList = (List)second;
         return C4.y_2.g(i1.n_2.c((i1.n_2)Collections.max(firstList, new SortComparator(15)), (i1.n_2)Collections.max(secondList, new SortComparator(15)))).a(firstList.size(), secondList.size()).c((i1.n_2)Collections.max(firstList, new SortComparator(16)), (i1.n_2)Collections.max(secondList, new SortComparator(16)), new SortComparator(16)).f();
      }
      case 14: {
         List firstList = (List)first;
         List secondList = (List)second;
         return ((i1.k_2)firstList.get(0)).c((i1.k_2)secondList.get(0));
      }
      case 15:
         return i1.n_2.c((i1.n_2)first, (i1.n_2)second);
      case 16: {
         i1.n_2 firstInfo = (i1.n_2)first;
         i1.n_2 secondInfo = (i1.n_2)second;
         C4.e0_2 ordering;
         if(firstInfo.e && firstInfo.h) {
            ordering = i1.o_2.j;
         } else {
            ordering = i1.o_2.j.a();
         }

         C4.A_2 chain = C4.A_2.a;
         return chain.c(firstInfo.k, secondInfo.k, ordering).c(firstInfo.j, secondInfo.j, ordering).f();
      }
      case 17: {
         j1.k_2 firstSample = (j1.k_2)first;
         j1.k_2 secondSample = (j1.k_2)second;
         return firstSample.a - secondSample.a;
      }
      case 18: {
         j1.k_2 firstSample = (j1.k_2)first;
         j1.k_2 secondSample = (j1.k_2)second;
         return Float.compare(firstSample.c, secondSample.c);
      }
      case 19: {
         Size firstSize = (Size)first;
         Size secondSize = (Size)second;
         // Widths and heights are multiplied as long, so large areas don't overflow int before the
         // sign is taken. The smaller area comes first.
         return Long.signum((long)firstSize.getWidth() * firstSize.getHeight() - (long)secondSize.getWidth() * secondSize.getHeight());
      }
      case 20: {
         byte[] firstBytes = (byte[])first;
         byte[] secondBytes = (byte[])second;
         // Shorter arrays first. Equal lengths compare byte by byte as signed values, so 0x80
         // (-128) sorts before 0x7F.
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
      default: {
         CompositeKey firstKey = (CompositeKey)first;
         CompositeKey secondKey = (CompositeKey)second;
         // Compares primary, then secondary, then tertiary.
         return C4.A_2.a.b(firstKey.primary, secondKey.primary).b(firstKey.secondary, secondKey.secondary).a(firstKey.tertiary, secondKey.tertiary).f();
      }
      }
   }
}
