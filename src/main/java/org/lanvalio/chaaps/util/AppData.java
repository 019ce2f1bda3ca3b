package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.Patient;

/**
 * Shared app state. Session values are read from the saved preferences (DocToMeApplication.prefs);
 * the rest lives in this process only.
 */
public class AppData {
    private static final String SMC = "SMC";
    private static final String D_AND_G = "D&G";
    private static final String LOGIN_NAME_KEY = "XmppChatUserName";
    private static AppData sInstance;

    private String mCaregiverDelId = "";
    private int mRowHeight;
    private boolean mVoiceEnable;

    private AppData() {
    }

    public static AppData getInstance() {
        if (sInstance == null) {
            sInstance = new AppData();
        }
        return sInstance;
    }

    public static String getUserToken() {
        return DocToMeApplication.prefs.getUserToken();
    }

    public static String getPid() {
        return DocToMeApplication.prefs.getPid();
    }

    public static String getUserId() {
        return DocToMeApplication.prefs.getUserId();
    }

    public static String getLocationId() {
        return DocToMeApplication.prefs.getUserLocId();
    }

    /**
     * The pid of the patient in context; a caregiver's chosen patient replaces it.
     */
    public String getPatPid() {
        return DocToMeApplication.prefs.getPid();
    }

    public String getPatEnc() {
        return DocToMeApplication.prefs.getUserEncounter();
    }

    public String getPracticeId() {
        return DocToMeApplication.prefs.getPracticeId();
    }

    public String getCurrentUserFullName() {
        return DocToMeApplication.prefs.getUpdatedName();
    }

    /**
     * The patient a caregiver chose; null when none is chosen.
     */
    public Patient getSelectedPatient() {
        return DocToMeApplication.prefs.getSelectedPatient();
    }

    public void setSelectedPatient(Patient patient) {
        DocToMeApplication.prefs.setSelectedPatient(patient);
    }

    /**
     * True for the demo accounts (WebSchemeUtil.DEFAULT_USER, DEFAULT_CHAAP_USER), by the name
     * last used to log in.
     */
    public boolean isDefaultUser() {
        String loginName = DocToMeApplication.prefs.getStrWithKey(LOGIN_NAME_KEY);
        return TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_USER, loginName)
                || TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_CHAAP_USER, loginName);
    }

    /**
     * Practice checks by the organization sent with the logged-in user.
     */
    public boolean isSMC() {
        return TextUtils.areTwoStringEqualIgnoreCase(DocToMeApplication.prefs.getUserOrganization(), SMC);
    }

    public boolean isDAndG() {
        return TextUtils.areTwoStringEqualIgnoreCase(DocToMeApplication.prefs.getUserOrganization(), D_AND_G);
    }

    public String getCaregiverDelId() {
        return mCaregiverDelId;
    }

    public void setCaregiverDelId(String caregiverDelId) {
        mCaregiverDelId = caregiverDelId;
    }

    public int getRowHeight() {
        return mRowHeight;
    }

    public void setRowHeight(int rowHeight) {
        mRowHeight = rowHeight;
    }

    public void setVoiceEnable(boolean voiceEnable) {
        mVoiceEnable = voiceEnable;
    }
}
