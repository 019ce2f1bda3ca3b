/*
 * String constants matched against voice-command values: module and tracker names, parameter keys,
 * actions and verbs. ApiAIDataUtils compares ApiAIModel.navModule case-insensitively against the
 * tracker names and maps them to display units, so changing a value here changes which incoming
 * strings match.
 */
package org.lanvalio.chaaps.apiAI.models;

public class Voice {
    public final static String TRACKERS = "trackers";
    public final static String PROVIDER_NAME = "provider-name";
    public final static String NAVIGATE = "navigate";
    public final static String APPOINTMENT = "appointment";
    public final static String PATIENT_NAME = "patient-name";
    public final static String PATIENT_LAST_NAME = "patient-lastname";
    public final static String LAST_NAME = "last-name";
    public final static String GIVEN_NAME = "given-name";
    public final static String PHARMACY = "pharmacy";
    /**
     * TRACKER_VALUE and TRACKER_UNIT are the short keys "value" and "unit", not tracker names.
     */
    public final static String TRACKER_VALUE = "value";
    public final static String TRACKER_UNIT = "unit";
    public final static String NAV_MODULE = "navModule";
    public final static String COMMAND = "command";
    public final static String INTENT_NAME = "intentName";
    public final static String USER_TYPE = "userType";
    public final static String OPEN = "open";
    public final static String MEDICATION = "medication";
    public final static String LAB = "lab";
    /**
     * Tracker names use underscores; capitalizeFirstLetterOfEachWord replaces them with spaces
     * before capitalizing.
     */
    public final static String BLOOD_PRESSURE = "blood_pressure";
    public final static String HEART_RATE = "heart_rate";
    public final static String GLUCOSE = "glucose";
    public final static String BLOOD_OXYGEN = "blood_oxygen";
    public final static String SLEEP = "sleep";
    public final static String WATER = "water";
    public final static String BODY_TEMPERATURE = "body_temperature";
    public final static String WEIGHT = "weight";
    public final static String LOG = "log";
    public final static String SHOW = "show";
    public final static String CALL = "call";
    public final static String SYSTOLIC = "systolic";
    public final static String DIASTOLIC = "diastolic";
    public final static String LOG_MED = "logMedication";
    public final static String HDL = "hdl";
    public final static String LDL = "ldl";
    public final static String TRI = "tri";
    public final static String MESSAGE = "message";
    /**
     * isTrackerModule and getTrackerUnitByTracker match this exact spelling, ignoring case only,
     * so incoming text must use it as written.
     */
    public final static String CHOLESTEROL = "cholestrol";
    public final static String CREATE = "create";
    public final static String ADD = "add";
    public final static String MAKE = "make";
}
