/*
 * Character sets for request XML. CardEaseCallable maps each one to its charset name.
 */
package com.tellalix;

public enum XMLEncoding {
    UTF_8, UTF_16, US_ASCII
}
