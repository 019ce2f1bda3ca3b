/*
 * Immutable, serializable value for a currency: its numeric code, name, character code and
 * exponent, all fixed when it is built.
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;

class Currency implements Serializable {
    private final String numericCode;
    private final String name;
    private final String charCode;
    /**
     * Count of minor-unit digits; MiuraPinPad passes it along with the numeric code when it starts
     * a transaction.
     */
    private final int exponent;

    Currency(String numericCode, String name, String charCode, int exponent) {
        this.numericCode = numericCode;
        this.name = name;
        this.charCode = charCode;
        this.exponent = exponent;
    }

    String getNumericCode() {
        return numericCode;
    }

    String getName() {
        return name;
    }

    String getCharCode() {
        return charCode;
    }

    int getExponent() {
        return exponent;
    }
}
