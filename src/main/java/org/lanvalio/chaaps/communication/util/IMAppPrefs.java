/*
 * Keeps the video-calling module's calling URL, login key and two flags in a private preferences
 * file. Only the calling URL is read back here; the other three are write-only.
 */
package org.lanvalio.chaaps.communication.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the video-calling module, kept in a file of their own.
 */
public class IMAppPrefs {

    /**
     * Changing this file name leaves values saved under the old name unread.
     */
    private static final String PREFS_NAME = "im_app_prefs";
    private static final String CALLING_URL = "callingUrl";
    private static final String LOGIN_KEY = "loginKey";
    private static final String APP_LOGOUT = "appLogout";
    private static final String CALL_FROM_NET_CHANGED = "callFromNetChanged";

    private final SharedPreferences mPrefs;

    public IMAppPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: the host check in DocToMeApplication calls contains on it.
     */
    public String getCallingUrl() {
        return mPrefs.getString(CALLING_URL, "");
    }

    public void setCallingUrl(String url) {
        // commit writes to storage before it returns, on the calling thread, and each setter here
        // works the same way.
        mPrefs.edit().putString(CALLING_URL, url).commit();
    }

    public void setLoginKey(String key) {
        mPrefs.edit().putString(LOGIN_KEY, key).commit();
    }

    public void setAppLogout(boolean logout) {
        mPrefs.edit().putBoolean(APP_LOGOUT, logout).commit();
    }

    public void setCallFromNetChanged(boolean value) {
        mPrefs.edit().putBoolean(CALL_FROM_NET_CHANGED, value).commit();
    }
}
