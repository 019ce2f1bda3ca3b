/*
 * Pairs a message's data with the error code found for it, where null means no error.
 */
package com.tellalix.chipdnamobile;

import java.util.ArrayList;

class TransportResponse {

    private ArrayList<Integer> data;
    private PaymentDeviceErrorCode errorCode;

    TransportResponse(ArrayList<Integer> data, PaymentDeviceErrorCode errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }

    ArrayList<HexCodec.ResponseTag> getTags() {
        // Works on a copy: it drops the last two entries and parses tags from index 9, so data
        // must be non-null with at least two entries.
        ArrayList<Integer> data = new ArrayList<>(this.data);
        data.subList(data.size() - 2, data.size()).clear();
        return HexCodec.parseTagList(data, 9, data.size());
    }

    ArrayList<Integer> getData() {
        return data;
    }

    PaymentDeviceErrorCode getErrorCode() {
        return errorCode;
    }

}
