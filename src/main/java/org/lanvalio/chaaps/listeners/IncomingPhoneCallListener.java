/*
 * Notified when the phone's call state turns to ringing or back to idle.
 */
package org.lanvalio.chaaps.listeners;

public interface IncomingPhoneCallListener {
    void onPhoneCallRinging();

    void onPhoneCallIdle();
}
