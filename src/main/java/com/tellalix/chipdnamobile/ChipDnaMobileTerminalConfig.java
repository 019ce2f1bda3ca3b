package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * The parsed terminal configuration held by the properties. Tag ids may carry a 0x prefix.
 */
class ChipDnaMobileTerminalConfig {
    final ArrayList<Config> configs;
    private final TerminalConfigParser parser;

    private ChipDnaMobileTerminalConfig(TerminalConfigParser parser) {
        this.parser = parser;
        this.configs = parser.configs;
    }

    static ChipDnaMobileTerminalConfig create(String xml, CardSchemeRegistry registry) {
        TerminalConfigParser parser = TerminalConfigParser.create(xml, registry);
        return parser == null ? null : new ChipDnaMobileTerminalConfig(parser);
    }

    static ChipDnaMobileTerminalConfig parse(String xml) {
        return create(xml, null);
    }

    /**
     * The value from the first application, of any interface, whose AID prefixes aid.
     */
    String getTagValue(String aid, String tag) {
        return parser.getApplicationValue(aid, strip(tag));
    }

    /**
     * A shared terminal setting, or failing that the contact EMV one.
     */
    String getTagValue(String tag) {
        String value = parser.getTerminalSetting(strip(tag));
        return value != null ? value : parser.getValue(strip(tag), Config.InterfaceType.ContactEMV);
    }

    String getTagValueFor(String aid, String tag, Config.InterfaceType interfaceType, TerminalConfigurationApplication.TransactionType type) {
        if (aid == null) {
            return parser.getValue(strip(tag), interfaceType);
        }
        return parser.getValueForTransaction(aid, strip(tag), interfaceType, type);
    }

    private static String strip(String tag) {
        return tag.toLowerCase().startsWith("0x") ? tag.substring(2) : tag;
    }
}
