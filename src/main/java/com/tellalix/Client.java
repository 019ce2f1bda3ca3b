package com.tellalix;

class Client {
    private static final String SDK_NAME = "CardEaseXML-Java";
    private static final String SDK_VERSION = "1.5.0";

    static String getCardEaseXMLSDKName() {
        return SDK_NAME;
    }

    static String getCardEaseXMLSDKVersion() {
        return SDK_VERSION;
    }

    // Requests that create a transaction at the gateway, so a lost reply must be recovered.
    static boolean isKevlarMessageType(RequestType requestType) {
        return requestType == RequestType.Auth || requestType == RequestType.Offline
                || requestType == RequestType.Refund || requestType == RequestType.DeferredAuth;
    }
}
