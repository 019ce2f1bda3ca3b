/*
 * Defines twenty merchant-defined field key names and turns a key into the number that identifies
 * it in XML. getXmlId accepts only the fixed prefix followed by a number from 1 to 20. It returns
 * that number as text with any leading zeros dropped.
 */
package com.tellalix;

public class MerchantDefinedFieldsKeys {
    public static final String MerchantDefinedField01 = "MerchantDefinedField01";
    public static final String MerchantDefinedField02 = "MerchantDefinedField02";
    public static final String MerchantDefinedField03 = "MerchantDefinedField03";
    public static final String MerchantDefinedField04 = "MerchantDefinedField04";
    public static final String MerchantDefinedField05 = "MerchantDefinedField05";
    public static final String MerchantDefinedField06 = "MerchantDefinedField06";
    public static final String MerchantDefinedField07 = "MerchantDefinedField07";
    public static final String MerchantDefinedField08 = "MerchantDefinedField08";
    public static final String MerchantDefinedField09 = "MerchantDefinedField09";
    public static final String MerchantDefinedField10 = "MerchantDefinedField10";
    public static final String MerchantDefinedField11 = "MerchantDefinedField11";
    public static final String MerchantDefinedField12 = "MerchantDefinedField12";
    public static final String MerchantDefinedField13 = "MerchantDefinedField13";
    public static final String MerchantDefinedField14 = "MerchantDefinedField14";
    public static final String MerchantDefinedField15 = "MerchantDefinedField15";
    public static final String MerchantDefinedField16 = "MerchantDefinedField16";
    public static final String MerchantDefinedField17 = "MerchantDefinedField17";
    public static final String MerchantDefinedField18 = "MerchantDefinedField18";
    public static final String MerchantDefinedField19 = "MerchantDefinedField19";
    public static final String MerchantDefinedField20 = "MerchantDefinedField20";

    /**
     * Returns null for a null key, a different prefix, a non-numeric suffix, or a number outside 1
     * to 20.
     */
    public static String getXmlId(String key) {
        if (key != null && key.startsWith("MerchantDefinedField")) {
            try {
                // Integer.parseInt accepts leading zeros and a plus sign. So
                // MerchantDefinedField01 gives "1" and MerchantDefinedField+5 gives "5", while
                // MerchantDefinedField0 parses to 0 and is then rejected.
                int id = Integer.parseInt(key.substring("MerchantDefinedField".length()));
                if (id >= 1 && id <= 20) {
                    return Integer.toString(id);
                }
            } catch (NumberFormatException e) {
                // The bare prefix reaches this line, because its suffix is empty and fails to
                // parse, as does any non-numeric suffix.
                return null;
            }
        }
        return null;
    }
}
