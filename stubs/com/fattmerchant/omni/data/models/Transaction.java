// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): a completed charge.
package com.fattmerchant.omni.data.models;

public class Transaction {
    private final String id;

    public Transaction(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
