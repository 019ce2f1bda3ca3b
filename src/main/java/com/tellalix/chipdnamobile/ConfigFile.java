package com.tellalix.chipdnamobile;

import java.util.Locale;
import java.util.zip.CRC32;

/**
 * A configuration file for the PIN pad, built from the terminal configuration or taken from the
 * copy installed in the properties. checksum is the CRC32 of the content as upper-case hex.
 */
abstract class ConfigFile {
    protected static String lineSeparator = "\n";

    protected String fileName;
    protected String checksum;
    protected byte[] fileBytes;
    protected boolean skipBuild;
    protected ChipDnaMobileProperties properties;

    ConfigFile() {
        if (ChipDnaMobileProperties.isInitialised()) {
            properties = ChipDnaMobileProperties.copyInstance();
        }
    }

    protected abstract boolean build(TerminalConfigParser parser);

    protected boolean loadFromProperties(ChipDnaMobileProperties.FileCategory category) {
        byte[] data = properties == null ? null : properties.readFileData(fileName, category, null);
        if (data == null) {
            return false;
        }
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        fileBytes = data;
        checksum = Long.toHexString(crc.getValue()).toUpperCase(Locale.US);
        return true;
    }

    /**
     * Keeps content already held, otherwise takes the installed copy of either configuration
     * category.
     */
    protected boolean loadCached() {
        return fileBytes != null
                || loadFromProperties(ChipDnaMobileProperties.FileCategory.ConfigurationContactless)
                || loadFromProperties(ChipDnaMobileProperties.FileCategory.Configuration);
    }
}
