/*
 * Checked exception for a reply that cannot be handled, optionally wrapping the underlying cause.
 */
package com.tellalix;

public class CardEaseXMLResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CardEaseXMLResponseException(String message) {
        super(message);
    }

    public CardEaseXMLResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
