/*
 * Unit conversions for tracker values, plus mapping of seven-flag day patterns to dates or labels.
 * Each static conversion parses a numeric string, scales it, and formats it to two decimals,
 * returning "" when the result is zero. The pattern methods live on a lazily created shared
 * instance.
 */
package org.lanvalio.chaaps.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanvalio.chaaps.apiAI.utils.VoiceObject;

public class TrackerUtils {
    private static TrackerUtils sInstance;
    private int rowHeight = 0;
    private VoiceObject mVoiceObject;
    private boolean isVoiceEnable;

    private void AppData() {

    }

    /**
     * Created on the first call and returned for every later call.
     */
    public static TrackerUtils getInstance() {
        if (sInstance == null)
            sInstance = new TrackerUtils();
        return sInstance;
    }

    /**
     * `true` multiplies by 2.2046 and `false` by 0.45359237. For example ("10", true) gives
     * 22.046, shown as "22.05".
     */
    public static String convertWeight(String s, boolean type) {
        double converted = 0.0;
        double weight = 0;
        double KG = 0.45359237;
        double lbs = 2.2046;

        if (!s.isEmpty()) {
            weight = Double.parseDouble(s);
            if (type) {
                //Kg to Pounds
                converted = weight * lbs;
            } else {
                converted = weight * KG;
            }
        }
        // "#.00" has no required integer digit, so 0.0907 shows as ".09".
        return converted != 0.0 ? new DecimalFormat("#.00").format(converted) + "" : "";
    }

    /**
     * Flags are read from the last, which is taken as today, back to the first. For each "1" after
     * the last position, the calendar steps back one day.
     */
    public ArrayList<String> getDatesWeekArray(String datesPattern) {
        datesPattern = TextUtils.getValidText(datesPattern).replace("[", "").replace("]", "");
        String[] datesArray = datesPattern.split(",");
        ArrayList<String> datesList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        if (datesArray != null && datesArray.length > 0) {
            for (int i = datesArray.length - 1; i >= 0; i--) {
                if (datesArray[i].trim().equals("1")) {
                    // Stepping happens only on matched flags, so "[1,0,1]" gives today and then
                    // the day before, not two days back.
                    if (i != datesArray.length - 1)
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                    datesList.add(DateTimeUtil.getServerDate(cal.getTime()));
                }
            }
        }
        return datesList;
    }

    /**
     * Spaces are removed and the pattern is compared ignoring case with four fixed seven-flag
     * patterns; anything else gives "".
     */
    public String getMedicationTarget(String datesPattern) {
        String weekTitle = "Week";
        String todayTitle = "Today";
        String yesterdayTitle = "Yesterday";
        String lastThreeDays = "Last three days";
        if (TextUtils.areTwoStringEqualIgnoreCase(datesPattern.replace(" ", ""), "[1,1,1,1,1,1,1]"))
            return weekTitle;
        else if (TextUtils.areTwoStringEqualIgnoreCase(datesPattern.replace(" ", ""), "[0,0,0,0,0,0,1]"))
            return todayTitle;
        else if (TextUtils.areTwoStringEqualIgnoreCase(datesPattern.replace(" ", ""), "[0,0,0,0,0,1,0]"))
            return yesterdayTitle;
        else if (TextUtils.areTwoStringEqualIgnoreCase(datesPattern.replace(" ", ""), "[0,0,0,0,1,1,1]"))
            return lastThreeDays;
        return "";
    }

    /**
     * `true` halves the amount and `false` doubles it; for example ("3", true) gives "1.50".
     */
    public static String waterConversion(String s, boolean type) {
        double converted = 0.0;
        double amount = 0;

        if (!s.isEmpty()) {
            amount = Double.parseDouble(s);
            if (type) {
                converted = amount / 2.0;
            } else {
                converted = amount * 2.0;
            }
        }
        return converted != 0.0 ? new DecimalFormat("#.00").format(converted) + "" : "";
    }

    /**
     * `true` converts Celsius to Fahrenheit, so "100" gives "212.00".
     */
    public static String temperatureConversion(String s, boolean type) {
        double converted = 0.0;
        double temperature = 0;

        if (!s.isEmpty()) {
            temperature = Double.parseDouble(s);
            if (type) {
                //Celsius to Fahrenheit
                converted = temperature * 1.8 + 32.0;
            } else {
                //Fahrenheit to Celsius
                converted = (temperature - 32.0) / 1.8;
            }
        }
        // A result of exactly zero gives "", so ("32", false) returns an empty string.
        return converted != 0.0 ? new DecimalFormat("#.00").format(converted) + "" : "";
    }

}
