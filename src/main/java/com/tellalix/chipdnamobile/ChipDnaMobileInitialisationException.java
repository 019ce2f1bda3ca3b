/*
 * An unchecked exception thrown when ChipDnaMobile is used before initialise.
 */
package com.tellalix.chipdnamobile;

class ChipDnaMobileInitialisationException extends RuntimeException {
    ChipDnaMobileInitialisationException(String message) {
        super(message);
    }
}
