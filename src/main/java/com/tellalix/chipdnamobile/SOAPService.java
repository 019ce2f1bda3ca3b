/*
 * Sends transaction queries to a SOAP server and keeps session handling away from callers. Each
 * package-level get method builds a request and hands it to sendRequest, which picks one of three
 * paths from the time of the last successful authentication. With no client, no auth or more than
 * 15 minutes it logs in first; past 13 minutes it asks the server whether the session is still
 * alive; otherwise it sends the request directly. Login and the session check both end by calling
 * executeRequest. Every step reports transport, XML and fault-code failures to the listener, and
 * executeRequest routes a good result to one of the deliver methods by SOAPReturnType.
 */
package com.tellalix.chipdnamobile;

import java.io.IOException;
import java.util.Date;
import java.util.List;

class SOAPService {
    private String username;
    private String password;
    /**
     * Time of the last successful login, positive session check or executed request; null means
     * the next request must log in.
     */
    private Date lastAuthTime;
    private SoapClient client;

    /**
     * Username and password are kept so that a login can be sent again whenever the session has
     * expired.
     */
    SOAPService(String serverUrl, String certificate, String certificatePassword, String username, String password) {
        this.username = username;
        this.password = password;
        this.client = new SoapClient(serverUrl, certificate, certificatePassword);
    }

    /**
     * Nulling lastAuthTime makes isLoginExpired true, so the next request starts with a fresh
     * login.
     */
    void clearSession() {
        lastAuthTime = null;
        client.reset();
    }

    void getTransactionStatistics(ISOAPListener listener, String merchantId, String terminalId) {
        String request = SoapRequestBuilder.buildTransactionStatisticsRequest(merchantId, terminalId);
        sendRequest(request, SOAPReturnType.TransactionStatistics, listener);
    }

    void getTransactions(ISOAPListener listener, String merchantId, String terminalId) {
        String request = SoapRequestBuilder.buildTransactionsRequest(merchantId, terminalId);
        sendRequest(request, SOAPReturnType.Transactions, listener);
    }

    void getExtendedTransaction(ISOAPListener listener, String merchantId, String referenceId) {
        String request = SoapRequestBuilder.buildExtendedTransactionRequest(merchantId, referenceId);
        sendRequest(request, SOAPReturnType.ExtendedTransaction, listener);
    }

    /**
     * Worked case: 14 minutes after the last auth the login is not expired (14 > 15 is false) but
     * the session is stale (14 > 13), so the server is asked first. The order matters because the
     * expiry test also covers a missing client and a null time.
     */
    private synchronized void sendRequest(String request, SOAPReturnType returnType, ISOAPListener listener) {
        if (isLoginExpired()) {
            login(request, returnType, listener);
        } else if (isSessionStale()) {
            checkSession(request, returnType, listener);
        } else {
            executeRequest(request, returnType, listener);
        }
    }

    private void checkSession(String request, SOAPReturnType returnType, ISOAPListener listener) {
        String checkSessionRequest = SoapRequestBuilder.buildCheckSessionRequest();
        // The original request is captured by the callback so that it can be sent once the session
        // state is known.
        client.sendSoapRequest(checkSessionRequest, (response, error) -> {
            if (error != null) {
                SoapCallbackHelper.notifyError(listener, returnType, error);
                return;
            }
            SoapResponseParser responseParser = new SoapResponseParser();
            if (!responseParser.parse(response)) {
                SoapCallbackHelper.notifyError(listener, returnType, ChipDnaMobileErrorCode.ErrorParsingResponseXml);
                return;
            }
            String faultCode = responseParser.getFaultCode();
            if (faultCode != null) {
                ChipDnaMobileErrorCode chipDnaMobileErrorCode = SoapCallbackHelper.toErrorCode(faultCode);
                SoapCallbackHelper.notifyError(listener, returnType, chipDnaMobileErrorCode);
                return;
            }
            String result = responseParser.getResult();
            // Boolean.parseBoolean is true only for "true", ignoring case; any other result,
            // including null, counts as logged out and falls back to a full login.
            boolean isLoggedIn = Boolean.parseBoolean(result);
            if (isLoggedIn) {
                lastAuthTime = new Date();
                executeRequest(request, returnType, listener);
            } else {
                login(request, returnType, listener);
            }
        });
    }

    private void login(String request, SOAPReturnType returnType, ISOAPListener listener) {
        String authRequest = SoapRequestBuilder.buildLoginRequest(username, password);
        client.sendSoapRequest(authRequest, (response, error) -> {
            if (error != null) {
                SoapCallbackHelper.notifyError(listener, returnType, error);
                return;
            }
            SoapResponseParser responseParser = new SoapResponseParser();
            if (!responseParser.parse(response)) {
                SoapCallbackHelper.notifyError(listener, returnType, ChipDnaMobileErrorCode.ErrorParsingResponseXml);
                return;
            }
            String faultCode = responseParser.getFaultCode();
            if (faultCode != null) {
                ChipDnaMobileErrorCode chipDnaMobileErrorCode = SoapCallbackHelper.toErrorCode(faultCode);
                SoapCallbackHelper.notifyError(listener, returnType, chipDnaMobileErrorCode);
                return;
            }
            // A login reply without a fault code counts as success; its result value is not
            // inspected.
            lastAuthTime = new Date();
            executeRequest(request, returnType, listener);
        });
    }

