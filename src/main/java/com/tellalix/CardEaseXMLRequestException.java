/*
 * Checked exception for a request that cannot be sent as built. The no-argument form supplies the
 * fixed message "Invalid request".
 */
package com.tellalix;

public class CardEaseXMLRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public CardEaseXMLRequestException() {
        super("Invalid request");
    }

    public CardEaseXMLRequestException(String message) {
        super(message);
    }

    public CardEaseXMLRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
