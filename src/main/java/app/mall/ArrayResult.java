/*
 * Pairs a success flag with a JSON array payload, both fixed at construction.
 */
package app.mall;

import org.json.JSONArray;

public final class ArrayResult {
   public final boolean success;
   public final JSONArray data;

   public ArrayResult(boolean success, JSONArray data) {
      this.success = success;
      this.data = data;
   }
}
