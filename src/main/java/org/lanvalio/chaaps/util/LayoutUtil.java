/*
 * Wraps two setup steps for screens: getting a LayoutInflater for a context, and colouring an
 * activity's status bar.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import org.lanvalio.chaaps.R;

public class LayoutUtil {

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * Paints the status bar with the app's dark primary colour.
     */
    public static void setStatusBarColor(Activity activity) {
        // The status bar colour has no effect unless the window draws system bar backgrounds, so
        // this flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
