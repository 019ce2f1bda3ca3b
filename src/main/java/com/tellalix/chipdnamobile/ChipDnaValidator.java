package com.tellalix.chipdnamobile;

import java.util.Locale;

/**
 * Tells the PIN pad families apart by the device name: Miura names start with "Miura", Datecs
 * (BluePad) names with "BluePad" or "Datecs", and CHB names with "CHB", ignoring case.
 */
class ChipDnaValidator {

    private static boolean startsWith(String name, String prefix) {
        return name != null && name.toUpperCase(Locale.US).startsWith(prefix);
    }

    static boolean isMiuraPinPad(String name) {
        return startsWith(name, "MIURA");
    }

    static boolean isDatecsPinPad(String name) {
        return startsWith(name, "BLUEPAD") || startsWith(name, "DATECS");
    }

    static boolean isChbPinPad(String name) {
        return startsWith(name, "CHB");
    }

    static boolean isValidPinPadName(String name) {
        return isMiuraPinPad(name) || isDatecsPinPad(name) || isChbPinPad(name);
    }

    static boolean isValid(String name) {
        return isValidPinPadName(name);
    }

    static boolean isMiuraConnection(String name) {
        return isMiuraPinPad(name);
    }

    static boolean isBluepadConnection(String name) {
        return isDatecsPinPad(name);
    }

    static boolean isBluetoothLeConnection(String name) {
        return isChbPinPad(name);
    }
}
