/*
 * Encodings an XID value may use: ASCII, Base64 or hex.
 */
package com.tellalix;

public enum XIDFormat {
    Ascii, Base64, Hex
}
