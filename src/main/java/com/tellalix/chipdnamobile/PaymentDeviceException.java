package com.tellalix.chipdnamobile;

/**
 * Unchecked: Bluepad50.terminateTransaction throws it where PinPad declares no exception.
 */
class PaymentDeviceException extends RuntimeException {
    private final PaymentDeviceErrorCode errorCode;

    PaymentDeviceException(PaymentDeviceErrorCode errorCode) {
        super(errorCode.getErrorString());
        this.errorCode = errorCode;
    }

    PaymentDeviceErrorCode getErrorCode() {
        return errorCode;
    }
}
