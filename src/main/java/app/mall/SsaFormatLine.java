/*
 * A small int holder whose fields mean different things depending on version. parseFormatLine
 * builds a version 2 instance that holds the column indexes of an SSA "Format:" line for start,
 * end, style and text, plus the column count. A version 5 instance holds a flags word and three
 * ints that matchesAlignment compares in pairs. updatePosition derives posY from posX and refY,
 * and toString prints posY and posX for version 5 only.
 */
package app.mall;

import android.text.TextUtils;
import com.google.common.base.Ascii;

public final class SsaFormatLine
{
  public int flags;
  public int refX;
  public int refY;
  public int posX;
  public int posY;
  public final int version;
  
  // Each 3-bit group of flags lists the accepted outcomes (1 = greater, 2 = equal, 4 = less) of one comparison
  public final boolean matchesAlignment()
  {
    int i = this.flags;
    int curPosX = posX;
    int curRefX = refX;
    if ((i & 0x7) != 0) {
      // A group with no bits set is skipped. With flags 0x3 and posX == refX, the outcome bit 0x2
      // is in flags, so the check passes. With posX < refX, the outcome 0x4 is missing, so it
      // returns false.
      if ((i & (curPosX > curRefX ? 0x1 : curPosX == curRefX ? 0x2 : 0x4)) == 0) {
        return false;
      }
    }
    if ((i & 0x70) != 0)
    {
      // The second group compares posX with refY, the third compares posY with refX, and the
      // fourth compares posY with refY.
      int k = curPosX > refY ? 0x1 : curPosX == refY ? 0x2 : 0x4;
      if ((i & (k << 4)) == 0) {
        return false;
      }
    }
    if ((i & 0x700) != 0)
    {
      int k = posY > curRefX ? 0x1 : posY == curRefX ? 0x2 : 0x4;
      if ((i & (k << 8)) == 0) {
        return false;
      }
    }
    if ((i & 0x7000) != 0)
    {
      int curPosY = posY;
      int curRefY = refY;
      int k = curPosY > curRefY ? 0x1 : curPosY == curRefY ? 0x2 : 0x4;
      if ((i & (k << 12)) == 0) {
        return false;
      }
    }
    return true;
  }
  
  public final boolean matchesBand(int currentBand)
  {
    // For band 4, 4 % 3 * 3 = 3, so only refY 3 matches. Band -1 never matches.
    return (currentBand != -1) && (refY == currentBand % 3 * 3);
  }
  
  public final void updatePosition()
  {
    // With posX 65 and refY 7: 65 / 30 = 2 and 7 / 3 = 2, so posY = 2 * 3 + 2 = 8.
    int horizontalBand = posX / 30;
    int verticalBand = refY / 3;
    posY = (horizontalBand * 3 + verticalBand);
  }
  
  public final String toString()
  {
    switch (version)
    {
    case 5: 
      // Version 5 prints as "posY|posX", for example "8|65". Every other version uses the default
      // Object text.
      return posY + "|" + posX;
    default: 
      return super.toString();
    }
  }
  
  /**
   * Version 5 stores the three ints in order and marks posY as -1 until updatePosition sets it.
   * Other versions rotate the arguments and store posY as first + second.
   */
  public SsaFormatLine(int flags, int first, int second, int third, int version, byte marker)
  {
    this.version = version;
    switch (version)
    {
    case 5: 
      this.posY = -1;
      this.flags = flags;
      this.refX = first;
      this.refY = second;
      this.posX = third;
      return;
    default: 
      this.flags = flags;
      this.refX = third;
      this.refY = first;
      this.posX = second;
      this.posY = (first + second);
      return;
    }
  }
  
  public SsaFormatLine(int flags, int refX, int refY, int posX, int posY, int version)
  {
    this.version = version;
    switch (version)
    {
    case 2: 
      this.flags = flags;
      this.refX = refX;
      this.refY = refY;
      this.posX = posX;
      this.posY = posY;
      return;
    default: 
      this.flags = flags;
      // Outside version 2, refX is clamped to the range 0 to 100, so 150 becomes 100 and -3
      // becomes 0.
      this.refX = Math.max(0, Math.min(100, refX));
      this.refY = refY;
      this.posX = posX;
      this.posY = posY;
      return;
    }
  }
  
  public SsaFormatLine(int version)
  {
    this.version = version;
  }
  
  public static SsaFormatLine parseFormatLine(String line)
  {
    // Throws IllegalArgumentException unless the line starts with "Format:". The substring then
    // drops those 7 characters.
    com.google.common.base.Preconditions.checkArgument(line.startsWith("Format:"));
    String[] keys = TextUtils.split(line.substring(7), ",");
    int timeBaseIndex = -1;
    int renderFlagsIndex = -1;
    int someFlagsIndex = -1;
    int positionDataIndex = -1;
    for (int i = 0; i < keys.length; i++) {
      // Keys are trimmed and lowercased, so " Start" matches "start". A repeated key keeps its
      // last index. Style is optional, but a missing start, end or text column gives null.
      String trimmedKey = Ascii.toLowerCase(keys[i].trim());
      switch (trimmedKey)
      {
      default: 
        break;
      case "start": 
        timeBaseIndex = i;
        break;
      case "end": 
        renderFlagsIndex = i;
        break;
      case "style": 
        someFlagsIndex = i;
        break;
      case "text": 
        positionDataIndex = i;
        break;
      }
    }
    if ((timeBaseIndex == -1) || (renderFlagsIndex == -1) || (positionDataIndex == -1)) {
      return null;
    }
    // For "Format: Layer, Start, End, Style, Text" this stores flags 1, refX 2, refY 3, posX 4 and
    // posY 5, the column count. A missing style leaves refY -1.
    return new SsaFormatLine(timeBaseIndex, renderFlagsIndex, someFlagsIndex, positionDataIndex, keys.length, 2);
  }
}
