/*
 * Keeps the app's session, identity, role and settings values in Android SharedPreferences so they
 * survive restarts. Each instance reads from the private file named by SHARED_NAME and writes
 * through one editor held in a static field, committing every change synchronously; getters fall
 * back to fixed defaults such as "", 0 or false. Methods that take a Context use instead the file
 * named by PREFS_NAME or the default preferences file, so a key written through one of these
 * groups is not visible through another. Model objects and lists are stored as Gson JSON strings
 * under single keys and parsed again on each read.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.ImportData.models.HumanApiConstants;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SearchedProviderModel;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.models.UserModel;

/**
 * Instances hold no values of their own beyond the opened file and editor; every value lives in
 * the preferences, so two instances see each other's committed writes.
 */
public class AppPrefs {
    /**
     * Key for the password expiry string, which is stored and returned as given with no date
     * parsing here.
     */
    private static final String PWD_EXP_DATE = "pwdExpirationDatePref";
    /**
     * Key name only; setGcmid takes a parameter of the same name, so it must write through
     * this.gcmid to use the key rather than the value.
     */
    private final String gcmid = "gcmid";

    /**
     * These key names are public and not final, so other code may reassign them; setIMUserState
     * and setIMUserStatus write under whatever value the field holds at the moment of the call.
     */
    public static   String IM_STATUS = "imStatus";
    public static  String IM_STATE = "imState";
    public static  String DOB = "dob";

    /**
     * Key for the server base URL; getBaseUrl returns "" until setBaseUrl has run, and
     * clearSharedPrefs removes it along with everything else.
     */
    public static final String SEVER_OPTION_KEY = "server";
    private static final String FORGET_PASSWORD_SEVER_OPTION_KEY = "forget_password_server";

    /**
     * File name for every instance getter and setter; changing it points all of them at a
     * different file that starts out empty.
     */
    public static String SHARED_NAME = "com.vector.videoCalling";
    /**
     * Separate file used only by getSharedPrefValue, saveSharedPrefValue and
     * removeSharedPrefValue; clearSharedPrefs does not touch it.
     */
    static String PREFS_NAME = "pref";
    /**
     * Static, so it is shared by all instances and replaced by each constructor; setters of older
     * instances also write through the editor of the most recently built one.
     */
    public static SharedPreferences.Editor prefsEditor;
    private String user_name = "user_name";
    private String chat_user_name = "chat_user_name";
    private String user_id = "user_id";
    private String token = "token";
    private String notifyCount = "notifyCount";
    private String chatUserName = "XmppChatUserName";
    private String orderPagerPosition = "orderPagerPosition";
    private String chart_time = "charttime";
    private String provider_id = "provider_id";
    private String user_role = "user_role";
    private String backUp_userId = "backUp_userId";
    private String backUp_userName = "backUp_userName";
    private String pincode_set = "pincode_set";
    private String isInWeemoCall = "weemo_call";
    private String chatNotifyCount = "chatNotifyCount";
    private String Uuid = "uuid";
    private String userAge = "userAgePrefKey";
    private String lastSaveTime = "screenSavedTime";
    private String lockScreenKey = "lockScreenKey";
    private String exitAppKey = "exitAppKey";
    private String backgroundKey = "backgroundKey";
    private String outside_appKey = "outside_appKey";
    private String lockScreenEnableKey = "screenLockeEnablePrefKey";
    private String HUM_CONST_KEY = "HumanApiConstKey";
    private String USER_HUMAN_API_KEY = "humanApiPrefKey";
    private String PATIENT_APP_KEY = "SelectedPatientAPIKey";
    /**
     * Holds the current user as JSON written by saveUserWithType and parsed by getAppCurrentUser.
     */
    public final static String APP_CURRENT_USER_KEY = "appCurrentUserPrefKey";
    private String CARE_GIVER_ACCESS_LIST_KEY = "care_giver_access_list_key";
    private String RECENT_PROVIDERS_KEY = "recent_providers_key";
    private String CARE_GIVER_ACCESS_KEY = "care_giver_access_key";
    private String isPatient = "isPatientPrefKey";
    private String isCaregiver = "isCaregiverPrefKey";
    private String isProvider = "isProviderPrefKey";
    private String currentUserType = "currentUserTypePrefKey";
    private String isNurse = "isNursePrefKey";
    public final static String USER_PID_KEY = "userPidPrefKey";
    public final static String USER_GANDER_KEY = "userGanderPrefKey";
    private final String EMAIL_KEY = "emailPrefKey";
    private final String STATE_KEY = "statePrefKey";
    private final String STREET_KEY = "streetPrefKey";
    private final String ZIP_KEY = "zipPrefKey";
    private final String CITY_KEY = "cityPrefKey";
    private final String PHONE_KEY = "phonePrefKey";
    private final String PHONE_CELL_KEY = "phoneCellPrefKey";
    private final String PHONE_HOME_KEY = "phoneHomePrefKey";
    private final String FIRST_TIME_LOGIN = "firstLogin";
    private final String TERMS_ACCEPTED = "termsAccepted";
    private final String CCM_STATUS = "ccmStatus";
    private final String PRACTICE_ID_KEY = "practiceIdKey";
    private final String TUTORIAL_PLAYED = "tutorialPlayed";
    private final String LOCATION_ID_KEY = "locIdKey";
    public final static String CCM_SUMMARY_KEY = "ccmSummaryKey";
    public static final String DASHBOARD_NAV_KEY = "dashboard_nav_key";
    public static final String LAB_TRENDS_KEY = "labTrends";
    public static final String TELEPHONY_CALL_KEY = "telephonyCallKey";
    private static final String CALL_TIME_KEY = "callTimePrefKey";
    private static final String PIN_CODE = "pinCodePrefKey";
    private static final String ENCOUNTER_KEY = "userEncounterPrefKey";
    private static final String P_UUID_KEY = "patientUUIDKey";
    private static final String USER_ORGANIZATION_KEY = "user_organization_key";

