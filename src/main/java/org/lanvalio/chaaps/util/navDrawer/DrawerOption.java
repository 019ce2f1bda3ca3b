/*
 * Integer IDs for drawer entries. NavItemModel stores them as each NavItemData's position and
 * compares them there to turn on badges for NOTIFICATION and ALERTS. They are not list indexes,
 * because drawer order comes from insertion order in populateNavDataList. HOME is always first,
 * but MESSAGE, for example, need not be second.
 */
package org.lanvalio.chaaps.util.navDrawer;

public class DrawerOption
{
    public static final int HOME = 0;
    public static final int MESSAGE = 1;
    public static final int NOTIFICATION = 2;
    public static final int CONNECT = 3;
    public static final int CARE_TRACKING = 4;
    public static final int CARE_STREAM = 5;
    public static final int CARE_GIVERS = 6;
    public static final int MEDICATIONS = 7;
    public static final int CARE_PLAN = 8;
    public static final int TRACKERS = 9;
    public static final int PAST_ENCOUNTER = 10;
    public static final int DEMOGRAPHICS = 11;
    public static final int EDUCATION = 12;
    public static final int SCREENING = 13;
    public static final int APPOINTMENTS = 14;
    public static final int DEVICES = 15;
    public static final int SETTINGS = 16;
    public static final int LOGOUT = 17;
    public static final int ABOUT_US = 18;
    public static final int FEED_BACK = 19;
    /**
     * DASHBOARD and MY_PATIENT share the value 20, so a check against either constant also matches
     * the other.
     */
    public static final int DASHBOARD = 20;
    public static final int MY_PATIENT = 20;
    public static final int PROVIDER_SEARCH = 21;
    public static final int REWARDS = 22;
    public static final int CLINICAL_SUMMARY = 23;

    public static final int IMMUNIZATION = 24;
    public static final int LAB_RESULT = 25;
    public static final int VISITS = 26;
    public static final int DOCUMENTS = 27;
    public static final int ALERTS = 28;
    public static final int REFERRALS = 29;
    public static final int VITALS = 30;
    public static final int PROBLEMS = 31;
    public static final int PATIENT_BILLING = 32;
    public static final int PATIENT_LETTERS = 33;
    public static final int PATIENT_CAMPAIGN = 34;
    public static final int PATIENT_VEZO = 35;
}
