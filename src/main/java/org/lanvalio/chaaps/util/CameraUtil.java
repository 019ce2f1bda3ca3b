/*
 * Re-exports Activity.RESULT_OK so callers can compare activity results against it.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;

public class CameraUtil {
    public static final int RESULT_OK = Activity.RESULT_OK;
}
