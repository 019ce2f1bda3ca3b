/*
 * parse returns String only for "string" in any case. Everything else, including null, gives
 * Binary.
 */
package com.tellalix;

public enum ICCTagValueType {
    Binary, String;

    public static ICCTagValueType parse(java.lang.String text) {
        return "string".equalsIgnoreCase(text) ? String : Binary;
    }
}
