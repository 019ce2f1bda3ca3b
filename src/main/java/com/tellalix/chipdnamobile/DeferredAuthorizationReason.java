package com.tellalix.chipdnamobile;

/**
 * Why an authorisation could not be completed online. The name is sent to the listener.
 */
enum DeferredAuthorizationReason {
    ConnectionFailed,
    TimedOut
}
