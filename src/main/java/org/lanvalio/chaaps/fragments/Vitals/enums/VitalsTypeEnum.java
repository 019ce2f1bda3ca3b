/*
 * Three vitals types: listing, office tests, provider note.
 */
package org.lanvalio.chaaps.fragments.Vitals.enums;

public enum VitalsTypeEnum {
    VITAL_LISTING, OFFICE_TESTS, PROVIDER_NOTE
}
