/*
 * Two encodings an IAV value can be given in: Base64 or hex.
 */
package com.tellalix;

public enum IAVFormat {
    Base64, Hex
}
