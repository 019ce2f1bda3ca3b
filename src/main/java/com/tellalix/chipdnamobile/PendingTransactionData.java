/*
 * A serializable holder for a single int field, flags.
 */
package com.tellalix.chipdnamobile;

import java.io.Serializable;

class PendingTransactionData implements Serializable {
    int flags;
}
