/*
 * Three vaccine filters; the trailing comments give each ordinal, so reordering changes them.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public enum VaccineTypeEnum {
    ALL,  // 0
    INACTIVE, // 1
    ACTIVE; // 2
}
