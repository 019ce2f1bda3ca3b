/*
 * Shared label strings for the settings screen. SettingsFragment compares menu titles against the
 * MENU_ values ignoring case, uses the sub-item labels to pick an action, and uses the password
 * labels for the change-password dialog inputs.
 */
package org.lanvalio.chaaps.fragments.settings;

public class SettingUtil {

    public static final String CURRENT_PASSWORD = "Current password";
    public static final String NEW_PASSWORD = "New password";
    public static final String CONFIRM_PASSWORD = "Confirm password";
    public static final String UPDATE_PASSWORD = "Update Password";

    public static final String NEW_PIN = "New PIN";
    public static final String CONF_NEW_PIN = "Confirm New PIN";

    /**
     * Holds the same four titles as the MENU_ constants below.
     */
    public static final String[] mainTitles = {"Security", "Active Sessions", "Lock Screen Duration", "About"};

    public static String MENU_SECURITY = "Security";

    public static String CHANGE_PIN = "Change Pin";
    public static String CHANGE_PASSWORD = "Change Password";


    public static String MENU_LOCK_SCREEN_DURATION = "Lock Screen Duration";
    public static String MENU_ABOUT = "About";
    public static String MENU_ACTIVE_SESSIONS = "Active Sessions";

    public static String CCM_REVOKED = "CCM Revoked";
    public static String REVOKE_CCM = "Revoke CCM";
}
