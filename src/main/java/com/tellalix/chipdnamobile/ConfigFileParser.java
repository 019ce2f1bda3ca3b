package com.tellalix.chipdnamobile;

import java.util.Hashtable;

/**
 * Reader configuration files for the Bluepad50, in the contactless configuration text format.
 */
class ConfigFileParser {

    /**
     * The file's text as TLV, with lines outside a template under the target file's tag.
     */
    static byte[] encodeFile(String text, String target) {
        return ContactlessConfigParser.encodeConfig(text, target);
    }

    static Hashtable<TransactionTypeEnum, byte[]> parseTransactionTypeTable(String text) {
        return ContactlessConfigParser.parseTransactionConfigs(text);
    }

    static String findTagValue(byte[] data, String tag) {
        return ContactlessConfigParser.getConfigValue(data, tag);
    }

    static String findSchemeTagValue(byte[] data, String tag, CardSchemeID scheme) {
        return ContactlessConfigParser.getConfigValueForScheme(data, tag, scheme);
    }
}
