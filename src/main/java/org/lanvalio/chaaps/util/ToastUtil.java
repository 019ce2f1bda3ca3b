/*
 * A lazily created shared instance remembers the last Toast it showed. Each show cancels that
 * toast, then builds the new one from the application context, centres it and shows it.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen.
 */
public class ToastUtil {
    private static ToastUtil sInstance;
    private Toast mToast;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ToastUtil();
        }
        return sInstance;
    }

    public static void setToastGravity(Toast toast) {
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void showToastMsg(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public void showLongToastMsg(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private void show(Context context, String message, int duration) {
        // A null context shows nothing instead of failing.
        if (context == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context is used so that the stored toast does not keep a reference to an
        // activity.
        mToast = Toast.makeText(context.getApplicationContext(), message, duration);
        setToastGravity(mToast);
        mToast.show();
    }
}
