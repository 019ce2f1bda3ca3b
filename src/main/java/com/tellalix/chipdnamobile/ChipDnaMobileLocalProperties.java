package com.tellalix.chipdnamobile;

import android.os.Build;

/**
 * Settings of this device that are not part of the remote configuration.
 */
enum ChipDnaMobileLocalProperties {
    INSTANCE;

    private volatile boolean contactlessSupported;
    private volatile boolean pinPadConfigurationChanged;
    private boolean featureEnabled;
    private boolean amountTypeEnabled;

    /**
     * Extra PIN pad features: on-device tipping prompts, amount entry and confirmation of every
     * sale amount.
     */
    boolean isFeatureEnabled() {
        return featureEnabled;
    }

    boolean isAmountTypeEnabled() {
        return amountTypeEnabled;
    }

    String getEnvironment() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    boolean isContactlessSupported() {
        return contactlessSupported;
    }

    boolean isCtlsSupported() {
        return contactlessSupported;
    }

    void setContactlessSupported(boolean contactlessSupported) {
        this.contactlessSupported = contactlessSupported;
    }

    void setPinPadConfigurationChanged(boolean changed) {
        this.pinPadConfigurationChanged = changed;
    }
}
