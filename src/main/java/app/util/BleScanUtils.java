/*
 * Static helpers for Bluetooth LE scan data: they turn address text into the "XX:XX:XX:XX:XX:XX"
 * form, test an address against JSON ranges, and inspect a ScanRecord's manufacturer data.
 * normalizeMac is the gate on every address path. isAddressInRange and handleScanRecord stop on
 * its null result, and parseAddressValue relies on its output being pure hex groups.
 * handleScanRecord records each pair of address and manufacturer-data signature in the shared
 * seenScanKeys set, so a repeated advertisement is examined only once.
 */
package app.util;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

import app.runner.StringUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BleScanUtils {
    static {
        Collections.addAll(new HashSet<>(), "1305BA", "1307AA");
    }

    public static final Set knownAddresses = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Set view backed by a ConcurrentHashMap, so add may be called from several threads without
     * outside locking. add returns false for a key already present, and handleScanRecord relies on
     * that. Nothing in this class removes entries.
     */
    public static final Set seenScanKeys = Collections.newSetFromMap(new ConcurrentHashMap());

    /**
     * Returns the trimmed value of the first key, or of the second key when the first is missing
     * or blank. Returns null when both are blank, so the result can go straight to normalizeMac.
     */
    public static String optFirstString(String str, String str2, JSONObject jSONObject) {
        String strTrim = jSONObject.optString(str, "").trim();
        if (!strTrim.isEmpty()) {
            return strTrim;
        }
        String strTrim2 = jSONObject.optString(str2, "").trim();
        if (strTrim2.isEmpty()) {
            return null;
        }
        return strTrim2;
    }

    /**
     * Brute-force search that returns the first offset in bArr where every byte of bArr2 matches,
     * or -1 when bArr2 is longer or not present. An empty pattern matches at 0. For example,
     * searching {1,2,3,4} for {3,4} returns 2.
     */
    public static int indexOfBytes(byte[] bArr, byte[] bArr2) {
        if (bArr.length >= bArr2.length) {
            for (int i2 = 0; i2 <= bArr.length - bArr2.length; i2++) {
                boolean z = true;
                for (int i3 = 0; i3 < bArr2.length; i3++) {
                    if (bArr[i2 + i3] != bArr2[i3]) {
                        z = false;
                    }
                }
                if (z) {
                    return i2;
                }
            }
        }
        return -1;
    }

    /**
     * Tests whether an address lies inside any inclusive start-to-end range, where each entry may
     * use snake_case or camelCase keys. Addresses compare as 48-bit numbers, so AA:BB:CC:00:00:10
     * falls inside AA:BB:CC:00:00:00 to AA:BB:CC:00:00:FF. Entries that are not objects, or whose
     * bounds do not normalize, are skipped. An address that does not normalize, or an empty array,
     * yields false.
     */
    public static boolean isAddressInRange(String str, JSONArray jSONArray) {
        String strNormalizeMac = normalizeMac(str);
        if (strNormalizeMac != null && jSONArray.length() != 0) {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
                if (jSONObjectOptJSONObject != null) {
                    String strOptFirstString = optFirstString("start_address", "startAddress", jSONObjectOptJSONObject);
                    String strOptFirstString2 = optFirstString("end_address", "endAddress", jSONObjectOptJSONObject);
                    String strNormalizeMac2 = normalizeMac(strNormalizeMac);
                    String strNormalizeMac3 = normalizeMac(strOptFirstString);
                    String strNormalizeMac4 = normalizeMac(strOptFirstString2);
                    if (strNormalizeMac2 != null && strNormalizeMac3 != null && strNormalizeMac4 != null) {
                        BigInteger macValue = parseAddressValue(strNormalizeMac2);
                        if (macValue.compareTo(parseAddressValue(strNormalizeMac3)) >= 0 && macValue.compareTo(parseAddressValue(strNormalizeMac4)) <= 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a signature from the manufacturer data. On the first sighting of this address with
     * this signature, it searches each manufacturer entry for the six address bytes. A null
     * record, an address that does not normalize, or a repeated pair returns without further work.
     */
    public static void handleScanRecord(ScanRecord scanRecord, String str) {
        String strNormalizeMac = normalizeMac(str);
        if (strNormalizeMac != null && scanRecord != null) {
            String[] strArrSplit = strNormalizeMac.split(":");
            byte[] byteArray = null;
            if (strArrSplit.length == 6) {
                byte[] bArr = new byte[6];
                boolean parsed = true;
                for (int i = 0; i < 6; i++) {
                    try {
                        // The cast keeps the low 8 bits, so "FF" is stored as -1, the same form
                        // that raw advertisement bytes take in Java.
                        bArr[i] = (byte) Integer.parseInt(strArrSplit[i], 16);
                    } catch (Exception e) {
                        parsed = false;
                        break;
                    }
                }
                if (parsed) {
                    byteArray = bArr;
                }
            }
            if (byteArray != null) {
                SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
                String string;
                if (manufacturerSpecificData != null && manufacturerSpecificData.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i2 = 0; i2 < manufacturerSpecificData.size(); i2++) {
                        // The cap is checked before each entry, so the signature can run past 48
                        // characters by one whole entry, but no further entries are added after
                        // that.
                        if (sb.length() >= 48) {
                            break;
                        }
                        int iKeyAt = manufacturerSpecificData.keyAt(i2);
                        byte[] bArrValueAt = manufacturerSpecificData.valueAt(i2);
                        if (sb.length() > 0) {
                            sb.append('|');
                        }
                        // Each piece starts with the 16-bit company key written low byte first.
                        // For key 0x004C with data {0x02, 0x15} the piece is "4C000215". At most
                        // 16 data bytes are included per entry.
                        sb.append(String.format(Locale.US, "%02X%02X", Integer.valueOf(iKeyAt & 255), Integer.valueOf((iKeyAt >> 8) & 255)));
                        if (bArrValueAt != null) {
                            for (int i3 = 0; i3 < Math.min(bArrValueAt.length, 16); i3++) {
                                sb.append(String.format(Locale.US, "%02X", Integer.valueOf(bArrValueAt[i3] & 255)));
                            }
                        }
                    }
                    string = sb.toString();
                } else {
                    string = "";
                }
                // add returns true only for a new key, so the byte search below runs once per
                // distinct address and signature. An absent manufacturer map gives an empty
                // signature, so such records dedupe on the address alone.
                if (seenScanKeys.add(StringUtils.concat(strNormalizeMac, "|", string))) {
                    int iIndexOfBytes = -1;
                    if (manufacturerSpecificData != null && byteArray.length == 6) {
                        for (int i4 = 0; i4 < manufacturerSpecificData.size(); i4++) {
                            int iKeyAt2 = manufacturerSpecificData.keyAt(i4);
                            byte[] bArrValueAt2 = manufacturerSpecificData.valueAt(i4);
                            if (bArrValueAt2 != null) {
                                // Puts the company key in front, little-endian as in the BLE
                                // manufacturer-data layout, so a match may also span the key
                                // bytes.
                                byte[] bArr2 = new byte[bArrValueAt2.length + 2];
                                bArr2[0] = (byte) (iKeyAt2 & 255);
                                bArr2[1] = (byte) ((iKeyAt2 >> 8) & 255);
                                System.arraycopy(bArrValueAt2, 0, bArr2, 2, bArrValueAt2.length);
                                iIndexOfBytes = indexOfBytes(bArr2, byteArray);
                                if (iIndexOfBytes >= 0) {
                                    break;
                                }
                                // Also tries the address bytes in reverse order. For
                                // AA:BB:CC:DD:EE:FF the second pattern is FF EE DD CC BB AA.
                                byte[] bArr3 = new byte[6];
                                for (int i5 = 0; i5 < 6; i5++) {
                                    bArr3[i5] = byteArray[5 - i5];
                                }
                                iIndexOfBytes = indexOfBytes(bArr2, bArr3);
                                if (iIndexOfBytes >= 0) {
                                    break;
                                }
                            }
                        }
                    }
                    // The match position is computed but not used further.
                    if (iIndexOfBytes >= 0) {
                        string.isEmpty();
                    } else {
                        string.isEmpty();
                    }
                }
            }
        }
    }

    /**
     * Takes the text after the last underscore (char 95), so "node_aabbccddeeff" gives
     * "AA:BB:CC:DD:EE:FF". Returns null for null or blank input, for text with no underscore or a
     * trailing one, and for a tail that does not normalize.
     */
    public static String macFromSuffix(String str) {
        int iLastIndexOf;
        if (str == null) {
            return null;
        }
        String strTrim = str.trim();
        if (strTrim.isEmpty() || (iLastIndexOf = strTrim.lastIndexOf(95)) < 0) {
            return null;
        }
        int i2 = iLastIndexOf + 1;
        if (i2 >= strTrim.length()) {
            return null;
        }
        return normalizeMac(strTrim.substring(i2));
    }

    /**
     * Folds colon-separated hex groups into one number, shifting eight bits per group: "01:02"
     * gives 0x0102 = 258. It expects normalized input; a group that is not hex makes the
     * BigInteger constructor throw NumberFormatException.
     */
    public static BigInteger parseAddressValue(String str) {
        BigInteger bigInteger = BigInteger.ZERO;
        for (String str2 : str.trim().split(":")) {
            bigInteger = bigInteger.shiftLeft(8).add(new BigInteger(str2, 16));
        }
        return bigInteger;
    }

    /**
     * Keeps only hex digits, in upper case, and drops every other character, so both
     * "aa-bb-cc-dd-ee-ff" and "aabb.ccdd.eeff" become "AA:BB:CC:DD:EE:FF". Returns null for null
     * or for anything other than exactly 12 hex digits. The check inside the loop exits as soon as
     * a 13th digit appears.
     */
    public static String normalizeMac(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < str.length(); i++) {
            char cCharAt = str.charAt(i);
            if ((cCharAt >= '0' && cCharAt <= '9') || (cCharAt >= 'a' && cCharAt <= 'f') || (cCharAt >= 'A' && cCharAt <= 'F')) {
                sb.append(Character.toUpperCase(cCharAt));
                if (sb.length() > 12) {
                    return null;
                }
            }
        }
        if (sb.length() != 12) {
            return null;
        }
        String string = sb.toString();
        return string.substring(0, 2) + ":" + string.substring(2, 4) + ":" + string.substring(4, 6) + ":" + string.substring(6, 8) + ":" + string.substring(8, 10) + ":" + string.substring(10, 12);
    }
}
