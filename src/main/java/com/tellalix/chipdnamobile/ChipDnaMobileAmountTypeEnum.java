/*
 * Marks a transaction amount as actual or as an estimate.
 */
package com.tellalix.chipdnamobile;

enum ChipDnaMobileAmountTypeEnum {
    Actual,
    Estimate
}
