package com.tellalix.chipdnamobile;

/**
 * Kinds and states of requests held for sending later.
 */
class OfflineRequest {

    enum OfflineRequestType {
        Unknown,
        Conf,
        DeferredAuth,
        DeviceEvent,
        Offline,
        RecoveryVoid,
        Refund,
        VoiceReferral,
        Void
    }

    enum CEMOfflineRequestState {
        Pending,
        Paused,
        Failed
    }
}
