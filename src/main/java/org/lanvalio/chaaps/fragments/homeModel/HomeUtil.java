/*
 * Helpers for the home screen: weekday labels for the past week, tracker key constants, the home
 * section type strings, and a conversion from summary trackers to CCM tracker data.
 */
package org.lanvalio.chaaps.fragments.homeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;

public class HomeUtil {

    /**
     * Returns seven full day names starting from today and going backwards in the default locale;
     * on a Wednesday the list runs Wednesday, Tuesday and so on back to Thursday. A lenient
     * Calendar carries a negative day into the previous month.
     */
    public static ArrayList<String> getLastWeekNameList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DATE, c.get(Calendar.DATE) - i);
            SimpleDateFormat fmt = new SimpleDateFormat("EEEE");
            list.add(fmt.format(c.getTime()));
        }
        return list;
    }

    public static String WEIGHT = "weight";
    public static String BLOOD_PRESSURE = "blood_pressure";
    public static String BLOOD_OXYGEN = "blood_oxygen";
    public static String HEART_RATE = "heart_rate";
    public static String CHOLESTEROL = "cholestrol";
    public static String GLUCOSE = "glucose";
    public static String BODY_TEMPERATURE = "body_temperature";
    public static String WATER = "water";
    public static String SLEEP = "sleep";

    public final static String MED_TYPE = "medications";
    public final static String APPOINTMENT_TYPE = "appointments";
    public final static String MSG_TYPE = "message";
    public final static String TRACKER_TYPE = "trackers";

    /**
     * A null tracker gives an empty TrackerData rather than null. The tracker key becomes name,
     * and its title fills both formatted_name and description. Frequency, threshold and
     * lastTracked are cleared because the summary does not carry them.
     */
    public static CCMTrackerModel.TrackerData convertSummaryTracker(PatientSummaryModel.Tracker tracker){
        CCMTrackerModel.TrackerData data = new CCMTrackerModel.TrackerData();
        if(tracker != null){
            data.id = tracker.id;
            data.name = tracker.key;
            data.formatted_name = tracker.title;
            data.description = tracker.title;
            data.unit = tracker.unit;
            data.frequency = null;
            data.threshold = null;
            data.lastTracked = null;
        }

        return data;
    }
}
