// Stand-in for the crash-report service (App Center), which can't be had here: every call does nothing.
package org.lanvalio.chaaps.communication.util;

import android.app.Application;

public class HockeyUtil {

    public static void initAppCenter(Application application) {
    }

    public static void updateCrashes(boolean enable) {
    }

    public static void logEvent(int menuPosition) {
    }
}
