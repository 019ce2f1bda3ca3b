package org.lanvalio.chaaps.util;

/**
 * Parts of a "yyyy-MM-dd" date for the calendar-leaf rows: "Mar", "05", "2024". Invalid dates give
 * "".
 */
public class TimeUtil {

    public static String getMonth(String date) {
        return Util.getFormattedDate(Constants.SERVER_DATE_FORMAT, "MMM", date);
    }

    public static String getDay(String date) {
        return Util.getFormattedDate(Constants.SERVER_DATE_FORMAT, "dd", date);
    }

    public static String getYear(String date) {
        return Util.getFormattedDate(Constants.SERVER_DATE_FORMAT, "yyyy", date);
    }
}
