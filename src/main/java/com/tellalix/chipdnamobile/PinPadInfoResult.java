/*
 * Carries a success flag, an error message and a DeviceStatus through plain accessors. Before any
 * setter, success is false and the others are null.
 */
package com.tellalix.chipdnamobile;

class PinPadInfoResult {
    private boolean success;
    private String errorMessage;
    private DeviceStatus deviceStatus;

    boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
