/*
 * Package-private holder for a request's type, terminal ID, API key and CardEase reference. Its
 * fields are open for direct access within this package.
 */
package com.tellalix;

class RequestInfo {
    RequestType requestType;
    String terminalId;
    String apiKey;
    String cardEaseReference;

    RequestInfo(RequestType requestType, String terminalId, String apiKey, String cardEaseReference) {
        this.requestType = requestType;
        this.terminalId = terminalId;
        this.apiKey = apiKey;
        this.cardEaseReference = cardEaseReference;
    }
}
