/*
 * Names the party that authorised a transaction, parsed leniently from text.
 */
package com.tellalix;

public enum AuthorisationEntity {
    Empty, Acquirer, CardAcceptor;

    /**
     * Matches names ignoring case, so "acquirer" gives Acquirer. Null or unmatched text returns
     * Empty.
     */
    public static AuthorisationEntity parse(String text) {
        for (AuthorisationEntity value : values()) {
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return Empty;
    }
}
