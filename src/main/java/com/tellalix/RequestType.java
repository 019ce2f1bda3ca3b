/*
 * The seven kinds of request that can be sent.
 */
package com.tellalix;

public enum RequestType {
    Auth, Conf, DeferredAuth, Offline, Refund, Void, VoiceReferralNotification
}
