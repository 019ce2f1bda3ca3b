/*
 * A checked exception for badly formatted input, such as an invalid time interval.
 */
package com.tellalix.chipdnamobile;

class ChipDnaMobileFormatException extends Exception {
    ChipDnaMobileFormatException(String message) {
        super(message);
    }
}
