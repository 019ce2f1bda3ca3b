/*
 * Builds the TerminalCapabilities sent to the gateway from the stored properties and, when a PIN
 * pad is known, from the pad's own properties. Every flag is written as the string "true" or
 * "false", while attendedType and deviceType are fixed values.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.TerminalCapabilities;

/**
 * Describes the terminal to the gateway from the settings and the connected PIN pad.
 */
class TerminalCapabilitiesManager {

    /**
     * The capability fields are strings, so every boolean goes through this one helper to keep the
     * spelling the same.
     */
    private static String flag(boolean value) {
        return value ? "true" : "false";
    }

    TerminalCapabilities createTerminalCapabilities(ChipDnaMobileProperties properties, PinPad.PinPadTerminalProperties device) {
        TerminalCapabilities capabilities = new TerminalCapabilities();

        capabilities.terminalCapabilitiesGeneric = new TerminalCapabilities.Generic();
        capabilities.terminalCapabilitiesGeneric.attendedType = "attended";
        capabilities.terminalCapabilitiesGeneric.deviceType = "mobile";
        capabilities.terminalCapabilitiesGeneric.mobilePos = flag(properties.isMobilePos());

        capabilities.terminalCapabilitiesCardInput = new TerminalCapabilities.CardInput();
        capabilities.terminalCapabilitiesCardInput.keyed = flag(properties.isManualCardDataInputCapable());
        capabilities.terminalCapabilitiesCardInput.magstripe = flag(properties.isCardDataSwipeCapable());
        capabilities.terminalCapabilitiesCardInput.contactEMV = flag(properties.isCardDataInsertCapable());
        capabilities.terminalCapabilitiesCardInput.contactlessEMV = flag(properties.isCardDataContactlessCapable());

        capabilities.terminalCapabilitiesCardholderAuthentication = new TerminalCapabilities.CardholderAuthentication();
        capabilities.terminalCapabilitiesCardholderAuthentication.signature = flag(properties.isSignatureCheckRequired());

        capabilities.terminalCapabilitiesFeatures = new TerminalCapabilities.Features();
        capabilities.terminalCapabilitiesFeatures.partialAuth = flag(properties.isPartialApprovalsSupported());
        capabilities.terminalCapabilitiesFeatures.voiceReferral = flag(properties.isVoiceReferralsSupported());
        capabilities.terminalCapabilitiesFeatures.endOfDayTipping = flag(properties.isEndOfDayTippingSupported());
        // With no PIN pad (device null), the four device-dependent feature fields stay as the
        // Features constructor leaves them. They are not set to "false".
        if (device != null) {
            // Tipping on the device is reported only when the pad offers it and the settings allow
            // it: a device that offers it combined with a false setting gives "false".
            capabilities.terminalCapabilitiesFeatures.onDeviceTipping = flag(device.getOnDeviceTipping() && properties.isOnDeviceTippingSupported());
            capabilities.terminalCapabilitiesFeatures.digitalSignature = flag(device.getDigitalSignature());
            capabilities.terminalCapabilitiesFeatures.screen = flag(device.getScreen());
            capabilities.terminalCapabilitiesFeatures.printer = flag(device.getPrinter());
        }
        return capabilities;
    }
}
