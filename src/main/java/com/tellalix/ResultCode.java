/*
 * Transaction outcomes with a lenient parser.
 */
package com.tellalix;

public enum ResultCode {
    Empty, Approved, Declined, Referral;

    /**
     * Matches names ignoring case. Null or unmatched text gives Empty.
     */
    public static ResultCode parse(String text) {
        for (ResultCode value : values()) {
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return Empty;
    }
}
