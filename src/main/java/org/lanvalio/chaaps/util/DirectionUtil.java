package org.lanvalio.chaaps.util;

import android.os.Bundle;

/**
 * The screen a fragment was opened from, kept in its arguments under Constants.DIRECTION_KEY.
 */
public class DirectionUtil {

    public static void setArgumentForDirection(Bundle bundle, String direction) {
        bundle.putString(Constants.DIRECTION_KEY, direction);
    }

    public static String getDirectionStringFromArgs(Bundle bundle) {
        return bundle != null ? TextUtils.getValidText(bundle.getString(Constants.DIRECTION_KEY)) : "";
    }
}
