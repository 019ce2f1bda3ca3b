package com.tellalix.chipdnamobile;

import java.util.ArrayList;

/**
 * The certification authority public keys for the terminal: records separated by ';', each
 * "rid,index,exponent,modulus" in hex, for example "A000000003,09,03,C696...".
 */
class TerminalCAPublicKeys {
    private final ArrayList<String[]> keys = new ArrayList<>();

    /**
     * Null when a record does not have four hex fields or its RID is not five bytes.
     */
    static TerminalCAPublicKeys parse(String keysString) {
        TerminalCAPublicKeys result = new TerminalCAPublicKeys();
        for (String record : keysString.split(";")) {
            String[] fields = record.trim().split(",");
            if (fields.length != 4 || fields[0].length() != 10) {
                return null;
            }
            for (String field : fields) {
                if (!field.matches("([0-9A-Fa-f]{2})+")) {
                    return null;
                }
            }
            result.keys.add(fields);
        }
        return result;
    }
}
