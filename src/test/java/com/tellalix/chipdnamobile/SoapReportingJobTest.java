package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.SoapEndpoint;

public class SoapReportingJobTest {
    private SoapEndpoint endpoint;

    /**
     * Keeps only the latest result of each kind; error is overwritten by every callback, so each
     * assertion reads the outcome of the call just made.
     */
    static class Listener implements ISOAPListener {
        List<SOAPTransaction> transactions;
        List<SOAPTransactionStatistics> statistics;
        SOAPExtendedTransaction extended;
        ChipDnaMobileErrorCode error;

        public void onTransactions(List<SOAPTransaction> t, ChipDnaMobileErrorCode e) { transactions = t; error = e; }
        public void onTransactionStatistics(List<SOAPTransactionStatistics> s, ChipDnaMobileErrorCode e) { statistics = s; error = e; }
        public void onExtendedTransaction(SOAPExtendedTransaction t, ChipDnaMobileErrorCode e) { extended = t; error = e; }
    }

    @Before
    public void start() throws Exception {
        endpoint = new SoapEndpoint("cert", "certpass", "user", "pass").start(0);
        // Three transactions for terminal T1 of merchant M1 and one for T2; on T1, sales of 1000
        // and 250 are approved and a refund of 100 is declined.
        endpoint.transactions.add(new SoapEndpoint.Transaction("M1", "T1", "R1", "Sale", "1000", "826", "Approved", "4111111111111111", "111111"));
        endpoint.transactions.add(new SoapEndpoint.Transaction("M1", "T1", "R2", "Sale", "250", "826", "Approved", "5454545454545454", "222222"));
        endpoint.transactions.add(new SoapEndpoint.Transaction("M1", "T1", "R3", "Refund", "100", "826", "Declined", "4111111111111111", ""));
        endpoint.transactions.add(new SoapEndpoint.Transaction("M1", "T2", "R4", "Sale", "999", "826", "Approved", "4111111111111111", "444444"));
    }

    @After
    public void stop() {
        endpoint.stop();
    }

    @Test
    public void readsTransactionHistoryAndStatistics() {
        SOAPService service = new SOAPService(endpoint.url(), "cert", "certpass", "user", "pass");
        Listener listener = new Listener();
        service.getTransactions(listener, "M1", "T1");
        assertNull(listener.error);
        assertEquals(3, listener.transactions.size());
        // Transactions keep the endpoint's order, and the masked PAN shows only the last four
        // digits.
        assertEquals("R2", listener.transactions.get(1).reference);
        assertEquals("************5454", listener.transactions.get(1).maskedPan);

        service.getTransactionStatistics(listener, "M1", "T1");
        assertEquals(1, listener.statistics.size());
        // One row covering two transactions that total 1250, which is 1000 + 250; the declined
        // refund of 100 is not counted.
        assertEquals(2, listener.statistics.get(0).count);
        assertEquals("1250", listener.statistics.get(0).total);

        service.getExtendedTransaction(listener, "M1", "R4");
        assertEquals("T2", listener.extended.details.get("TerminalId"));
        // Login appears once, so the session from the first call is reused by the next two.
        assertEquals(List.of("Login", "GetTransactions", "GetTransactionStatistics", "GetExtendedTransaction"), endpoint.operations);
    }

    @Test
    public void reportsFaultsMissingDataAndAnExpiredSession() {
        Listener listener = new Listener();
        // A wrong user password is rejected at the SOAP level, while a wrong certificate password
        // fails the HTTP request itself.
        new SOAPService(endpoint.url(), "cert", "certpass", "user", "wrong").getTransactions(listener, "M1", "T1");
        assertEquals(ChipDnaMobileErrorCode.SOAPError, listener.error);
        new SOAPService(endpoint.url(), "cert", "nope", "user", "pass").getTransactions(listener, "M1", "T1");
        assertEquals(ChipDnaMobileErrorCode.UnsuccessfulHttpRequest, listener.error);

        SOAPService service = new SOAPService(endpoint.url(), "cert", "certpass", "user", "pass");
        service.getExtendedTransaction(listener, "M1", "missing");
        assertEquals(ChipDnaMobileErrorCode.DataNotAvailable, listener.error);
        // Dropping the endpoint's sessions makes the cached session invalid: calls fail with
        // SOAPError until clearSession forces a new login.
        endpoint.sessions.clear();
        service.getTransactions(listener, "M1", "T2");
        assertEquals(ChipDnaMobileErrorCode.SOAPError, listener.error);
        service.clearSession();
        service.getTransactions(listener, "M1", "T2");
        assertNull(listener.error);
        assertEquals(1, listener.transactions.size());
    }

    /**
     * Each of three failing calls in a row on one service must report UnsuccessfulHttpRequest;
     * error is reset first so that every call has to report again, and the 30-second timeout fails
     * the test if a call hangs.
     */
    @Test(timeout = 30000)
    public void keepsAnsweringAfterRepeatedHttpFailures() {
        Listener listener = new Listener();
        SOAPService service = new SOAPService(endpoint.url(), "cert", "nope", "user", "pass");
        for (int i = 0; i < 3; i++) {
            listener.error = null;
            service.getTransactions(listener, "M1", "T1");
            assertEquals(ChipDnaMobileErrorCode.UnsuccessfulHttpRequest, listener.error);
        }
    }
}
