package com.tellalix.chipdnamobile;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The texts a PIN pad shows. A prompt "KEY" may be given for a language as "lang.KEY", which is
 * preferred. Its code table is "KEY.code_table", or else the first line of "Code_table". A
 * prompt that is not in the table shows its key, with underscores as spaces.
 */
class PromptTable {
    private final Hashtable<String, String> prompts;
    private final String language;

    PromptTable(Hashtable<String, String> prompts, String language) {
        this.prompts = prompts;
        this.language = language;
    }

    private String lookup(String key) {
        String text = language == null ? null : prompts.get(language + "." + key);
        return text != null ? text : prompts.get(key);
    }

    String[] getLines(String key) {
        String text = lookup(key);
        return (text != null ? text : key.replace('_', ' ')).split("\\|");
    }

    /**
     * Lines with each "{name}" replaced by its parameter.
     */
    String[] getLines(String key, HashMap<String, String> parameters) {
        String[] lines = getLines(key);
        for (int i = 0; i < lines.length; i++) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                lines[i] = lines[i].replace("{" + parameter.getKey() + "}", parameter.getValue());
            }
        }
        return lines;
    }

    String getCodeTable(String key) {
        String table = lookup(key + ".code_table");
        if (table == null) {
            table = lookup("Code_table");
        }
        return table == null ? "" : table.split("\\|")[0];
    }
}
