/*
 * Handles connectivity broadcasts for a logged-in user and is skipped entirely while the telephony
 * pref is set. On each handled broadcast the registered listener is notified with false, and then,
 * if mobile data or Wi-Fi is connected, a net-change flag is set and the calling service is
 * started. The listener is static, so one instance is shared by all receivers and replaced by each
 * setter call.
 */
package org.lanvalio.chaaps.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.lanvalio.chaaps.listeners.OnNetworkConnectivityChangeListener;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * For detecting network change condition
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static OnNetworkConnectivityChangeListener networkConnectivityListener;
    private static Handler mNetworkHandler = new Handler();


    public static void setOnNetworkConnectivityChangeListener(OnNetworkConnectivityChangeListener listener) {
        networkConnectivityListener = listener;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(DocToMeApplication.isNotLoggedIn()) {
            return;
        }

        if(DocToMeApplication.prefs.isTelephonySet())
            return;

        try {
            if (networkConnectivityListener != null) {
                // The listener is always passed false here, whatever the new network state.
                networkConnectivityListener.onNetworkStateChanged(false);
            }


            handleCallingModule(context);


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void handleCallingModule(final Context context) {
        // The flag is set before the service starts, so the service can see that this start came
        // from a network change.
        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isWifiConnected(context)) {
            DocToMeApplication.imAppPrefs.setCallFromNetChanged(true);
            ServiceUtil.getInstance().startQbService(context,false, false);
        }
    }
}
