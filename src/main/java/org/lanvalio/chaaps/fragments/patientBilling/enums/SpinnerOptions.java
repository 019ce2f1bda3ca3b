/*
 * Names the kinds of choice lists, such as contact type, gender, state and country, as enum
 * constants.
 */
package org.lanvalio.chaaps.fragments.patientBilling.enums;

public enum SpinnerOptions {
    CONTACT_TYPE, RELATIONSHIP, FAMILY_RELATIONSHIP, GENDER, SEX_AT_BIRTH, GENDER_IDENTITY, SEXUAL_ORIENTATION,
    MARITAL_STATUS, STATE, COUNTRY, TITLE, VETERAN, ENGLISH_PROFICIENCY, RESIDENTIAL_STATUS, HOMELESS_STATUS
}
