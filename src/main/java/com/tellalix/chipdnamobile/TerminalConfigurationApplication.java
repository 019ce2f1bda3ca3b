/*
 * Holds one terminal application's id, name, flags and transaction type, plus two maps of tag
 * values read from configuration XML. tagsById is keyed by lowercased id without a "0x" prefix,
 * and tagsByName is keyed by the name attribute as written. parseApplication walks the parser from
 * an application start tag to its end tag and passes each start tag to parseTag, which fills both
 * maps; getTag, getTagById and getTagByName read them back. COMPARATOR and compareTo both order
 * applications by descending id length.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TerminalConfigurationApplication implements Comparable {

    public static final Comparator<TerminalConfigurationApplication> COMPARATOR = new Comparator() {

        @Override
        public int compare(Object object1, Object object2) {
            return this.compareApplications((TerminalConfigurationApplication) object1, (TerminalConfigurationApplication) object2);
        }

        public int compareApplications(TerminalConfigurationApplication application1, TerminalConfigurationApplication application2) {
            return application1.compareLengths(application2);
        }
    };
    /**
     * Tag names that open and close an application block, compared ignoring case by
     * isApplicationTag.
     */
    private static ArrayList<String> applicationTags = new ArrayList<>();

    static {
        applicationTags.add("Application");
        applicationTags.add("Application.Sale");
        applicationTags.add("Application.Refund");
    }

    private String id;
    private String name;
    private HashMap<String, String> tagsById;
    private HashMap<String, String> tagsByName;
    private boolean primary;
    private boolean secondary;
    private TransactionType transactionType;


    @Override
    public int compareTo(Object another) {
        return this.compareLengths((TerminalConfigurationApplication) another);
    }

    TerminalConfigurationApplication(String id, String name) {
        // Defaults to a sale that is neither primary nor secondary.
        this(id, name, TransactionType.SALE, false, false);
    }

    TerminalConfigurationApplication(String id, String name, TransactionType transactionType, boolean primary, boolean secondary) {
        this.tagsById = new HashMap<>();
        this.tagsByName = new HashMap<>();
        this.id = id;
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
        this.transactionType = transactionType;
    }

    boolean parseApplication(XmlPullParser xmlParser) {
        try {
            // The parser must already stand on an application start tag; otherwise false is
            // returned without moving it.
            int eventType = xmlParser.getEventType();

            if (!isApplicationTag(xmlParser.getName())) {
                return false;
            }

            // Stops at the first end tag whose name is one of the application tags.
            while (eventType != XmlPullParser.END_TAG || !isApplicationTag(xmlParser.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    this.parseTag(xmlParser);
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            return false;
        }
        return true;
    }

    HashMap<String, String> parseAttributes(XmlPullParser xmlParser) {
        HashMap<String, String> attributes = new HashMap<>();
        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
            attributes.put(xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
        }
        return attributes;
    }

    void parseTag(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        // Tags without attributes are skipped, since they carry no id or name key.
        if (xmlParser.getAttributeCount() > 0) {
            HashMap<String, String> attributes = this.parseAttributes(xmlParser);
            if (xmlParser.getName().equalsIgnoreCase("Tag")) {
                // nextText reads the element's text and leaves the parser on its end tag, which
                // the loop in parseApplication then steps past.
                String text = xmlParser.nextText();
                if (attributes.containsKey(Keys.ID)) {
                    String id = attributes.get(Keys.ID).toLowerCase(Locale.US);
                    id = this.stripHexPrefix(id);
                    // Example: <Tag id="0x9F1A">AB</Tag> is stored under "9f1a" with the value
                    // "ab".
                    this.tagsById.put(id, text.toLowerCase(Locale.US));
                }
                if (attributes.containsKey(Keys.NAME)) {
                    // Name keys keep their case, but the values are lowercased like id values; a
                    // Tag with both attributes is stored in both maps.
                    this.tagsByName.put(attributes.get(Keys.NAME), text.toLowerCase(Locale.US));
                }
            }
        }
    }

    String getTagById(String id) {
        // Normalised the same way as in parseTag, so "0x9F1A" and "9f1a" find the same entry.
        id = id.toLowerCase(Locale.US);
        id = this.stripHexPrefix(id);
        return this.tagsById.get(id);
    }

    String getTagByName(String name) {
        return this.tagsByName.get(name);
    }

    String getTag(String idOrName) {
        // Unlike getTagById this does not lowercase, so the id lookup matches only lowercase
        // input; otherwise the original text is tried as a name.
        String id = stripHexPrefix(idOrName);
        if (this.tagsById.containsKey(id)) {
            return this.tagsById.get(id);
        } else if (this.tagsByName.containsKey(idOrName)) {
            return this.tagsByName.get(idOrName);
        } else {
            return null;
        }
    }

    private String stripHexPrefix(String idOrName) {
        if (idOrName != null && idOrName.startsWith("0x")) {
            // replace removes every "0x" in the string, not only the leading one.
            idOrName = idOrName.replace("0x", "");
        }
        return idOrName;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    String getAid() {
        return this.id;
    }

    String getValue(String id) {
        return getTagById(id);
    }

    /**
     * Returns the map itself, so changes made through it affect this application.
     */
    HashMap<String, String> getValues() {
        return this.tagsById;
    }

    String getAltNameValue(String name) {
        return getTagByName(name);
    }

    /**
     * A common debit application, marked isCommonDebit in the configuration.
     */
    boolean isDebit() {
        return this.secondary;
    }

    public int compareLengths(TerminalConfigurationApplication another) {
        // Longer ids sort first: comparing an id of 14 characters with one of 10 gives 10 − 14 =
        // −4 for the longer one. Equal lengths compare as 0.
        return another.id.length() - this.id.length();
    }

    public void putTag(String key, String tag) {
        // The key is stored as given, without lowercasing or prefix stripping, so getTagById finds
        // it only if it is already lowercase and unprefixed.
        this.tagsById.put(key, tag);
    }

    public void putAllTags(HashMap<String, String> tags) {
        this.tagsById.putAll(tags);
    }

    public HashMap<String, String> getTagsById() {
        return this.tagsById;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public static List<TerminalConfigurationApplication> filterByIdPrefix(Config configuration, String prefix) {
        List<TerminalConfigurationApplication> applications = new ArrayList<>();
        for (TerminalConfigurationApplication application : configuration.getApplications()) {
            // The prefix match is case-sensitive and uses the id as stored.
            if (application.getId().startsWith(prefix)) {
                applications.add(application);
            }
        }
        return applications;
    }

    static boolean isApplicationTag(String tag) {
        for (String applicationTag : applicationTags) {
            if (applicationTag.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private class Keys {
        static final String ID = "id";
        static final String NAME = "name";
    }

    public enum TransactionType {
        SALE("Sale"),
        REFUND("Refund");

        String tagSuffix;

        TransactionType(String label) {
            this.tagSuffix = label;
        }
    }
}
