/*
 * Lists the three modes for choosing a common debit application.
 */
package com.tellalix.chipdnamobile;

enum ChipDnaMobileCommonDebitMode {
    ApplicationSelection,
    CommonAid,
    GlobalAid
}
