package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void inviteCodeIsOneLetterThenFiveLettersOrDigits() {
        assertTrue(AppUtils.isValidCode("a1B2c3"));
        assertFalse(AppUtils.isValidCode("1abcde"));
        assertFalse(AppUtils.isValidCode("abc"));
        assertFalse(AppUtils.isValidCode(null));
    }

    @Test
    public void parseUriKeepsSchemeHostAndPathAndFallsBackWhenBlank() {
        assertEquals("https://mall.example/p", AppUtils.parseUri(" https://mall.example/p?id=7#x ").toString());
        assertEquals("https://service.example/mobile/", AppUtils.parseUri("  ").toString());
    }
}
