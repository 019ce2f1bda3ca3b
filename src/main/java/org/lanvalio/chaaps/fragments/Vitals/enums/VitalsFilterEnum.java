/*
 * Ways to filter vitals: all, this encounter, or a date range.
 */
package org.lanvalio.chaaps.fragments.Vitals.enums;

public enum VitalsFilterEnum {
    ALL, THIS_ENCOUNTER, DATE_RANGE
}
