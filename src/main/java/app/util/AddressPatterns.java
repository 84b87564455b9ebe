/*
 * Precompiled regular expressions for pulling a mobile number (plain or split into 3-4-4 digit
 * groups), a labelled or leading name, and a region part and a detail part out of free-text
 * address input, plus a helper that cuts a matched span out of that text. The patterns are
 * independent of one another; callers pick which to apply and in what order.
 */
package app.util;

import java.util.regex.Pattern;

public abstract class AddressPatterns {

    public static final Pattern phonePattern = Pattern.compile("(?:\\+86)?\\s*(1[3-9]\\d{9})\\b");
    public static final Pattern splitPhonePattern = Pattern.compile("\\b(1[3-9]\\d)\\s*(\\d{4})\\s*(\\d{4})\\b");
    public static final Pattern labeledNamePattern = Pattern.compile("(?:收货人|收件人|姓名|联系人|取货人)[:：\\s]*([^\\s,，]{1,40}?)(?=[\\s,，]|$)");
    public static final Pattern leadingNamePattern = Pattern.compile("^([\\u4e00-\\u9fa5·．.]{2,10})(?=[\\s,，]|$)");
    public static final Pattern regionKeywordPattern = Pattern.compile("(?:省|自治区|特别行政区|市|州|盟|区|县|旗|镇|街道|乡|苏木)");
    public static final Pattern regionDetailPattern = Pattern.compile("^(.+?(?:镇|街道|乡))(.+)$");
    public static final Pattern looseRegionDetailPattern = Pattern.compile("^(.+?[区县])([^区县].+)$");
    public static final Pattern fallbackRegionDetailPattern = Pattern.compile("^(.+?)([\\u4e00-\\u9fa5\\d]{1,20}(?:路|巷|弄|大道|大街|街)(?:\\d.*|$))$");

    /**
     * Joins the text before start and the text from endExclusive on with one space, then trims.
     * For example, "ab123cd" with 2 and 5 gives "ab cd", and a span starting at 0 leaves only the
     * trimmed tail.
     */
    public static String removeRange(int start, int endExclusive, String text) {
        String prefix = start > 0 ? text.substring(0, start) : "";
        String suffix = endExclusive < text.length() ? text.substring(endExclusive) : "";
        return (prefix + " " + suffix).trim();
    }
}
