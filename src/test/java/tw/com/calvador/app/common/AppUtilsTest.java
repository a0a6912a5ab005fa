/*
 * Unit tests for the static helpers in AppUtils. They run under Robolectric so the password check
 * can read its messages from the app's string resources. Each test feeds fixed inputs and compares
 * exact outputs: date and time text round trips, password checks, name-character checks,
 * referral-code checks, distance, masking and number formatting.
 */
package tw.com.calvador.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.calvador.app.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Application context, used only to resolve the expected message strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesAndDatetimesRoundTripInOneFormat() throws Exception {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time of day and the milliseconds, so the parsed date equals the built
        // one exactly; without it the current time would leak in and the round trip would fail.
        c.clear();
        c.set(1990, Calendar.MARCH, 7);
        String date = AppUtils.dateToString(c.getTimeInMillis());
        assertEquals("1990/03/07", date);
        assertEquals(c.getTimeInMillis(), AppUtils.stringToDate(date));

        long pushed = AppUtils.stringToDatetime("2026/12/01 09:30");
        assertEquals("2026/12/01 09:30", AppUtils.datetimeToString(pushed));
        // 245900 ms is 245.9 s, that is 4 min 5.9 s, and it shows as 04:05, so partial seconds are
        // dropped rather than rounded.
        assertEquals("04:05", AppUtils.minuteSecondToString(245_900L));
    }

    @Test
    public void passwordCheckReturnsEmptyWhenValidAndTheMessageOtherwise() {
        // An empty string means the password passed; any failure returns the text to show instead.
        assertEquals("", AppUtils.isPasswordFormatError(context, "abc12345"));
        assertEquals(context.getString(R.string.usr_sign_in_err_empty_pwd), AppUtils.isPasswordFormatError(context, ""));
        String format = context.getString(R.string.usr_sign_in_err_pwd_format);
        // Letters only, too short, or containing a space all give the same format message.
        assertEquals(format, AppUtils.isPasswordFormatError(context, "abcdefgh"));
        assertEquals(format, AppUtils.isPasswordFormatError(context, "a1"));
        assertEquals(format, AppUtils.isPasswordFormatError(context, "abc 12345"));
    }

    @Test
    public void nameAndReferralCodeChecks() {
        assertTrue(AppUtils.isChineseWord('王'));
        assertFalse(AppUtils.isChineseWord('A'));
        // A full-width stop is a Unicode symbol and not a Chinese word, while 王 is the reverse.
        assertFalse(AppUtils.isChineseWord('。'));
        assertTrue(AppUtils.isUnicodeSymbol('。'));
        assertFalse(AppUtils.isUnicodeSymbol('王'));
        assertTrue(AppUtils.checkReferralCodeFormat("AB12CD"));
        assertFalse(AppUtils.checkReferralCodeFormat("AB-12"));
        // A hyphen or a code of only two characters fails the referral format.
        assertFalse(AppUtils.checkReferralCodeFormat("A1"));
    }

    @Test
    public void distanceBetweenTwoPointsAndItsText() {
        double meters = AppUtils.getDistanceBetween2Points(25.0330, 121.5654, 25.0478, 121.5170);
        assertEquals(5150, meters, 100);
        // 5150 m is shown as 5.2 km with one decimal, while 850.2 m stays in metres with the
        // fraction dropped.
        assertEquals("5.2km", AppUtils.formatDistance(5150));
        assertEquals("850m", AppUtils.formatDistance(850.2));
        // The first four and last three digits stay, and the three in between are masked.
        assertEquals("0912***678", AppUtils.addMaskToString("0912345678"));
        // Text that is not a whole number gives 0 rather than an exception.
        assertEquals(0, AppUtils.stringToInt("12a"));
        // 12345.6 at zero decimals rounds up to 12346 and gains a thousands separator.
        assertEquals("12,346", AppUtils.formatNumber(new java.math.BigDecimal("12345.6"), 0));
    }
}
