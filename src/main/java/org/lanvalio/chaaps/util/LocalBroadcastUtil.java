/*
 * A single shared wrapper around LocalBroadcastManager for registering, unregistering and sending
 * broadcasts inside the app process.
 */
package org.lanvalio.chaaps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcastUtil {

    private static final LocalBroadcastUtil ourInstance = new LocalBroadcastUtil();

    public static LocalBroadcastUtil getInstance() {
        return ourInstance;
    }

    private LocalBroadcastUtil() {
    }

    /**
     * At least one action is required, because actions[0] seeds the filter; the remaining actions
     * are added to that same filter.
     */
    public void registerLocalReceiver(Context context, BroadcastReceiver broadcastReceiver, String... actions) {
        IntentFilter intentFilter = new IntentFilter(actions[0]);

        for (int i = 1, length = actions.length; i < length; i++) {
            intentFilter.addAction(actions[i]);
        }

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(broadcastReceiver, intentFilter);

    }

    public void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sends a bare Intent carrying only the action, and only after the null check and
     * TextUtils.isValidValues accept it.
     */
    public static void sendBroadcast(Context context, String action) {
        if (action != null && TextUtils.isValidValues(action)) {
            Logger.log("sendBroadcast :: " + action);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(action));
        }
    }
}
