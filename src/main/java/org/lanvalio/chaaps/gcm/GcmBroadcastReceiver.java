package org.lanvalio.chaaps.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import org.lanvalio.chaaps.activities.DocToMeApplication;

/**
 * Hands push intents to GCMNotificationIntentService under a wake lock. The service must release
 * the lock by completing the wakeful intent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A stored token of "0" drops the message without starting the service. getUserToken must
        // not return null.
        if (DocToMeApplication.prefs.getUserToken().equals("0")) {
            return;
        }
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
