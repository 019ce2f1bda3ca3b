/*
 * Defines a fixed set of PIN pad and connection error codes, each a single shared instance built
 * with its own field name as its error string, which is handed to AbstractChipDnaMobileErrorCode.
 * PaymentDeviceException carries one of these codes and uses its error string as the exception
 * message, so that message reads the same as the field name.
 */
package com.tellalix.chipdnamobile;

/**
 * Errors reported by a PIN pad or its connection.
 */
class PaymentDeviceErrorCode extends AbstractChipDnaMobileErrorCode {
    /**
     * Each string repeats its field name exactly, so an error string can be traced back to its
     * constant.
     */
    static final PaymentDeviceErrorCode ActionCancelled = new PaymentDeviceErrorCode("ActionCancelled");
    static final PaymentDeviceErrorCode BluetoothNotEnabled = new PaymentDeviceErrorCode("BluetoothNotEnabled");
    static final PaymentDeviceErrorCode BluetoothNotSupported = new PaymentDeviceErrorCode("BluetoothNotSupported");
    static final PaymentDeviceErrorCode CommandNotApplicable = new PaymentDeviceErrorCode("CommandNotApplicable");
    static final PaymentDeviceErrorCode ConnectionFailed = new PaymentDeviceErrorCode("ConnectionFailed");
    static final PaymentDeviceErrorCode ContactlessFallforwardRequired = new PaymentDeviceErrorCode("ContactlessFallforwardRequired");
    static final PaymentDeviceErrorCode ContactlessRetapRequired = new PaymentDeviceErrorCode("ContactlessRetapRequired");
    static final PaymentDeviceErrorCode DataMissing = new PaymentDeviceErrorCode("DataMissing");
    static final PaymentDeviceErrorCode DeviceNotPaired = new PaymentDeviceErrorCode("DeviceNotPaired");
    static final PaymentDeviceErrorCode EmvFallbackRequired = new PaymentDeviceErrorCode("EmvFallbackRequired");
    static final PaymentDeviceErrorCode General = new PaymentDeviceErrorCode("General");
    static final PaymentDeviceErrorCode InvalidPinData = new PaymentDeviceErrorCode("InvalidPinData");
    static final PaymentDeviceErrorCode InvalidRequest = new PaymentDeviceErrorCode("InvalidRequest");
    static final PaymentDeviceErrorCode InvalidState = new PaymentDeviceErrorCode("InvalidState");
    static final PaymentDeviceErrorCode NoDeviceSelected = new PaymentDeviceErrorCode("NoDeviceSelected");
    static final PaymentDeviceErrorCode NotSupported = new PaymentDeviceErrorCode("NotSupported");
    static final PaymentDeviceErrorCode PresentCardAgain = new PaymentDeviceErrorCode("PresentCardAgain");
    static final PaymentDeviceErrorCode ProcessingInProgress = new PaymentDeviceErrorCode("ProcessingInProgress");
    static final PaymentDeviceErrorCode TimeOut = new PaymentDeviceErrorCode("TimeOut");
    static final PaymentDeviceErrorCode UnsupportedCommand = new PaymentDeviceErrorCode("UnsupportedCommand");

    /**
     * Package-visible, so code in this package can build codes beyond this list. The string goes
     * to the base constructor unchanged.
     */
    PaymentDeviceErrorCode(String errorString) {
        super(errorString);
    }
}
