/*
 * Holds app-wide constants: bundle and intent keys, date and time pattern strings for display and
 * server use, input lengths and masks, user-facing messages, hex colors and fragment tag names.
 * Two static helpers read the shared GeneralModel response as text. Some fields are declared
 * without final and are therefore mutable process-wide state; isDataServiceCalled is one of them
 * and serves as a flag.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.fragments.HomeFragment;
import org.lanvalio.chaaps.fragments.caretracking.TrackingMedicationEditFragment;
import org.lanvalio.chaaps.fragments.dashboard.PatientDashboardFragment;
import org.lanvalio.chaaps.fragments.settings.UpdatePinDialogFragment;
import org.lanvalio.chaaps.models.GeneralModel;

public class Constants {

  /**
   * These two and several later fields lack final, so any class can reassign them at runtime; each
   * reader sees whatever value was stored last.
   */
  public static String FILE_TYPE_DOCUMENT = "typeDocument";
  public static String FILE_TYPE_IMAGE = "typeImage";
  /**
   * Lengths count digits only: PHONE_MASK has 3+3+4 = 10 zero slots and PHONE_LENGTH is 10,
   * SSN_MASK has 3+2+4 = 9 and SSN_LENGTH is 9, and NDC_MASK has 4+4+2 = 10 and NDC_LENGTH is 10.
   * DATE_LENGTH is 10, the length of "MM/dd/yyyy" with its slashes.
   */
  public static final int PHONE_LENGTH = 10;
  public static final int NDC_LENGTH = 10;
  public static final int SSN_LENGTH = 9;
  public static final int DATE_LENGTH = 10;
  public static final int INPUT_LENGTH = 100;
  public static final int PIN_LENGTH = 4;
  public static final String TRUE = "true";
  /**
   * This pattern has no separator between day and hour but does put a colon between hour and
   * minute.
   */
  public static final String FILE_TIME_FORMAT = "yyyyMMddHH:mm";
  public static final int PASSWORD_LENGTH = 30;
  /**
   * DELAY, DATA_LOAD_DELAY and this int all hold 400; the first two are longs.
   */
  public static final int DELAY_MILLIS = 400;
  public static final String TELE_CONSULT_YES = "yes";
  public static final String TELE_CONSULT_NO = "no";
  public static final String KEY = "key";
  public static final String TIMEPICKER_TAG = "timepicker";
  public static final String DATEPICKER_TAG = "datepicker";
  public static final String SHOW_DIALOG_TAG = "Dialog";
  public static final String SCREEN_TYPE_ID_KEY = "screenTypeIdKey";
  public static final String APP_KEY = "app_name";
  public static final String APP_NOTIFY_COUNT = "appNotifyCountKey";
  public static final String USER = "User";
  public static final String HOME_TITLE = "Patient Portal";
  public static final String DISPLAY_DATE_FORMAT = "MM/dd/yyyy";
  public static final String DISPLAY_DATETIME_FORMAT_AMPM = "MM/dd/yyyy h:mm a";
  public static final String DISPLAY_TIME_FORMAT = "MM/dd/yyyy HH:mm";
  public static final String DISPLAY_TIME_FORMAT_SS = "MM/dd/yyyy HH:mm:ss";
  /**
   * "h" prints the hour without padding, while "hh" on the next line pads it to two digits, e.g.
   * 9:05 in the morning gives "9:05 AM" against "09:05 AM".
   */
  public static final String DISPLAY_TIME_FORMAT_AMPM = "h:mm a";
  public static final String DISPLAY_ONLY_TIME_FORMAT_SS = "hh:mm a";
  public static final String DISPLAY_DAY = "EEEE";
  public static final String DISPLAY_WORD_FORMAT = "MMM dd, yyyy";
  public static final String APPOINTMENT_TYPE = "appointment";
  public static final String MED_TYPE = "medication";
  public static final String HTML_NEW_LINE = "<br>";
  public static final String KEY_HTML = "keyHtml";
  public static final String KEY_PRINT = "keyPrint";
  public static final String DATE_FORMAT_COMPLETE = "completeFormat";
  public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
  public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm";
  public static final String SERVER_TIME_FORMAT_SS = "yyyy-MM-dd HH:mm:ss";
  public static final String SERVER_ONLY_TIME_FORMAT_SS = "HH:mm:ss";
  /**
   * SERVER_ONLY_TIME_FORMAT_SS and this constant hold the same pattern.
   */
  public static final String TIME_FORMAT_SERVER_WO_SPACE = "HH:mm:ss";
  public static final String TIME_FORMAT_24_HOURS = "HH:mm";
  /**
   * These time patterns start with a space so they can be appended to a date pattern, e.g.
   * SERVER_DATE_FORMAT + TIME_FORMAT_SERVER gives "yyyy-MM-dd HH:mm:ss", the same text as
   * SERVER_TIME_FORMAT_SS.
   */
  public static final String TIME_FORMAT_SS = " HH:mm:ss";
  public static final String TIME_FORMAT_SERVER = " HH:mm:ss";
  public static final String TIME_FORMAT = " HH:mm";
  public static final String SPACE = " ";
  /**
   * DISPLAY_DATETIME_FORMAT_AMPM holds the same pattern as this one.
   */
  public static final String DISPLAY_TIME_FORMAT_AP_S = "MM/dd/yyyy h:mm a";
  /**
   * Unlike the other display patterns, this one puts the day before the month.
   */
  public static final String DISPLAY_TIME_FORMAT_AP = "dd/MM/yyyy HH:mm a";
  public static final String APP_DEMOGRAPHIC_UPDATE_ACTION = "app_demographic_update_action";
  public static final String AT = " at ";
  public static String COMMA = ",";
  public static final String SMALL_BRACE_CLOSING = ")";
  public static final String ROUND_BRACKETS_START = "(";
  public static final String APP_NOTIFY_TITLE = " communication system";
  public static final String NONE = "";
  public static final String APP_NOTIFY_ACTION = "appNotificationPassKey";
  public static final String SELECT_ALL = "Select All";
  public static final String DESELECT_ALL = "Deselect All";
  public static final String YES = "Yes";
  public static final String NO = "No";
  public static final String DONE = "Done";
  public static final String AUDIO = "audio";
  public static final String DOC = "doc";
  public static final String FILE = "file";
  public static final String SYNC_AGAIN = "Sync Again";
  public static final String NF = "NF";
  public static final String NA = "N/A";
  public static final String BTN_SAVE = "Save";
  public static final String BTN_UPDATE = "Update";
  public static final String CLOSE_BRACKET = "]";
  public static final String ENCOUNTER = "encounter";
  public static final String ID = "id";
  public static final String PID = "pid";
  public static final String INDEX_KEY = "indexKey";
  public static final String KEY_URL = "key_URL";
  public static final String ORDER_NOTIFICATION = "orderNotificationKey";
  public static final String TOKEN = "token";
  public static final String RELATIVE_TIME_FORMAT = "MMM d, yyyy, hh:mm a";
  public static final String HOME_NOTIFY_ACTION = "homeNotificationAction";
  public static final String QB_USERNAME = "qb_username";
  public static final String MP = "application/mp3";
  public static final String DOT = ".";
  public static final String UNDERSCORE = "_";
  public static final String ZERO = "0";
  public static final String TM = "TM";
  public static final String DATE = "date";
  public static final long DELAY = 400L;
  public static final long DATA_LOAD_DELAY = 400L;
  public static final long LOCK_TIME = 270L;
  public static final String DIRECTION_KEY = "direction_key";
  public static final String PROFILE_UPDATE_ACTION = "profileUpdateAction";
  public static final String DIR_APPOINTMENT = "DirectAppointment";
  public static final String APPOINTMENT_MESSAGE_BODY = "I need an appointment.";
  public static final String MEDICATION_MESSAGE_BODY = "I want to report an unlisted medication.";
  public static final String VALID_PHONE_NUMBER_MSG = "Please enter valid phone number.";
  public static final String VALID_EMAIL_MSG = "Enter valid email address.";
  public static final String PATIENT_PASS_KEY = "patientPassingKey";
  /**
   * U+2014 is the em dash, whereas DASH is a spaced hyphen.
   */
  public static final String DASH_UNICODE = "\u2014";
  public static final String DASH = " - ";
  public static final String ASTERISK = "*";
  public static final String PROBLEM_TILDA = "~";
  public static final String ONE = "1";
  public static final String SLASH = "/";
  public static final String COLOR_NORMAL = "#707070";
  public static final String COLOR_GREEN = "#009900";
  public static final String COLOR_ORANGE = "#FF6600";
  public static final String COLOR_RED = "#FF2700";
  public static final String UNDER_SCORE = "_";
  public static final String DATA = "data";
  public static final String RESPONSE = "response";
  /**
   * The week starts on Monday here, and the array contents can be changed in place by any caller.
   */
  public static String[] DAYS_OF_WEEK = new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
  public static final String OPEN_BRACKET = "[";
  public static final String NO_ERROR = ", no error.";
  public static final String PUBLIC_TOKEN = "public_token";
  public static final String SELECT_TPN_MESSAGE = "Please select TPN first.";
  public static final String YESTERDAY = "Yesterday";
  public static final String TODAY = "Today";
  public static final long SEARCH_DELAY_MS = 600;
  public static String APPOINTMENT_DATE_FORMAT = "MMM dd, yyyy";
  /**
   * This is computed once at class initialization, giving "MMM dd, yyyy HH:mm"; reassigning
   * APPOINTMENT_DATE_FORMAT later does not update it.
   */
  public static String APPOINTMENT_TIME_FORMAT = APPOINTMENT_DATE_FORMAT + " HH:mm";
  public static String SEPARATOR = " | ";
  /**
   * This has the shape of SERVER_DATE_FORMAT with every digit set to zero.
   */
  public static String DEFAULT_SERVER_EMPTY_DATE = "0000-00-00";
  public static final String NO_DATA_FOUND = "No data found.";
  public static final String TOTAL_MSG = "Total no. of results: ";
  public static final String ERROR_PLAYING_VIDEO = "Error playing video";
  /**
   * The value ends in a url= query parameter, so it works as a prefix: a document address must be
   * appended after it.
   */
  public static final String DRIVE_EMBED_URL = "http://drive.google.com/gview?embedded=true&url=";
  public static final String OPEN_URL = "url";
  public static final String SENDER_ID = "YOUR_SENDER_ID";
  /**
   * OK is the string "0", not "OK". EMPTY_TOKEN and NOTIFICATION_STATUS_READ share that value, so
   * comparisons with any of them are string comparisons against "0".
   */
  public static final String OK = "0";
  public static final String PATIENT = "Patient";
  public static final String OK_STR = "OK";
  public static final String OK_STR_CAPS = "OK";
  public static final String APP_KEY_V = "android_patient_";
  public static String APP_VOICE_COMMAND_ACTION = "notifyCommandAction";
  public static String APP_VOICE_COMMAND_MSG = "notifyVoiceCommandMsg";
  public static final String EMPTY_TOKEN = "0";
  public static String NOTIFICATION_STATUS_READ = "0";
  public static final String PAT_APP_NAME = "Sampleco Patient";
  public static final String NO_RECORD_FOUND = "No records found";
  public static final String NOTIFICATION_MSG = "PassingNotificationKey";
  public static String COLON = ":";
  /**
   * Static initializers run in declaration order, and referring to COLON by simple name before its
   * declaration would be an illegal forward reference, so this field must stay below COLON; its
   * value is ": ".
   */
  public static String COLON_SPACE = COLON + SPACE;
  public static String NEW_LINE = "\n";
  /**
   * As with COLON_SPACE, this is built from NEW_LINE at initialization and holds two newline
   * characters.
   */
  public static String TWO_LINE = NEW_LINE + NEW_LINE;
  /**
   * Package-private, so these four are visible only inside org.lanvalio.chaaps.util.
   */
  static final CharSequence AM = "am";
  /**
   * The CharSequence type lets these lower- and upper-case markers be passed directly to
   * String.replace or String.contains.
   */
  static final CharSequence C_AM = "AM";
  static final CharSequence PM = "pm";
  static final CharSequence C_PM = "PM";
  public static final CharSequence PDF = "pdf";
  public static final CharSequence IMAGE = "image";
  public static final CharSequence OCT_STREAM = "octet-stream";
  public static String PICKER_KEY = "TimeOptionKey";
  public static String DATE_MASK = "[00]{/}[00]{/}[0000]";
  public static String PHONE_MASK = "([000]) [000]-[0000]";
  public static String SSN_MASK = "[000]-[00]-[0000]";
  public static String NDC_MASK = "[0000]-[0000]-[00]";
  public static String ZIP_CODE_MASK = "[00000]-[0000]";
  /**
   * 200 matches the HTTP success status code.
   */
  public static int STATUS_OK = 200;
  public static int INTERNET_FAILURE = 101;
  public static float DEFAULT_PROGRESS_POS = 20.0f;
  /**
   * This starts as false and is shared by every reader in the process until something reassigns
   * it.
   */
  public static boolean isDataServiceCalled = false;
  public static float DIM_AMOUNT = 0.6f;
  public static float SPIN_SPEED = 5.0f;
  public static String OFFLINE = "Offline";
  public static String ONLINE = "Online";
  public static int END_YEAR = 2028;
  public static String APPOINTMENT_SUCCESS_MESSAGE = "Your request has been delivered to care team, they will call you back.";
  public static String EMPTY_SLOT_MSG = "This provider has not published a schedule, please send them a message via ‘connect’ for appointment.";
  public static String GENERAL_ERROR = "There was some error in server please try again later.";

  //region String getGeneralCode()
  public static String getGeneralCode() {
    // String concatenation turns the code into text; if code is a null reference the result is the
    // text "null", while a null response throws NullPointerException.
    return "" + GeneralModel.getInstance().response.code;
  }
  //endregion

  //region String getGeneralMsg()
  public static String getGeneralMsg() {
    // The message is converted the same way, so a null message comes back as "null" rather than
    // null.
    return "" + GeneralModel.getInstance().response.message;
  }
  //endregion

  public static final class TAG {
    /**
     * Class.getName gives the fully qualified name, e.g.
     * "org.lanvalio.chaaps.fragments.HomeFragment". Each tag therefore differs per fragment class
     * and changes if the class is moved or renamed.
     */
    public static final String FRAGMENT_HOME = HomeFragment.class.getName();
    public static final String FRAGMENT_DASHBOARD = PatientDashboardFragment.class.getName();
    public static final String FRAGMENT_UPDATE_MEDICATION_TRACKING = TrackingMedicationEditFragment.class.getName();
    public static final String FRAGMENT_DIALOG_UPDATE_PIN = UpdatePinDialogFragment.class.getName();
  }
}
