package com.tellalix.chipdnamobile;

class PinPadUtils {

    /**
     * A Bluetooth device name: not empty and at most 248 characters.
     */
    static boolean isValidDeviceName(String name) {
        return name != null && !name.trim().isEmpty() && name.length() <= 248;
    }

    /**
     * The second protocol version needs a known hardware version and firmware 2 or later.
     */
    static boolean isVersionSupported(String hardwareVersion, String firmwareVersion) {
        if (hardwareVersion == null || firmwareVersion == null) {
            return false;
        }
        String major = firmwareVersion.replaceAll("^[^0-9]*([0-9]+).*$", "$1");
        return major.matches("[0-9]+") && Integer.parseInt(major) >= 2;
    }
}