    private void executeRequest(String request, SOAPReturnType returnType, ISOAPListener listener) {
        client.sendSoapRequest(request, (response, error) -> {
            if (error != null) {
                SoapCallbackHelper.notifyError(listener, returnType, error);
                return;
            }
            SoapResponseParser responseParser = new SoapResponseParser();
            if (!responseParser.parse(response)) {
                SoapCallbackHelper.notifyError(listener, returnType, ChipDnaMobileErrorCode.ErrorParsingResponseXml);
                return;
            }
            String faultCode = responseParser.getFaultCode();
            if (faultCode != null) {
                ChipDnaMobileErrorCode chipDnaMobileErrorCode = SoapCallbackHelper.toErrorCode(faultCode);
                SoapCallbackHelper.notifyError(listener, returnType, chipDnaMobileErrorCode);
                return;
            }
            // Each successful request refreshes lastAuthTime, so regular traffic keeps the 13 and
            // 15 minute windows from running out.
            lastAuthTime = new Date();
            String result = responseParser.getResult();
            // The result string is passed on unparsed, and each deliver method reads it into its
            // own type.
            if (returnType == SOAPReturnType.TransactionStatistics) {
                deliverTransactionStatistics(listener, result);
            } else if (returnType == SOAPReturnType.Transactions) {
                deliverTransactions(listener, result);
            } else if (returnType == SOAPReturnType.ExtendedTransaction) {
                deliverExtendedTransaction(listener, result);
            }
        });
    }

    private void deliverTransactions(ISOAPListener listener, String result) {
        // An empty result and a result the reader cannot read both give DataNotAvailable with null
        // data. Success passes a null error code; the statistics and extended-transaction methods
        // below follow the same contract.
        if (result.isEmpty()) {
            SoapCallbackHelper.notifyTransactions(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        List<SOAPTransaction> transactions;
        try {
            transactions = SoapResponseReader.readTransactions(result);
        } catch (IOException e) {
            SoapCallbackHelper.notifyTransactions(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        SoapCallbackHelper.notifyTransactions(listener, transactions, null);
    }

    private void deliverTransactionStatistics(ISOAPListener listener, String result) {
        if (result.isEmpty()) {
            SoapCallbackHelper.notifyTransactionStatistics(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        List<SOAPTransactionStatistics> statistics;
        try {
            statistics = SoapResponseReader.readTransactionStatistics(result);
        } catch (IOException e) {
            SoapCallbackHelper.notifyTransactionStatistics(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        SoapCallbackHelper.notifyTransactionStatistics(listener, statistics, null);
    }

    private void deliverExtendedTransaction(ISOAPListener listener, String result) {
        if (result.isEmpty()) {
            SoapCallbackHelper.notifyExtendedTransaction(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        SOAPExtendedTransaction extendedTransaction;
        try {
            extendedTransaction = SoapResponseReader.readExtendedTransaction(result);
        } catch (IOException e) {
            SoapCallbackHelper.notifyExtendedTransaction(listener, null, ChipDnaMobileErrorCode.DataNotAvailable);
            return;
        }
        SoapCallbackHelper.notifyExtendedTransaction(listener, extendedTransaction, null);
    }

    private boolean isSessionStale() {
        if (lastAuthTime == null) {
            return true;
        }
        Date now = new Date();
        long timeSinceAuth = now.getTime() - lastAuthTime.getTime();
        // Integer division truncates, so 13 minutes 59 seconds counts as 13 and is not yet stale.
        long timeSinceAuthMinutes = timeSinceAuth / (60 * 1000);
        return timeSinceAuthMinutes > 13;
    }

    private boolean isLoginExpired() {
        // Without a created client there is no session to check, so a login is forced.
        if (!client.isClientCreated()) {
            return true;
        }
        if (lastAuthTime == null) {
            return true;
        }
        Date now = new Date();
        long timeSinceAuth = now.getTime() - lastAuthTime.getTime();
        long timeSinceAuthMinutes = timeSinceAuth / (60 * 1000);
        // At 16 whole minutes or more the session is treated as gone, and a new login is sent
        // instead of a check.
        return timeSinceAuthMinutes > 15;
    }

    /**
     * Selects which deliver method and which listener callback receive a result or an error.
     */
    enum SOAPReturnType {
        TransactionStatistics,
        Transactions,
        ExtendedTransaction
    }
}
