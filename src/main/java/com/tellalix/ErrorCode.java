/*
 * Error codes with a lenient parser.
 */
package com.tellalix;

public enum ErrorCode {
    Empty, InvalidRequest, MissingAmount, InvalidAmount, MissingCardDetails, MissingTerminalID;

    /**
     * Matches names ignoring case. Null or unknown text yields Empty instead of throwing.
     */
    public static ErrorCode parse(String text) {
        for (ErrorCode value : values()) {
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return Empty;
    }
}
