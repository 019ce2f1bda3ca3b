/*
 * Groups a terminal's declared capabilities into nine nested sections, each a plain class of
 * public string fields. Nothing is set by default: every section reference and every field starts
 * null, except the CatLevel map, which starts empty.
 */
package com.tellalix;

import java.util.LinkedHashMap;
import java.util.Map;

public class TerminalCapabilities {
    /**
     * Each section must be created and assigned by the caller before its fields can be set. A
     * section left untouched stays null.
     */
    public Generic terminalCapabilitiesGeneric;
    public CatLevel terminalCapabilitiesCatLevel;
    public CardInput terminalCapabilitiesCardInput;
    public CardholderAuthentication terminalCapabilitiesCardholderAuthentication;
    public ContactEmv terminalCapabilitiesContactEmv;
    public Contactless terminalCapabilitiesContactless;
    public EcomCnp terminalCapabilitiesEcomCnp;
    public ThreeDSecure terminalCapabilitiesThreeDSecure;
    public Features terminalCapabilitiesFeatures;

    public static class Generic {
        public String attendedType;
        public String deviceType;
        public String mobilePos;
        public String premises;
    }

    public static class CatLevel {
        /**
         * A LinkedHashMap iterates in insertion order. Putting a repeated key replaces its value
         * but keeps the key's first position.
         */
        public Map<String, String> catLevelMap = new LinkedHashMap<String, String>();
    }

    /**
     * Each input method is held as a free-form string rather than a boolean, so any value is
     * accepted.
     */
    public static class CardInput {
        public String keyed;
        public String magstripe;
        public String contactEMV;
        public String contactlessEMV;
    }

    public static class CardholderAuthentication {
        public String signature;
        public String onlinePin;
        public String pinRetry;
        public String offlinePin;
        public String pinBypass;
        public String cdcvm;
    }

    public static class ContactEmv {
        public String fallBack;
    }

    public static class Contactless {
        public String fallForward;
        public String singleTap;
        public String magstripe;
    }

    public static class EcomCnp {
        public String avs;
        public String csc;
        public String ecomUrl;
    }

    public static class ThreeDSecure {
        public String threeDSecureVersion1;
        public String threeDSecureVersion2;
        public String visa;
        public String mastercard;
        public String amex;
    }

    /**
     * These flags are strings as well, and nothing here limits them to particular values.
     */
    public static class Features {
        public String cardCapture;
        public String dcc;
        public String multiCurrency;
        public String partialAuth;
        public String partialReversal;
        public String voiceReferral;
        public String onDeviceTipping;
        public String endOfDayTipping;
        public String digitalSignature;
        public String screen;
        public String printer;
        public String receipt;
    }
}
