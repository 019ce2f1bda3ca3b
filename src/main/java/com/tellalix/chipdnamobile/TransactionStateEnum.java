/*
 * Commit states of a transaction, including void and delayed authorisation.
 */
package com.tellalix.chipdnamobile;

enum TransactionStateEnum {
    UnCommitted,
    Committed,
    Void,
    UnCommittedVoid,
    DelayedAuth
}
