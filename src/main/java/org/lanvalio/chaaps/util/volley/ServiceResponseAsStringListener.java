package org.lanvalio.chaaps.util.volley;

/**
 * Receives the raw body of a request made by ServiceUtil.callServiceAsString, or its error.
 */
public interface ServiceResponseAsStringListener {
    void setSuccessResult(String result);

    void setErrorResult(String errorResult);
}
