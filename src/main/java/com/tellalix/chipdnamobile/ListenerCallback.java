/*
 * Value pair of a CallbackType and the Parameters that go with it, both fixed at construction and
 * read back through getters.
 */
package com.tellalix.chipdnamobile;

/**
 * A notification for the library's listeners: what happened, and its parameters.
 */
class ListenerCallback {

    /**
     * One constant for each kind of listener notification, from application selection through to
     * voice referral.
     */
    enum CallbackType {
        ApplicationSelection,
        CardDetails,
        ConfigurationUpdate,
        DeferredAuthorization,
        DeviceUpdate,
        ForcedAcceptance,
        IdVerification,
        PartialApproval,
        ProcessUpdate,
        SignatureCapture,
        SignatureVerification,
        TransactionResult,
        UserNotification,
        VoiceReferral
    }

    private final CallbackType type;
    private final Parameters parameters;

    ListenerCallback(CallbackType type, Parameters parameters) {
        this.type = type;
        this.parameters = parameters;
    }

    CallbackType getType() {
        return type;
    }

    Parameters getParameters() {
        return parameters;
    }
}