    /**
     * Per-instance handle to the SHARED_NAME file that every instance getter reads.
     */
    private SharedPreferences appSharedPrefs;

    public AppPrefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the same name on every call means all instances
        // share one backing store.
        this.appSharedPrefs = context.getSharedPreferences(AppPrefs.SHARED_NAME,
                Context.MODE_PRIVATE);
        // Overwrites the static editor; since all instances open the same file, the swap does not
        // change where writes land.
        this.prefsEditor = appSharedPrefs.edit();

    }

    public String getGcmid() {
        return appSharedPrefs.getString(gcmid, "");
    }

    public void setGcmid(String gcmid) {
        prefsEditor.putString(this.gcmid, gcmid).commit();
    }

    /**
     * Removes every key in the SHARED_NAME file, including server URLs, identity, tokens and
     * flags, but leaves the PREFS_NAME file and the default preferences as they are.
     */
    public void clearSharedPrefs() {
        prefsEditor.clear().commit();
    }

    public String getUserId() {
        return appSharedPrefs.getString(user_id, "");
    }

    public void setUserId(String UserId) {
        prefsEditor.putString(user_id, UserId).commit();
    }

    public String getBackUpUserId() {
        return appSharedPrefs.getString(backUp_userId, "");
    }

    public void setBackUpUserId(String UserId) {
        prefsEditor.putString(backUp_userId, UserId).commit();
    }

    public String getBackUpUserName() {
        return appSharedPrefs.getString(backUp_userName, "");
    }

    public void setBackUpUserName(String value) {
        prefsEditor.putString(backUp_userName, value).commit();
    }

    public void setUserToken(String token) {
        prefsEditor.putString(this.token, token).commit();
    }

    public String getUserToken() {
        // Defaults to "0" rather than "", so a missing token reads as "0" and a check for an empty
        // string will not detect it.
        return appSharedPrefs.getString(this.token, "0");
    }

    public void setPagerPosition(int position) {
        prefsEditor.putInt(this.orderPagerPosition, position).commit();
    }

    public int getPagerPosition() {
        // Returns 0 when no position has been saved.
        return appSharedPrefs.getInt(this.orderPagerPosition, 0);
    }

    public void setChartTime(String time) {
        prefsEditor.putString(this.chart_time, time).commit();
    }

    public void setProviderId(String providerId) {
        prefsEditor.putString(this.provider_id, providerId).commit();
    }

    public String getProviderId() {
        return appSharedPrefs.getString(this.provider_id, "");
    }

    public String getChartTime() {
        return appSharedPrefs.getString(this.chart_time, "");
    }

    public void setCallingUserName(String UserName) {
        prefsEditor.putString(chat_user_name, UserName).commit();
    }

    public String getCallingUserName() {
        return appSharedPrefs.getString(chat_user_name, "");
    }

    public void setUserName(String UserName) {
        prefsEditor.putString(user_name, UserName).commit();
    }

    public String getUserName() {
        // Defaults to "None", which getUpdatedName passes on when no name has been saved.
        return appSharedPrefs.getString(user_name, "None");
    }

    public void setNotifyCount(int count) {
        prefsEditor.putInt(notifyCount, count).commit();
    }

    /**
     * Same effect as setNotifyCount(0).
     */
    public void reSetNotifyCount() {
        prefsEditor.putInt(notifyCount, 0).commit();
    }

    public int getNotifyCount() {
        return appSharedPrefs.getInt(notifyCount, 0);
    }

    public void setUserRole(String role) {
        prefsEditor.putString(user_role, role).commit();
    }

    public String getUserRole() {
        return appSharedPrefs.getString(user_role, "");
    }

    public long getLastSavedTime() {
        // Returns 0 when no time was saved.
        return appSharedPrefs.getLong(lastSaveTime, 0);
    }

    public void setLastSavedTime(long time) {
        prefsEditor.putLong(lastSaveTime, time).commit();
    }

    public void setScreenLocked(boolean lockScreen) {
        prefsEditor.putBoolean(lockScreenKey, lockScreen).commit();
    }

    public boolean getScreenLocked() {
        // False until setScreenLocked(true) has been called.
        return appSharedPrefs.getBoolean(lockScreenKey, false);
    }

    public void setAppExit(boolean isExit) {
        prefsEditor.putBoolean(exitAppKey, isExit).commit();
    }

    public void setUserPincodeset(String pincodeset) {
        prefsEditor.putString(pincode_set, pincodeset).commit();
    }

    public String getPinCodeSet() {
        return appSharedPrefs.getString(pincode_set, "");
    }

    public boolean isAppExit() {
        return appSharedPrefs.getBoolean(exitAppKey, false);
    }

    public void enableLockOutFromApp(boolean enable) {
        prefsEditor.putBoolean(outside_appKey, enable).commit();
    }

    public boolean isLockEnableOutFromApp() {
        // Defaults to true, unlike the other flags here, so locking on leaving the app stays on
        // until enableLockOutFromApp(false) is called.
        return appSharedPrefs.getBoolean(outside_appKey, true);
    }

    public void setAppInBackground(boolean background) {
        prefsEditor.putBoolean(backgroundKey, background).commit();
    }

    public boolean isAppInBackground() {
        return appSharedPrefs.getBoolean(backgroundKey, false);
    }

    public void setBaseUrl(String url) {
        prefsEditor.putString(SEVER_OPTION_KEY, url).commit();
    }

    public String getBaseUrl() {
        return appSharedPrefs.getString(SEVER_OPTION_KEY, "");
    }

    /**
     * Reads the PREFS_NAME file and returns null, not "", when the key is absent.
     */
    public String getSharedPrefValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    /**
     * Any exception is logged and swallowed, so the caller gets no sign that the value was not
     * saved.
     */
    public void saveSharedPrefValue(Context context, String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            Editor e = pref.edit();
            e.putString(key, value);
            e.commit();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Same error handling as saveSharedPrefValue; removing an absent key changes nothing.
     */
    public void removeSharedPrefValue(Context context, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            Editor e = pref.edit();
            e.remove(key);
            e.commit();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public boolean isInCall() {
        return appSharedPrefs.getBoolean(isInWeemoCall, false);
    }

    public void setInCall(boolean check) {
        prefsEditor.putBoolean(isInWeemoCall, check).commit();
    }

    public void setChatUserName(String userName) {
        prefsEditor.putString(chatUserName, userName).commit();
    }

    /**
     * Returns "" when no name was saved.
     */
    public String getChatUserName() {
        return getStrWithKey(chatUserName);
    }

    /**
     * Increments rather than sets: reads the current count, 0 if unset, and stores one more, so
     * three calls after reSetChatNotifyCount leave 3; at Integer.MAX_VALUE the addition wraps to
     * Integer.MIN_VALUE.
     */
    public void setChatNotifyCount() {
        int iCount = getChatNotifyCount() + 1;
        prefsEditor.putInt(chatNotifyCount, iCount).commit();
    }

    public void reSetChatNotifyCount() {
        prefsEditor.putInt(chatNotifyCount, 0).commit();
    }

    public int getChatNotifyCount() {
        return appSharedPrefs.getInt(chatNotifyCount, 0);
    }

    public void setIMUserState(String value) {
        prefsEditor.putString(IM_STATE, value).commit();
    }

    public void setIMUserStatus(String value) {
        prefsEditor.putString(IM_STATUS, value).commit();
    }
    public void setUuid(String value) {
        prefsEditor.putString(Uuid, value).commit();
    }

    public String getUuid() {
        return appSharedPrefs.getString(Uuid, "");
    }
    /**
     * The role flags are independent booleans; nothing here clears the others when one is set, so
     * several can be true at once.
     */
    public void setIsPatient(boolean value) {
        prefsEditor.putBoolean(isPatient, value).commit();
    }

    public boolean getIsPatient() {
        return appSharedPrefs.getBoolean(isPatient, false);
    }
    public void setIsCaregiver(boolean value) {
        prefsEditor.putBoolean(isCaregiver, value).commit();
    }

    public boolean getIsCaregiver() {
        return appSharedPrefs.getBoolean(isCaregiver, false);
    }

    public void setIsProvider(boolean value) {
        prefsEditor.putBoolean(isProvider, value).commit();
    }

    public boolean getIsProvider() {
        return appSharedPrefs.getBoolean(isProvider, false);
    }

    public void setIsNurse(boolean value) {
        prefsEditor.putBoolean(isNurse, value).commit();
    }

    public boolean getIsNurse() {
        return appSharedPrefs.getBoolean(isNurse, false);
    }
    public void setUserAge(String value) {
        prefsEditor.putString(userAge, value).commit();
    }

    public String getUserAge() {
        return appSharedPrefs.getString(userAge, "");
    }
    /**
     * Looks in the default preferences file, not SHARED_NAME, and reports a key as present
     * whatever type its value has.
     */
    public static boolean checkPrefrenceExists(Context context,
                                               String preferenceName) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (sharedPreferences.contains(preferenceName))
            return true;
        else
            return false;
    }

    /**
     * Returns 0 when the key is missing; a key holding a non-int value makes getInt throw
     * ClassCastException.
     */
    public static int getPreference(Context context, String preferenceName) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        int preferenceValue = sharedPreferences.getInt(preferenceName, 0);

        return preferenceValue;
    }

    public static String getStrPreference(Context context, String preferenceName) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String preferenceValue = pref.getString(preferenceName, "");

        return preferenceValue;
    }

    public static void setStrPrefrences(Context context, String preferenceName, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(preferenceName, value).commit();
    }

    /**
     * An instance method, but it writes to the default preferences file through the given Context,
     * not through prefsEditor.
     */
    public void setPreferenceForInt(Context context, String preferenceName,
                                    int preferenceValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putInt(preferenceName, preferenceValue);
        editor.commit();
    }

    public void setFloatPrefrences(Context context, String preferenceName,
                                   float preferenceValue) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        sharedPreferences.edit().putFloat(preferenceName, preferenceValue)
                .commit();
    }

    /**
     * Returns 0.0f when the key is unset.
     */
    public static float getFloatPrefrences(Context context,
                                           String preferenceName) {
        float preferenceValue;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferenceValue = sharedPreferences.getFloat(preferenceName, 0.0f);

        return preferenceValue;
    }

    public static void setBooleanPrefrences(Context context, String preferenceName,
                                            boolean preferenceValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(preferenceName, preferenceValue)
                .commit();
    }

    public static boolean getBooleanPrefrences(Context context, String preferenceName) {
        boolean preferenceValue;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceValue = sharedPreferences.getBoolean(preferenceName, false);

        return preferenceValue;
    }

    /**
     * Like setFloatPrefrences, it writes to the default file via the Context, not the instance
     * editor.
     */
    public void setLongPrefrences(Context context, String preferenceName,
                                  long preferenceValue) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(preferenceName, preferenceValue)
                .commit();
    }

    public static long getLongPrefrences(Context context, String preferenceName) {

        long preferenceValue;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferenceValue = sharedPreferences.getLong(preferenceName, 0);

        return preferenceValue;
    }

    public void setCallTimeId(String value) {
        prefsEditor.putString(CALL_TIME_KEY, value).commit();
    }

    public String getCallTimeId() {
        return appSharedPrefs.getString(CALL_TIME_KEY, "");
    }

    public void setScreenLockEnabled(boolean enabled) {
        prefsEditor.putBoolean(lockScreenEnableKey, enabled).commit();
    }

    public boolean getScreenLockEnabled() {
        // False until setScreenLockEnabled(true) has been called.
        return appSharedPrefs.getBoolean(lockScreenEnableKey, false);
    }

    public void setUserEmail(String value) {
        prefsEditor.putString(EMAIL_KEY, value).commit();
    }

    public String getUserEmail() {
        return appSharedPrefs.getString(EMAIL_KEY, "");
    }

    public void setUserState(String value) {
        prefsEditor.putString(STATE_KEY, value).commit();
    }

    public String getUserState() {
        return appSharedPrefs.getString(STATE_KEY, "");
    }

    public void setUserStreet(String value) {
        prefsEditor.putString(STREET_KEY, value).commit();
    }

    public String getUserStreet() {
        return appSharedPrefs.getString(STREET_KEY, "");
    }

    public void setUserZip(String value) {
        prefsEditor.putString(ZIP_KEY, value).commit();
    }

    public String getUserZip() {
        return appSharedPrefs.getString(ZIP_KEY, "");
    }

    public void setUserCity(String value) {
        prefsEditor.putString(CITY_KEY, value).commit();
    }

    public String getUserCity() {
        return appSharedPrefs.getString(CITY_KEY, "");
    }

    public void setUserPhone(String value) {
        prefsEditor.putString(PHONE_KEY, value).commit();
    }

    public String getUserPhone() {
        return appSharedPrefs.getString(PHONE_KEY, "");
    }
    public void setUserLocId(String value) {
        prefsEditor.putString(LOCATION_ID_KEY, value).commit();
    }

    public String getUserLocId() {
        return appSharedPrefs.getString(LOCATION_ID_KEY, "");
    }

    public void setUserPhoneCell(String value) {
        prefsEditor.putString(PHONE_CELL_KEY, value).commit();
    }

    public String getUserPhoneCell() {
        return appSharedPrefs.getString(PHONE_CELL_KEY, "");
    }


    public String getUserPhoneHome() {
        return appSharedPrefs.getString(PHONE_HOME_KEY, "");
    }

    public void setUserPhoneHome(String value) {
        prefsEditor.putString(PHONE_HOME_KEY, value).commit();
    }



    public void setTermsAccepted(boolean value) {
        prefsEditor.putBoolean(TERMS_ACCEPTED, value).commit();
    }

    public boolean getTermsAccepted() {
        return appSharedPrefs.getBoolean(TERMS_ACCEPTED, false);
    }

    public void setForgetPasswordBaseUrl(String url) {
        prefsEditor.putString(FORGET_PASSWORD_SEVER_OPTION_KEY, url).commit();
    }

    public String getForgetPasswordBaseUrl() {
        return appSharedPrefs.getString(FORGET_PASSWORD_SEVER_OPTION_KEY, "");
    }

    public void setExpirationDate(String date){
        prefsEditor.putString(PWD_EXP_DATE, date).commit();
    }

    public String getExpirationDate(){
        return appSharedPrefs.getString(PWD_EXP_DATE, "");
    }

    public void setUserOrganization(String value) {
        prefsEditor.putString(USER_ORGANIZATION_KEY, value).commit();
    }

    public String getUserOrganization() {
        return appSharedPrefs.getString(USER_ORGANIZATION_KEY, "");
    }

    public void setPinCode(String value){
        prefsEditor.putString(PIN_CODE, value).commit();
    }
    public String getPinCode(){
        return appSharedPrefs.getString(PIN_CODE, "");
    }

    public void setUserEncounter(String value) {
        prefsEditor.putString(ENCOUNTER_KEY, value).commit();
    }

    public String getUserEncounter() {
        return appSharedPrefs.getString(ENCOUNTER_KEY, "");
    }

    public void setPatientUUID(String value) {
        prefsEditor.putString(P_UUID_KEY, value).commit();
    }

    public String getPatientUUID() {
        return appSharedPrefs.getString(P_UUID_KEY, "");
    }

    /**
     * A missing key yields an empty string, which Gson parses to null; the null check then returns
     * a fresh HumanApiConstants, so callers never get null. Malformed JSON is not caught and
     * throws.
     */
    public HumanApiConstants getHumanApiConstant() {
        String json = appSharedPrefs.getString(HUM_CONST_KEY, "");
        HumanApiConstants value = new Gson().fromJson(json, HumanApiConstants.class);
        if (value == null) {
            value = new HumanApiConstants();
        }
        return value;
    }

    public void setHumanApiConstant(HumanApiConstants value) {
        // Gson serializes a null value as "null", which getHumanApiConstant reads back as null and
        // replaces with a fresh object.
        String json = new Gson().toJson(value, HumanApiConstants.class);
        prefsEditor.putString(HUM_CONST_KEY, json).commit();
    }

    public void setHumanApiToken(String value) {
        prefsEditor.putString(USER_HUMAN_API_KEY, value).commit();
    }

    public String getHumanApiToken() {
        return appSharedPrefs.getString(USER_HUMAN_API_KEY, "");
    }
    public void setUserGender(String gender) {
        prefsEditor.putString(USER_GANDER_KEY, gender).commit();
    }

    public String getUserGender() {
        return appSharedPrefs.getString(USER_GANDER_KEY, "");
    }

    public void setSelectedPatient(Patient value) {
        // The whole Patient is written as one JSON string, so changing one field means saving the
        // full object again.
        String json = new Gson().toJson(value, Patient.class);
        prefsEditor.putString(PATIENT_APP_KEY, json).commit();
    }

    /**
     * Unlike getHumanApiConstant, there is no fallback: this returns null when no patient was
     * saved, and callers must check for it.
     */
    public Patient getSelectedPatient() {
        String json = appSharedPrefs.getString(PATIENT_APP_KEY, "");
        return new Gson().fromJson(json, Patient.class);
    }

    public void setPid(String value) {
        prefsEditor.putString(USER_PID_KEY, value).commit();
    }

    public String getPid() {
        return appSharedPrefs.getString(USER_PID_KEY, "");
    }

    /**
     * Stored under CARE_GIVER_ACCESS_KEY; a null list is saved as an empty JSON array, so the
     * getter reads back an empty list.
     */
    public void setCareGiverAccessListModel(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> value) {
        Gson gson = new Gson();
        if(value == null){
            value = new ArrayList<>();
        }
        String json = gson.toJson(value);
        prefsEditor.putString(CARE_GIVER_ACCESS_KEY, json).commit();
    }

    /**
     * Never returns null: a value rejected by TextUtils.isValidValues, a parse failure (logged) or
     * a null parse result all end in a new empty list.
     */
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getCareGiverAccessListModel() {
        ArrayList<CareGiverAccessListModel.CareGiverAccessItem> itemList;
        Gson gson = new Gson();

        String json = appSharedPrefs.getString(CARE_GIVER_ACCESS_KEY, "");
        try {
            if (TextUtils.isValidValues(json)) {
                // The TypeToken subclass carries the generic element type, which a plain
                // ArrayList.class would lose, so elements come back as CareGiverAccessItem instead
                // of generic maps.
                itemList = gson.fromJson(json, new TypeToken<ArrayList<CareGiverAccessListModel.CareGiverAccessItem>>() {}.getType());
                if (itemList != null) {
                    return itemList;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return new ArrayList<>();
    }

    public void setTelephonyCheck(boolean value) {
        prefsEditor.putBoolean(TELEPHONY_CALL_KEY, value).commit();
    }

    public boolean isTelephonySet() {
        return appSharedPrefs.getBoolean(TELEPHONY_CALL_KEY, false);
    }

    public String getCCMStatus() {
        return appSharedPrefs.getString(CCM_STATUS, "");
    }

    public void setCCMStatus(String value) {
        prefsEditor.putString(CCM_STATUS, value).commit();
    }
    public String getPracticeId() {
        return appSharedPrefs.getString(PRACTICE_ID_KEY, "");
    }

    public void setPracticeId(String value) {
        prefsEditor.putString(PRACTICE_ID_KEY, value).commit();
    }


    /**
     * Keeps a most-recent-first list capped at ten. Example: with [A, B, C] stored, adding B gives
     * [B, A, C]; a stored list of ten plus a new provider grows to eleven and loses its oldest
     * entry, the one at index 10. Duplicates are found through SearchedProviderModel's equals. A
     * null model rewrites the list unchanged.
     */
    public void addRecentProvider(SearchedProviderModel model) {
        Gson gson = new Gson();

        ArrayList<SearchedProviderModel> providerList = getRecentProvidersList();
        // getRecentProvidersList can return null when the stored JSON parses to null.
        if (providerList == null) {
            providerList = new ArrayList<SearchedProviderModel>();
        }

        // Move the provider to the front of the list
        if (model != null) {
            if(providerList.contains(model))
                providerList.remove(model);
            providerList.add(0, model);
        }

        // Keep at most ten recent providers
        if(providerList.size() > 10){
            // The int literal selects remove(int index), not remove(Object); dropping a single
            // element is enough because each call adds at most one.
            providerList.remove(10);
        }

        String json = gson.toJson(providerList);
        prefsEditor.putString(RECENT_PROVIDERS_KEY, json).commit();
    }

    /**
     * Unlike getCareGiverAccessListModel, there is no try/catch, so malformed JSON throws, and a
     * stored "null" returns null rather than an empty list.
     */
    public ArrayList<SearchedProviderModel> getRecentProvidersList() {
        ArrayList<SearchedProviderModel> providerList;
        Gson gson = new Gson();
        String json = appSharedPrefs.getString(RECENT_PROVIDERS_KEY, "");
        if (TextUtils.isValidValues(json)) {
            providerList = gson.fromJson(json, new TypeToken<ArrayList<SearchedProviderModel>>() {}.getType());
            return providerList;
        }
        return new ArrayList<SearchedProviderModel>();
    }

    public void setTutotialPlayed(boolean value) {
        prefsEditor.putBoolean(TUTORIAL_PLAYED, value).commit();
    }

    public boolean getTutorialPlayed() {
        return appSharedPrefs.getBoolean(TUTORIAL_PLAYED, false);
    }

    public void setSelectedUserType(String userType){
        prefsEditor.putString(currentUserType, userType).commit();
    }

    public String getSelectedUserType() {
        // Defaults to "patient", so isSelectedUserPatient is true before any type has been set.
        return appSharedPrefs.getString(currentUserType, "patient");
    }

    public boolean isSelectedUserPatient() {
        // Compares the stored type with the literal "patient" through TextUtils.areTwoStringEqual.
        return TextUtils.areTwoStringEqual(getSelectedUserType(), "patient");
    }

    public boolean isSelectedUserCareGiver() {
        return TextUtils.areTwoStringEqual(getSelectedUserType(), "caregiver");
    }

    /**
     * Writes any key into the SHARED_NAME file; getStrWithKey reads it back with "" as the
     * default.
     */
    public void putStrKey(String key, String value) {
        prefsEditor.putString(key, value).commit();
    }

    /**
     * A null user is ignored, which leaves any earlier saved user in place.
     */
    public void saveUserWithType(UserModel.User value) {
        if (value != null) {
            putStrKey(APP_CURRENT_USER_KEY, new Gson().toJson(value, UserModel.User.class));
        }
    }

    public String getStrWithKey(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public UserModel.User getAppCurrentUser() {
        return getUserFromPref();
    }
    /**
     * Returns null when nothing was saved, since Gson parses "" to null.
     */
    private UserModel.User getUserFromPref() {
        String json = getStrWithKey(APP_CURRENT_USER_KEY);
        return new Gson().fromJson(json, UserModel.User.class);
    }

    /**
     * Reads through the object held in DocToMeApplication.prefs rather than this instance. When
     * its patient flag is set and DemographicModel's patient name differs from the stored name,
     * the demographic name wins; otherwise the result is the stored name, or "None" if none was
     * saved.
     */
    public String getUpdatedName() {
        String name = DocToMeApplication.prefs.getUserName();

        if (DocToMeApplication.prefs.getIsPatient()) {
            if (!TextUtils.areTwoStringEqual(name, DemographicModel.getInstance().getPatientName())) {
                name = DemographicModel.getInstance().getPatientName();
            }
        }

        return name;
    }
}
