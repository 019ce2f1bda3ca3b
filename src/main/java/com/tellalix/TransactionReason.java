/*
 * Reasons for a stored-credential transaction, plus Empty.
 */
package com.tellalix;

public enum TransactionReason {
    Empty, Resubmission, DelayedCharge, ReAuth, NoShow, Incremental, Unscheduled, Installment
}
