/*
 * Most methods pass a source pattern, a target pattern and the text to Util.getFormattedDate, so
 * they differ only in the pair of patterns they choose. The F variants do not fix the source
 * pattern: getServerFormat picks it from the length of the input. Age, expiry and validity checks
 * instead use the local parse and format helpers. Both helpers build a new SimpleDateFormat in the
 * default locale on each call, and parsing is strict.
 */
package org.lanvalio.chaaps.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts server dates ("yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss") to the
 * "MM/dd/yyyy" display forms and back. Blank, zero or unparseable values give "". The F methods
 * accept any of the three server forms; the SS methods expect seconds.
 */
public class DateTimeUtil {

    /**
     * 12-hour display pattern with seconds, used only by getDisplayDateTimeFAMPMSS.
     */
    private static final String DISPLAY_DATETIME_FORMAT_AMPM_SS = "MM/dd/yyyy h:mm:ss a";

    public static String getDisplayDate(String value) {
        return Util.getFormattedDate(Constants.SERVER_DATE_FORMAT, Constants.DISPLAY_DATE_FORMAT, value);
    }

    public static String getDisplayDateF(String value) {
        // Because the source pattern follows the value's length, a value with a time part still
        // formats here and its time is dropped from the output.
        return Util.getFormattedDate(getServerFormat(value), Constants.DISPLAY_DATE_FORMAT, value);
    }

    public static String getDisplayDateTime(String value) {
        return Util.getFormattedDate(Constants.SERVER_TIME_FORMAT, Constants.DISPLAY_TIME_FORMAT, value);
    }

    public static String getDisplayDateTimeFAMPM(String value) {
        return Util.getFormattedDate(getServerFormat(value), Constants.DISPLAY_DATETIME_FORMAT_AMPM, value);
    }

    public static String getDisplayDateTimeFAMPMSS(String value) {
        return Util.getFormattedDate(getServerFormat(value), DISPLAY_DATETIME_FORMAT_AMPM_SS, value);
    }

    public static String getDisplayDateTimeSSAMPM(String value) {
        return Util.getFormattedDate(Constants.SERVER_TIME_FORMAT_SS, Constants.DISPLAY_DATETIME_FORMAT_AMPM, value);
    }

    public static String getDisplayTimeSSAMPM(String value) {
        return Util.getFormattedDate(Constants.SERVER_TIME_FORMAT_SS, Constants.DISPLAY_TIME_FORMAT_AP_S, value);
    }

    /**
     * "MM/dd/yyyy" (as the date picker writes it) to "yyyy-MM-dd".
     */
    public static String getServerDate(String displayDate) {
        return Util.getFormattedDate(Constants.DISPLAY_DATE_FORMAT, Constants.SERVER_DATE_FORMAT, displayDate);
    }

    public static String getServerDate(Date date) {
        return format(date, Constants.SERVER_DATE_FORMAT);
    }

    /**
     * "MM/dd/yyyy HH:mm" to "yyyy-MM-dd HH:mm:ss".
     */
    public static String getServerDateTime(String displayDateTime) {
        return Util.getFormattedDate(Constants.DISPLAY_TIME_FORMAT, Constants.SERVER_TIME_FORMAT_SS, displayDateTime);
    }

    public static String getFormattedDate(String format, String newFormat, String value) {
        return Util.getFormattedDate(format, newFormat, value);
    }

    public static Date getFormattedDate(String value, String format) {
        return Util.getFormattedDate(value, format);
    }

    public static Date getFormattedDate(String value, boolean isServerDate) {
        return getFormattedDate(value, isServerDate ? Constants.SERVER_DATE_FORMAT : Constants.DISPLAY_DATE_FORMAT);
    }

    public static String getFormattedTime(String format, String newFormat, String value) {
        return Util.getFormattedDate(format, newFormat, value);
    }

