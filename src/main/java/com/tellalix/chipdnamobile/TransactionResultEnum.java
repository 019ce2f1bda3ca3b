/*
 * Outcomes a transaction can end with, including partial approval.
 */
package com.tellalix.chipdnamobile;

enum TransactionResultEnum {
    Approved,
    PartialApproval,
    Declined
}
