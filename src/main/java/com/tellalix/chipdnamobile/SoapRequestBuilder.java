/*
 * Builds SOAP 1.1 request strings by concatenation. Each public method names an operation and its
 * parameters as name/value pairs. envelope turns each pair into a child element of the operation
 * element, in the reporting namespace. Values are escaped, but element and operation names are
 * inserted as given.
 */
package com.tellalix.chipdnamobile;

/**
 * SOAP 1.1 envelopes for the reporting service.
 */
class SoapRequestBuilder {
    private static final String NAMESPACE = "urn:chipdnamobile:reporting";

    private static String escape(String value) {
        // Null becomes an empty element. & is replaced first so the entities added afterwards are
        // not escaped again: "<a&b>" becomes "&lt;a&amp;b&gt;".
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String operation, String... namesAndValues) {
        StringBuilder body = new StringBuilder();
        // Arguments are read two at a time. A trailing name without a value is dropped, and no
        // arguments, as for CheckSession, give an empty operation element.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            body.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1]))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + " xmlns=\"" + NAMESPACE + "\">" + body + "</" + operation + ">"
                + "</soap:Body></soap:Envelope>";
    }

    static String buildLoginRequest(String username, String password) {
        // The password travels as escaped element text in the body, like any other value.
        return envelope("Login", "username", username, "password", password);
    }

    static String buildCheckSessionRequest() {
        return envelope("CheckSession");
    }

    static String buildTransactionsRequest(String merchantId, String terminalId) {
        return envelope("GetTransactions", "merchantId", merchantId, "terminalId", terminalId);
    }

    static String buildTransactionStatisticsRequest(String merchantId, String terminalId) {
        return envelope("GetTransactionStatistics", "merchantId", merchantId, "terminalId", terminalId);
    }

    static String buildExtendedTransactionRequest(String merchantId, String referenceId) {
        return envelope("GetExtendedTransaction", "merchantId", merchantId, "referenceId", referenceId);
    }
}
