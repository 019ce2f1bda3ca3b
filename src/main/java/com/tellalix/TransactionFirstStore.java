/*
 * Two-valued flag, True or False, held as an enum.
 */
package com.tellalix;

public enum TransactionFirstStore {
    True, False
}
