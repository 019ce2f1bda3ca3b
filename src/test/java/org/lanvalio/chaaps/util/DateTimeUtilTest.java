/*
 * Pins DateTimeUtil's conversions between the server forms and the MM/dd/yyyy display and picker
 * forms. The server forms are yyyy-MM-dd with optional HH:mm or HH:mm:ss. It also checks age, card
 * expiry and date ordering. Blank, zero and unparsable inputs must give an empty string rather
 * than throw.
 */
package org.lanvalio.chaaps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilTest {

    @Test
    public void displayFormsReadEveryServerForm() {
        // All three server lengths give the same date, so the display date ignores any time part.
        for (String value : new String[]{"2026-03-04", "2026-03-04 14:05", "2026-03-04 14:05:09"}) {
            assertEquals("03/04/2026", DateTimeUtil.getDisplayDateF(value));
        }
        assertEquals("03/04/2026 2:05 PM", DateTimeUtil.getDisplayDateTimeFAMPM("2026-03-04 14:05"));
        assertEquals("03/04/2026 2:05:09 PM", DateTimeUtil.getDisplayDateTimeFAMPMSS("2026-03-04 14:05:09"));
        assertEquals("03/04/2026 14:05", DateTimeUtil.getDisplayDateTime("2026-03-04 14:05"));
    }

    @Test
    public void blankZeroOrBadDatesShowNothing() {
        // Null, the text "null", the all-zero server dates and text that is no date are all
        // treated as empty.
        for (String value : new String[]{null, "", "null", "0000-00-00", "0000-00-00 00:00:00", "next week"}) {
            assertEquals("", DateTimeUtil.getDisplayDateF(value));
            assertEquals("", DateTimeUtil.getDisplayDateTimeFAMPM(value));
        }
        // A value without seconds gives empty in the seconds form, so each form needs its matching
        // input length.
        assertEquals("", DateTimeUtil.getDisplayDateTimeSSAMPM("2026-03-04 14:05"));
    }

    @Test
    public void pickedDatesGoBackInServerForm() {
        assertEquals("2026-03-04", DateTimeUtil.getServerDate("03/04/2026"));
        assertEquals("2026-03-04 14:05:00", DateTimeUtil.getServerDateTime("03/04/2026 14:05"));
        // true turns 24-hour time into 12-hour time and keeps the leading zero; false drops the
        // seconds.
        assertEquals("02:05 PM", DateTimeUtil.convertTimeFormat("14:05", true));
        assertEquals("14:05", DateTimeUtil.convertTimeFormat("14:05:30", false));
    }

    @Test
    public void ageCountsWholeYearsUpToToday() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar dob = Calendar.getInstance();
        // Built from today, so the test holds on any run date. Exactly 30 years back is age 30;
        // one day later the birthday has not come yet, giving 29.
        dob.add(Calendar.YEAR, -30);
        assertEquals("30", DateTimeUtil.getAgeFromDob(server.format(dob.getTime()), "yyyy-MM-dd"));
        dob.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", DateTimeUtil.getAgeFromDob(server.format(dob.getTime()), "yyyy-MM-dd"));
        assertEquals("", DateTimeUtil.getAgeFromDob("0000-00-00", "yyyy-MM-dd"));
    }

    @Test
    public void cardExpiryIsTheLastDayOfItsMonth() {
        // MMYY or MM/YY becomes the last day of that month, so February 2028, a leap year, ends on
        // the 29th.
        assertEquals("2028-02-29", DateTimeUtil.getFormattedDateFromExpiry("0228"));
        assertEquals("2030-12-31", DateTimeUtil.getFormattedDateFromExpiry("12/30"));
        assertEquals("", DateTimeUtil.getFormattedDateFromExpiry(""));
    }

    @Test
    public void isBeforeAllowsTheSameDayAndRejectsBadInput() {
        // Equal dates count as before, so isBefore behaves as on-or-before.
        assertTrue(DateTimeUtil.isBefore("MM/dd/yyyy", "03/04/2026", "03/04/2026"));
        assertFalse(DateTimeUtil.isBefore("MM/dd/yyyy", "03/05/2026", "03/04/2026"));
        assertFalse(DateTimeUtil.isBefore("MM/dd/yyyy", "", "03/04/2026"));
    }
}
