/*
 * Lists nine demographic option categories, from TITLE to RESIDENTIAL_STATUS, as constants.
 */
package org.lanvalio.chaaps.fragments.demographics.Util;

public enum DemographicSpinnerOptions {
    TITLE,
    GENDER,
    GENDER_IDENTITY,
    SEXUAL_ORIENTATION,
    MARITAL,
    COUNTRY,
    STATE,
    SEX_AT_BIRTH,
    RESIDENTIAL_STATUS;
}
