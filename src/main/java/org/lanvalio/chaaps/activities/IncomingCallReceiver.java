/*
 * Tracks the phone's call state in the app's static prefs, which must already exist. The first
 * broadcast registers one shared listener. That listener sets a telephony flag when a call goes
 * off hook and clears it on return to idle; ringing is only logged. The listener and the latest
 * context live in static fields, so later broadcasts reuse the same registration.
 */
package org.lanvalio.chaaps.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.lanvalio.chaaps.util.Logger;

public class IncomingCallReceiver extends BroadcastReceiver {


    private static final String TAG = IncomingCallReceiver.class.getSimpleName() + " >>> :";
    private static Context mContext;
    private static MyPhoneStateListener callStateListener;

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Clears the flag only if it is set, avoiding a redundant write.
                    if (DocToMeApplication.prefs.isTelephonySet()) {
                        DocToMeApplication.prefs.setTelephonyCheck(false);
                    }
                    Logger.log(TAG + "Call is in idle state");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.log(TAG + "Call is in off hook");
                    // Set on every off-hook state, whether the call was incoming or outgoing.
                    DocToMeApplication.prefs.setTelephonyCheck(true);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.log(TAG + "Call is in Ringing state");
                    break;
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // May be null, and then this broadcast registers no listener.
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        IncomingCallReceiver.mContext = context;
        // A single listener is created and registered on the first broadcast received.
        if (telephony != null && callStateListener == null) {
            callStateListener = new MyPhoneStateListener();
            // listen for phone state changes
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
