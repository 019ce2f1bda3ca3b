// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): a refused request, with a message and a detail.
package com.fattmerchant.omni.data.models;

public class OmniException extends Exception {
    private final String detail;

    public OmniException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
