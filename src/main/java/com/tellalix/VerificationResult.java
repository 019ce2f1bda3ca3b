/*
 * Outcomes of a verification check, with a lenient parser.
 */
package com.tellalix;

public enum VerificationResult {
    Empty, Matched, NotMatched, NotChecked;

    /**
     * Matches names ignoring case. Null or any other text returns Empty instead of throwing.
     */
    public static VerificationResult parse(String text) {
        for (VerificationResult value : values()) {
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return Empty;
    }
}
