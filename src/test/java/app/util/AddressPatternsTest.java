package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;

/** The patterns the paste-to-autofill of the address form splits a pasted text with. */
public class AddressPatternsTest {

    @Test
    public void aSpacedOrPrefixedMobileIsFoundAndCutOut() {
        String text = "张三 138 1234 5678 广东省深圳市南山区科技园路1号";
        Matcher spaced = AddressPatterns.splitPhonePattern.matcher(text);
        assertTrue(spaced.find());
        assertEquals("13812345678", spaced.group(1) + spaced.group(2) + spaced.group(3));
        assertEquals("张三 广东省深圳市南山区科技园路1号", AddressPatterns.removeRange(spaced.start(), spaced.end(), text).replaceAll("\\s+", " "));

        Matcher prefixed = AddressPatterns.phonePattern.matcher("电话 +86 13912345678,");
        assertTrue(prefixed.find());
        assertEquals("13912345678", prefixed.group(1));
        // A landline or a number starting 12 is no mobile.
        assertFalse(AddressPatterns.phonePattern.matcher("0755 12345678 12012345678").find());
    }

    @Test
    public void aLabelledOrLeadingNameIsTakenButARegionIsNot() {
        Matcher labelled = AddressPatterns.labeledNamePattern.matcher("收货人：李四 广东省深圳市");
        assertTrue(labelled.find());
        assertEquals("李四", labelled.group(1));

        Matcher leading = AddressPatterns.leadingNamePattern.matcher("王五，浙江省杭州市西湖区");
        assertTrue(leading.find());
        assertEquals("王五", leading.group(1));
        // A leading "name" that carries a region word is left to the region split.
        Matcher region = AddressPatterns.leadingNamePattern.matcher("深圳市 科技园路1号");
        assertTrue(region.find());
        assertTrue(AddressPatterns.regionKeywordPattern.matcher(region.group(1)).find());
    }

    @Test
    public void theRegionEndsAtTheTownOrElseAtTheDistrict() {
        Matcher town = AddressPatterns.regionDetailPattern.matcher("河北省保定市定兴县固城镇北街5号");
        assertTrue(town.matches());
        assertEquals("河北省保定市定兴县固城镇", town.group(1));
        assertEquals("北街5号", town.group(2));

        assertFalse(AddressPatterns.regionDetailPattern.matcher("广东省深圳市南山区科技园路1号").matches());
        Matcher district = AddressPatterns.looseRegionDetailPattern.matcher("广东省深圳市南山区科技园路1号");
        assertTrue(district.matches());
        assertEquals("广东省深圳市南山区", district.group(1));
        assertEquals("科技园路1号", district.group(2));
        // Two district words in a row ("区县") do not end the region early.
        assertFalse(AddressPatterns.looseRegionDetailPattern.matcher("某区县").matches());
    }

    @Test
    public void aSubdistrictEndsTheRegionAfterItsWholeName() {
        Matcher street = AddressPatterns.regionDetailPattern.matcher("浙江省杭州市西湖区西溪街道文三路90号");
        assertTrue(street.matches());
        assertEquals("浙江省杭州市西湖区西溪街道", street.group(1));
        assertEquals("文三路90号", street.group(2));
    }
}
