/*
 * A checked exception that carries a ChipDnaMobileErrorCode. Its message is the code's error
 * string, and the second constructor also keeps the underlying cause.
 */
package com.tellalix.chipdnamobile;

class ChipDnaMobileException extends Exception {
    private final ChipDnaMobileErrorCode errorCode;

    ChipDnaMobileException(ChipDnaMobileErrorCode errorCode) {
        super(errorCode.getErrorString());
        this.errorCode = errorCode;
    }

    ChipDnaMobileException(ChipDnaMobileErrorCode errorCode, Throwable cause) {
        super(errorCode.getErrorString(), cause);
        this.errorCode = errorCode;
    }

    ChipDnaMobileErrorCode getChipDnaMobileErrorCode() {
        return errorCode;
    }
}
