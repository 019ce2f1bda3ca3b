/*
 * Kinds of transaction: sale, refund and account verification.
 */
package com.tellalix.chipdnamobile;

enum TransactionTypeEnum {
    SALE,
    REFUND,
    ACCOUNT_VERIFICATION
}
