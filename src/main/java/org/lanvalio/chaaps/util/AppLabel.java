/*
 * Holds English display text as public static string fields that other code reads directly; values
 * ending in a colon and space go in front of a value, while the others stand alone as headings.
 */
package org.lanvalio.chaaps.util;

/**
 * Definition of the application labels.
 */

public class AppLabel {

    public static final String LETTER = "Letter";
    public static final String LETTERS_ORDERS_PREVIEW = "Letter Template Preview";
    /**
     * Holds the same text as TYPE_LBL.
     */
    public static final String TYPE = "Type: ";
    public static final String TITLE = "Title: ";
    public static final String JOIN_CALL = "Join Call: ";
    public static final String STATUS = "Status: ";
    public static final String CAMPAIGN_NAME = "Campaign Name: ";
    public static final String ENCOUNTER_TYPE = "Encounter Type: ";
    public static final String MESSAGE_TEXT = "Text Message: ";
    public static final String MESSAGE_EMAIL = "Email Message: ";
    public static final String TYPE_LBL = "Type: ";
    public static final String MOD = "Mod: ";
    public static final String RECEIVED_ON = "Received On";
    public static final String UNIT = "Unit: ";
    public static final String CREATED_BY = "Created By: ";
    public static final String CREATED_ON = "Created On";
    
    public static final String PRINT_COUNT = "Print Count";

    /**
     * Unlike the fields above, this one and PRINT_ON are not final, so they can be reassigned at
     * run time, and every later reader sees the new text.
     */
    public static String PRINTED_BY = "Printed By";

    public static String PRINT_ON = "Printed On";
}
