/*
 * Parses a settings string into an ordered key map in the constructor and throws
 * ConfigurationException on any format problem. toSettingsString writes the map back out in
 * insertion order.
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transaction register maintenance settings: comma-separated KEY=VALUE pairs in which EN (Y or N)
 * turns maintenance on or off, for example "EN=Y".
 */
class RegisterMaintenanceSettings implements Serializable {
    private final LinkedHashMap<String, String> settings = new LinkedHashMap<>();

    /**
     * Null input, a pair without exactly one "=", or a blank key all fail. "A=B=C" splits into
     * three parts, and "" splits into one. With limit -1, "EN=" still splits into two parts, but
     * it then fails the EN check. Keys and values are trimmed, so " X = 5 " stores X→5.
     */
    RegisterMaintenanceSettings(String settingsString) throws ConfigurationException {
        if (settingsString == null) {
            throw new ConfigurationException(ConfigurationErrorCode.RegisterMaintenanceSettingsFormatError);
        }
        for (String pair : settingsString.split(",")) {
            String[] parts = pair.split("=", -1);
            if (parts.length != 2 || parts[0].trim().isEmpty()) {
                throw new ConfigurationException(ConfigurationErrorCode.RegisterMaintenanceSettingsFormatError);
            }
            settings.put(parts[0].trim(), parts[1].trim());
        }
        // After trimming, EN must be exactly "Y" or "N". A missing EN fails as well. With
        // "EN=Y,EN=N" the later put wins, leaving N.
        if (!"Y".equals(settings.get("EN")) && !"N".equals(settings.get("EN"))) {
            throw new ConfigurationException(ConfigurationErrorCode.RegisterMaintenanceSettingsFormatError);
        }
    }

    /**
     * The output is normalised. "EN = Y , X=1" comes back as "EN=Y,X=1". A duplicate key appears
     * once, at its first position, with its last value, because LinkedHashMap keeps the original
     * insertion order on re-put.
     */
    String toSettingsString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            builder.append(builder.length() > 0 ? "," : "").append(setting.getKey()).append('=').append(setting.getValue());
        }
        return builder.toString();
    }
}