    /**
     * "HH:mm[:ss]" to "hh:mm AM/PM" when is12Hour, else to "HH:mm".
     */
    public static String convertTimeFormat(String time, boolean is12Hour) {
        return Util.getFormattedDate(Constants.TIME_FORMAT_24_HOURS,
                is12Hour ? Constants.DISPLAY_ONLY_TIME_FORMAT_SS : Constants.TIME_FORMAT_24_HOURS, time);
    }

    /**
     * Whole years from the date of birth to today, or "" when dob does not parse with format.
     */
    public static String getAgeFromDob(String dob, String format) {
        // Parsing strictly first means a malformed dob returns "" here instead of being passed on
        // to Util.getAge.
        Date date = parse(dob, format);
        if (date == null) {
            return "";
        }
        // The date is rewritten in the server pattern so that Util.getAge receives it in the same
        // form as today's date from getCurrentDate(false).
        return String.valueOf(Util.getAge(format(date, Constants.SERVER_DATE_FORMAT), getCurrentDate(false)));
    }

    public static String getCurrentDate(boolean isSlashDate) {
        return Util.getCurrentDate(isSlashDate);
    }

    public static String getCurrentDateTimeSS() {
        return format(new Date(), Constants.SERVER_TIME_FORMAT_SS);
    }

    public static String getCurrentDateTimeWithFormat(String format) {
        return format(new Date(), format);
    }

    /**
     * Today plus days, as "yyyy-MM-dd".
     */
    public static String getCustomDateFromDays(int days) {
        return Util.getCustomDate(days);
    }

    /**
     * A card expiry "MMyy" (e.g. "0427") as the last day of that month, "yyyy-MM-dd".
     */
    public static String getFormattedDateFromExpiry(String expiry) {
        // Non-digits are stripped first, so "04/27" becomes "0427" before parsing.
        // SimpleDateFormat places a two-digit year within 80 years before and 20 years after the
        // present.
        Date date = parse(TextUtils.getValidText(expiry).replaceAll("\\D", ""), "MMyy");
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Parsing MMyy gives the first day of the month, and moving to that month's actual maximum
        // handles both month length and leap years. For example, "0228" gives the 29th of February
        // 2028.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(calendar.getTime(), Constants.SERVER_DATE_FORMAT);
    }

    public static boolean isValidDate(String value) {
        return isDateValid(value, Constants.SERVER_DATE_FORMAT);
    }

    public static boolean isDateValid(String value, String format) {
        return parse(value, format) != null;
    }

    /**
     * True when start is on or before end; false when either does not parse.
     */
    public static boolean isBefore(String format, String start, String end) {
        Date startDate = parse(start, format);
        Date endDate = parse(end, format);
        // The comparison is only as precise as format, so with a date-only pattern two times on
        // the same day count as equal and give true.
        return startDate != null && endDate != null && !startDate.after(endDate);
    }

    private static String getServerFormat(String value) {
        int length = TextUtils.getValidText(value).length();
        // Comparing against the lengths of the patterns works because each numeric field in a
        // pattern is as wide as its output. For example, "2024-03-05 14:30" has 16 characters, the
        // same as the minutes pattern, so it is read with minutes and without seconds.
        if (length >= Constants.SERVER_TIME_FORMAT_SS.length()) {
            return Constants.SERVER_TIME_FORMAT_SS;
        }
        return length >= Constants.SERVER_TIME_FORMAT.length() ? Constants.SERVER_TIME_FORMAT : Constants.SERVER_DATE_FORMAT;
    }

    private static Date parse(String value, String format) {
        String text = TextUtils.getValidText(value);
        // Text that starts with Util.EMPTY_SERVER_DATE counts as absent, just like blank text, so
        // it never parses to a date.
        if (text.isEmpty() || text.startsWith(Util.EMPTY_SERVER_DATE)) {
            return null;
        }
        try {
            // A new parser is made on each call because SimpleDateFormat is not thread-safe.
            // Non-lenient parsing makes out-of-range parts such as month 13 fail here instead of
            // rolling over into the next year.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.getDefault());
            parser.setLenient(false);
            return parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String format) {
        // Uses the default locale, like parse, so month names and AM/PM markers follow the device
        // language.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }
}
