package com.tellalix.chipdnamobile;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads a display prompts file: one "KEY=text" line per prompt, lines separated within the text
 * by '|'. Blank lines and lines starting with '#' are skipped.
 */
class PromptFileParser {

    static Hashtable<String, String> parse(byte[] data) {
        Hashtable<String, String> prompts = new Hashtable<>();
        if (data == null) {
            return prompts;
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\\r?\\n")) {
            int separator = line.indexOf('=');
            if (!line.trim().isEmpty() && !line.startsWith("#") && separator > 0) {
                prompts.put(line.substring(0, separator).trim(), line.substring(separator + 1));
            }
        }
        return prompts;
    }
}
