/*
 * Holds small security helpers for activities: it sets or clears the window's FLAG_SECURE flag,
 * turns a stored expiration date into a count of days left, and queries several permissions. The
 * expiration helper reads the date from DocToMeApplication.prefs, parses it as yyyy-MM-dd and
 * compares it with the current time.
 */
package org.lanvalio.chaaps.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class SecurityUtils {

    /**
     * Sets the flag only when BuildUtil.isLive() is true; otherwise the window is left untouched.
     */
    public static void setBlankWhenMinimize(Activity activity) {
        if (!BuildUtil.isLive())
            return;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Returns true only if the flag was set and has now been cleared, and false when it was not
     * present.
     */
    public static boolean clearSecurityFlags(Activity activity) {
        Window window = activity.getWindow();
        int myFlag = window.getAttributes().flags;
        if ((myFlag & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return true;
        } else
            return false;
    }

    /**
     * Returns -1 once the date has passed, 1 when it is at most one day away, otherwise the whole
     * days left, rounded down. An unparsable or missing date yields 0.
     */
    public static long validateExpiration(Activity activity) {

        String dateString = DocToMeApplication.prefs.getExpirationDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        long daysRemain = 0;
        try {
            startDate = sdf.parse(dateString);
        } catch (ParseException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (startDate != null) {
            Calendar expireDate = Calendar.getInstance();
            expireDate.setTime(startDate);
            Calendar currentDate = Calendar.getInstance();

            // The parsed date is midnight in the default time zone. Example: 2.5 days ahead is
            // 216,000,000 ms, which divided by 86,400,000 gives 2.
            long timeDiff = (expireDate.getTimeInMillis() - currentDate.getTimeInMillis());

            if (timeDiff <= 0) {
                Logger.log("validateExpiration expired");
                daysRemain = -1;
            }
            if (timeDiff > 0) {
                if (timeDiff <= 86400000 /*Miliseconds per day*/) {
                    daysRemain = 1;
                    Logger.log("validateExpiration expired after 1 " );
                } else {
                    daysRemain = timeDiff / 86400000;
                    Logger.log("validateExpiration expired after " + daysRemain);
                }
            }


        }

        return daysRemain;
    }

    /*
     * Queries each permission, but always reports that none is required
     * */
    public static boolean isPermissionsRequired(Context cx) {
        boolean required = false;

        int result = ContextCompat.checkSelfPermission(cx, Manifest.permission.CAMERA);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.RECORD_AUDIO);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.INTERNET);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.READ_PHONE_STATE);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result = ContextCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_WIFI_STATE);


        return required;
    }
}
