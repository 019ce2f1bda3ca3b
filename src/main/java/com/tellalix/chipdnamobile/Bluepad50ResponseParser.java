package com.tellalix.chipdnamobile;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Reads Bluepad50 response payloads: four header bytes, then a template of tags.
 */
class Bluepad50ResponseParser {

    static Hashtable<String, ArrayList<Integer>> parseTags(ArrayList<Integer> response) {
        return ResponseParser2.parseRecordTags(response);
    }

    static Hashtable<String, ArrayList<Integer>> parseInformation(ArrayList<Integer> response) {
        return ResponseParser2.parseRecordTags(response);
    }

    static Date parseDate(ArrayList<Integer> response) {
        return ResponseParser2.parseDateTime(response);
    }

    /**
     * The number entered on the keypad (tag C1).
     */
    static long parseNumber(ArrayList<Integer> response) {
        return ResponseParser2.parseUnsignedValue(response);
    }

    static Integer parseKeyStatus(ArrayList<Integer> response) {
        return ResponseParser2.parseFirstValueByte(response);
    }

    static ArrayList<ICCTag> parseIccTags(ArrayList<Integer> response) {
        return ResponseParser2.parseIccTags(response);
    }

    /**
     * The card's ICC tags; each raw value is also put into tagValues by tag name.
     */
    static ArrayList<ICCTag> extractIccTags(ArrayList<Integer> response, Hashtable<String, ArrayList<Integer>> tagValues) {
        return ResponseParser2.parseIccTagsWithTemplate(response, tagValues);
    }
}
