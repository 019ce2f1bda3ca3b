/*
 * Holds one reader-limit entry read from XML. parse walks the events from just after a Drl start
 * tag to the matching end tag. For each Tag element, its name attribute, or failing that its id
 * attribute, is lower-cased with any 0x removed, and setValue uses the result to pick the field
 * the text fills. Keys that match no field are ignored. A limit whose tag is absent stays null, so
 * callers must test the getters for null.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A dynamic reader limit: the limits that apply to one application program id. Its Tag elements
 * are matched by name or by the id the reader file uses (DF01 to DF05).
 */
class DrlRecord {

    /**
     * Wraps the raw acceptance-mode byte parsed from hex text; the cast keeps the low eight bits,
     * so "FF" gives -1.
     */
    static class AcceptanceMode {
        private final byte mode;

        AcceptanceMode(byte mode) {
            this.mode = mode;
        }

        byte getMode() {
            return mode;
        }
    }

    private final String appId;
    private final String name;
    private boolean transitionFlag;
    private AcceptanceMode acceptanceMode;
    /**
     * Boxed, so a missing tag leaves null, which is distinct from a limit of zero.
     */
    private Long transactionLimit;
    private Long cvmLimit;
    private Long floorLimit;

    DrlRecord(String appId, String name) {
        this.appId = appId;
        this.name = name;
    }

    /**
     * The parser must sit on the Drl start tag. Returns false on malformed XML or a value that
     * is not a number.
     */
    boolean parse(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            // Stops at the closing Drl tag or at the end of the document, so input cut short still
            // returns true with the fields read so far.
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && "Drl".equalsIgnoreCase(xpp.getName()))) {
                if (eventType == XmlPullParser.START_TAG && "Tag".equalsIgnoreCase(xpp.getName())) {
                    String key = xpp.getAttributeValue(null, "name");
                    if (key == null) {
                        key = xpp.getAttributeValue(null, "id");
                    }
                    // nextText consumes the element's text and moves to its end tag. A Tag with
                    // neither attribute gets the empty key, which matches no field. Example:
                    // id="0xDF03" becomes "df03".
                    setValue(key == null ? "" : key.toLowerCase(Locale.US).replace("0x", ""), xpp.nextText().trim());
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void setValue(String key, String value) {
        if (key.equals("transitionflag") || key.equals("df01")) {
            // Only "01" or "true" in any case sets the flag; any other text clears it.
            transitionFlag = value.equals("01") || value.equalsIgnoreCase("true");
        } else if (key.equals("acceptancemode") || key.equals("df02")) {
            acceptanceMode = new AcceptanceMode((byte) Integer.parseInt(value, 16));
        } else if (key.equals("transactionlimit") || key.equals("df03")) {
            transactionLimit = Long.parseLong(value);
        } else if (key.equals("cvmlimit") || key.equals("df04")) {
            cvmLimit = Long.parseLong(value);
        } else if (key.equals("floorlimit") || key.equals("df05")) {
            floorLimit = Long.parseLong(value);
        }
    }

    String getAppId() {
        return appId;
    }

    boolean hasTransitionFlag() {
        return transitionFlag;
    }

    AcceptanceMode getAcceptanceMode() {
        return acceptanceMode;
    }

    Long getTransactionLimit() {
        return transactionLimit;
    }

    Long getCvmLimit() {
        return cvmLimit;
    }

    Long getFloorLimit() {
        return floorLimit;
    }
}
