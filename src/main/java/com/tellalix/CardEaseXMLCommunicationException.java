/*
 * Checked exception for failures to reach the host, such as a connection that cannot be opened or
 * a URL that is not HTTPS.
 */
package com.tellalix;

public class CardEaseXMLCommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CardEaseXMLCommunicationException(String message) {
        super(message);
    }

    public CardEaseXMLCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
