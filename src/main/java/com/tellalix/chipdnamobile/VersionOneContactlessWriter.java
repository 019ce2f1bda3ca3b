/*
 * Writes each configured application as an APP= header, its fixed 9C and 9F06 tags, the rest of
 * its tag values in sorted key order, and a blank line.
 */
package com.tellalix.chipdnamobile;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.tellalix.chipdnamobile.TerminalConfigurationApplication.TransactionType;

/**
 * The writer for configuration versions 1 and below. These have no combination sections; each
 * application section lists the application's own tags.
 */
class VersionOneContactlessWriter extends AbstractConfigWriter {

    @Override
    public boolean appendCombinations(Config config) {
        // No combinations exist at this version, so nothing is written and success is reported.
        return true;
    }

    @Override
    public boolean appendApplications(Config config) {
        for (TerminalConfigurationApplication app : config.getApplications()) {
            buffer.append(String.format("APP=%s%s", app.getId().toUpperCase(Locale.US), lineSeparator));
            // Transaction-type tag: "20" for refund applications, "00" for every other type.
            appendTag("9C", app.getTransactionType() == TransactionType.REFUND ? "20" : "00", buffer);
            appendTag("9F06", app.getId(), buffer);
            // Iterates a TreeMap copy so the tags come out in sorted key order whatever order the
            // application's own map holds.
            for (Map.Entry<String, String> tag : new TreeMap<>(app.getValues()).entrySet()) {
                // Skips the two tags already written above; keys are compared exactly against
                // these lowercase spellings and written uppercased.
                if (!tag.getKey().equals("9c") && !tag.getKey().equals("9f06")) {
                    appendTag(tag.getKey().toUpperCase(Locale.US), tag.getValue(), buffer);
                }
            }
            buffer.append(lineSeparator);
        }
        return true;
    }
}
