/*
 * One signature format, MONO, is defined.
 */
package com.tellalix.chipdnamobile;

enum SignatureFormatEnum {
    MONO
}
