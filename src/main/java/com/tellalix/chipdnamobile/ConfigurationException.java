/*
 * Checked exception that carries a ConfigurationErrorCode and uses that code's error string as its
 * message.
 */
package com.tellalix.chipdnamobile;

class ConfigurationException extends Exception {
    private final ConfigurationErrorCode errorCode;

    ConfigurationException(ConfigurationErrorCode errorCode) {
        super(errorCode.getErrorString());
        this.errorCode = errorCode;
    }

    ConfigurationErrorCode getErrorCode() {
        return errorCode;
    }
}
