package com.tellalix.chipdnamobile;

/**
 * State a PIN pad keeps for a transaction that is still waiting to be completed.
 */
class PendingTransactionState {
}
