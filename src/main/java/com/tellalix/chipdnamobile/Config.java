/*
 * Holds the terminal configuration of one interface. parseTerminal fills it from a Terminal XML
 * element, and the add methods then extend it. parseTerminal replaces both settings maps, so
 * calling it after addTerminalSettings or addAltNameSettings drops what they merged in. Each add
 * method creates its map when the map is null and then merges into it, with later values
 * overwriting equal keys. Applications and reader limit records build up in lists, and the getters
 * return those lists themselves.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One interface's terminal configuration: terminal settings by tag id (lower case, no 0x), the
 * same settings by alternate name, its applications and its dynamic reader limits.
 */
class Config {

    enum InterfaceType {
        ContactEMV,
        ContactlessEMV,
        ContactMag,
        ContactlessMag,
        Unknown
    }

    private final InterfaceType interfaceType;
    private final boolean enabled;
    /**
     * Null until parseTerminal finds a Tag with an id, or until addTerminalSettings receives a
     * non-null map.
     */
    private Hashtable<String, String> terminalSettings;
    /**
     * Null until parseTerminal runs, which always sets it, even to an empty map, or until
     * addAltNameSettings merges a non-null map.
     */
    private HashMap<String, String> altNameSettings;
    private final List<TerminalConfigurationApplication> applications = new ArrayList<>();
    private final List<DrlRecord> drlRecords = new ArrayList<>();

    Config(InterfaceType interfaceType, boolean enabled) {
        this.interfaceType = interfaceType;
        this.enabled = enabled;
    }

    /**
     * Reads the Tag elements of a Terminal element, with the parser on its start tag, up to its
     * end tag. Terminal settings stay null when no Tag has an id.
     */
    void parseTerminal(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Hashtable<String, String> settings = new Hashtable<>();
        HashMap<String, String> altNames = new HashMap<>();
        int eventType = xpp.next();
        // Stops at the Terminal end tag, or at the end of the document if that comes first. Tag
        // elements at any depth inside are read.
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && "Terminal".equalsIgnoreCase(xpp.getName()))) {
            if (eventType == XmlPullParser.START_TAG && "Tag".equalsIgnoreCase(xpp.getName())) {
                String id = xpp.getAttributeValue(null, "id");
                String name = xpp.getAttributeValue(null, "name");
                // nextText leaves the parser on the Tag's end tag, so the next call to next
                // continues after this Tag. A Tag that contains child elements makes nextText
                // throw.
                String text = xpp.nextText().trim();
                if (id != null) {
                    id = id.toLowerCase(Locale.US);
                    // Keys are stored in lower case with a leading 0x removed. For example,
                    // id="0xAB12" and id="ab12" both land on key "ab12", and the later Tag wins.
                    settings.put(id.startsWith("0x") ? id.substring(2) : id, text);
                }
                if (name != null) {
                    // A Tag can have both attributes, and then its text is stored under both the
                    // id and the name.
                    altNames.put(name, text);
                }
            }
            eventType = xpp.next();
        }
        // An empty map becomes null, and getTerminalSettings then returns null. altNames is kept
        // even when it is empty.
        terminalSettings = settings.isEmpty() ? null : settings;
        altNameSettings = altNames;
    }

    Hashtable<String, String> getTerminalSettings() {
        return terminalSettings;
    }

    HashMap<String, String> getAltNameSettings() {
        return altNameSettings;
    }

    void addTerminalSettings(Hashtable<String, String> settings) {
        if (settings != null) {
            if (terminalSettings == null) {
                terminalSettings = new Hashtable<>();
            }
            terminalSettings.putAll(settings);
        }
    }

    void addAltNameSettings(HashMap<String, String> settings) {
        if (settings != null) {
            if (altNameSettings == null) {
                altNameSettings = new HashMap<>();
            }
            altNameSettings.putAll(settings);
        }
    }

    void addApplication(TerminalConfigurationApplication application) {
        applications.add(application);
    }

    List<TerminalConfigurationApplication> getApplications() {
        return applications;
    }

    void addDrlRecord(DrlRecord record) {
        drlRecords.add(record);
    }

    List<DrlRecord> getDrlRecords() {
        return drlRecords;
    }

    InterfaceType getInterfaceType() {
        return interfaceType;
    }

    boolean isEnabled() {
        return enabled;
    }
}
