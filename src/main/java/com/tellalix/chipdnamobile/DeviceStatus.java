/*
 * Mutable record of the PIN pad's connection state, last error and identity details, filled in by
 * the pad driver. MiuraPinPad, for example, sets make, model, serial number and firmware after
 * reading device information, then copies make and model into its terminal properties.
 */
package com.tellalix.chipdnamobile;

/**
 * What is known about the connected PIN pad.
 */
class DeviceStatus {

    enum DeviceStatusEnum {
        DeviceStatusDisconnected,
        DeviceStatusConnectedUnconfigured,
        DeviceStatusConnected
    }

    /**
     * status and errorCode are volatile, so a value set on a reader thread is seen by other
     * threads without locking. The other fields are plain and package-visible, and MiuraPinPad
     * reads serialNumber and firmwareVersion directly.
     */
    private volatile DeviceStatusEnum status;
    private volatile PaymentDeviceErrorCode errorCode;
    String errorMessage;
    String deviceName;
    String make;
    String model;
    String serialNumber;
    String firmwareVersion;
    String kernelVersion;
    String protocolVersion;

    DeviceStatusEnum getStatus() {
        return status;
    }

    void setStatus(DeviceStatusEnum status) {
        this.status = status;
    }

    PaymentDeviceErrorCode getErrorCode() {
        return errorCode;
    }

    void setErrorCode(PaymentDeviceErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    String getMake() {
        return make;
    }

    void setMake(String make) {
        this.make = make;
    }

    String getModel() {
        return model;
    }

    void setModel(String model) {
        this.model = model;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
}
