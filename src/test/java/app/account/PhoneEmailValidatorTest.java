package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneEmailValidatorTest {

    @Test
    public void accountTypeIsPhoneThenEmailThenAccountNumberThenOther() {
        assertEquals(1, PhoneEmailValidator.detectType("13800138000"));
        assertEquals(1, PhoneEmailValidator.detectType("+86 138 0013 8000"));
        assertEquals(2, PhoneEmailValidator.detectType(" Ann@Example.com "));
        assertEquals(3, PhoneEmailValidator.detectType("23800138000"));
        assertEquals(3, PhoneEmailValidator.detectType("123456789"));
        assertEquals(4, PhoneEmailValidator.detectType("ann"));
        assertEquals(4, PhoneEmailValidator.detectType(""));
    }

    @Test
    public void phoneAndEmailAreNormalizedOrRefused() {
        assertEquals("13800138000", PhoneEmailValidator.normalizePhone("8613800138000"));
        assertNull(PhoneEmailValidator.normalizePhone("1380013800"));
        assertEquals("ann@example.com", PhoneEmailValidator.normalizeEmail(" Ann@Example.COM"));
        assertNull(PhoneEmailValidator.normalizeEmail("ann@example"));
        assertNull(PhoneEmailValidator.normalizeEmail("a b@example.com"));
        assertNull(PhoneEmailValidator.normalizeMobile("138 0013 8000"));
    }

    @Test
    public void digitsAndPlusLookLikeAPhoneButANineDigitAccountOrAnEmailDoesNot() {
        assertTrue(PhoneEmailValidator.isPhoneLike("+1234"));
        assertFalse(PhoneEmailValidator.isPhoneLike(""));
        assertFalse(PhoneEmailValidator.isPhoneLike("mia.chen@example.org"));
        assertFalse(PhoneEmailValidator.isPhoneLike("123456789"));
        assertFalse(PhoneEmailValidator.isPhoneLike("12a45"));
    }
}
