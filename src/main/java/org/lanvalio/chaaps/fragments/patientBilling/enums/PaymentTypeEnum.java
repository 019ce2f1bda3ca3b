/*
 * Lists the two payment kinds, COPAY and ADVANCE, as enum constants.
 */
package org.lanvalio.chaaps.fragments.patientBilling.enums;

public enum PaymentTypeEnum {
    COPAY, ADVANCE
}
