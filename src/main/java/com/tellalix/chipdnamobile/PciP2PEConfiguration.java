/*
 * Turns comma-separated KEY=VALUE text into a map, trimming keys and values. It returns null if
 * any pair is malformed, and a repeated key keeps its last value.
 */
package com.tellalix.chipdnamobile;

import java.util.HashMap;

/**
 * PCI point-to-point encryption settings: comma-separated KEY=VALUE pairs.
 */
class PciP2PEConfiguration {
    private final HashMap<String, String> values = new HashMap<>();

    static PciP2PEConfiguration parse(String configuration) {
        PciP2PEConfiguration result = new PciP2PEConfiguration();
        for (String pair : configuration.split(",")) {
            // A limit of -1 keeps empty values, so "A=" is valid, while "A=B=C" fails.
            String[] parts = pair.split("=", -1);
            if (parts.length != 2 || parts[0].trim().isEmpty()) {
                return null;
            }
            result.values.put(parts[0].trim(), parts[1].trim());
        }
        return result;
    }
}
