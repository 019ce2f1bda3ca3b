/*
 * Lists four phone kinds as plain constants: home, mobile, work and fax.
 */
package org.lanvalio.chaaps.fragments.demographics.Util;

public enum PhoneOptionsEnum {
    HOME_KEY,
    MOBILE_KEY,
    WORK_KEY,
    FAX_KEY;
}
