package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

/**
 * Sizes views as percentages of the screen, so layouts keep their proportions on every device.
 */
public class ViewScaler {
    private final Activity mActivity;
    private final DisplayMetrics mMetrics;

    public ViewScaler(Activity activity) {
        mActivity = activity;
        mMetrics = activity.getResources().getDisplayMetrics();
    }

    public int getPixelsFromPercentageOfHeight(float percentage) {
        return (int) (mMetrics.heightPixels * percentage / 100f);
    }

    public int getPixelsFromPercentageOfWidth(float percentage) {
        return (int) (mMetrics.widthPixels * percentage / 100f);
    }

    /**
     * Percentage of the screen height in dp, for text sizes given in dp or sp.
     */
    public static float getDpFromPercentageOfHeight(float percentage) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels / metrics.density * percentage / 100f;
    }

    /**
     * The drawable at scale times its intrinsic size.
     */
    public Drawable getDrawable(int resId, short scale) {
        Drawable drawable = ContextCompat.getDrawable(mActivity, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * scale, drawable.getIntrinsicHeight() * scale);
        }
        return drawable;
    }
}
