/*
 * Answers connectivity questions by reading the active network from ConnectivityManager on every
 * call, and keeps no state between calls. When there is no connection, internetFailedDialog shows
 * a fixed error message.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

public class NetworkUtil {
    private static final String INTERNET_FAILED_MSG = "No internet connection. Please check your connection and try again.";

    public static boolean isInternetConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static void internetFailedDialog(FragmentActivity activity) {
        DialogUtil.showInformationDialog(activity, DialogUtil.ERROR, INTERNET_FAILED_MSG, null);
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = getActiveNetwork(context);
        // Only the active network counts, so when Wi-Fi is the active network, isMobileConnected
        // returns false even if mobile data is also up.
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing the result is null, and every check then reports not
        // connected.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
