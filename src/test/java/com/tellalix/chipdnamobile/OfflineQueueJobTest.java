package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalix.ICCTag;
import com.tellalix.RequestType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Gateway;

public class OfflineQueueJobTest {
    private static Gateway gateway;
    private OfflineQueueStore store;
    private OfflineQueueProcessor processor;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 asks for any free port; gateway.url() later gives the bound address.
        gateway = new Gateway().start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext().getSocketFactory());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void setUp() throws Exception {
        ChipDnaMobileProperties.initialise();
        ChipDnaMobileProperties properties = ChipDnaMobileProperties.copyInstance();
        properties.setCardEaseTerminalId("12345678");
        properties.setTransactionKey("Key1");
        properties.setServerUrl(gateway.url());
        properties.saveAllProperties(true);
        store = OfflineQueueStore.getInstance();
        // Entries left by earlier tests would otherwise be replayed or counted again, since the
        // store instance outlives each test.
        for (OfflineQueueEntry.OfflineRequestState state : OfflineQueueEntry.OfflineRequestState.values()) {
            for (OfflineQueueEntry entry : store.getOfflineRequests(state)) store.deleteOfflineRequest(entry);
        }
    }

    @After
    public void tearDown() {
        if (processor != null) processor.stop();
    }

    /** A queued offline sale as PinPad stores it, with its register entry. */
    private OfflineQueueEntry queue(String reference, String pan, String amount, boolean closeRequired) throws Exception {
        // Builds the offline completion XML carrying the PAN as ICC tag 0x5a; the declined case
        // below differs from the others only in this PAN.
        String xml = new RequestBuilder().buildCompletion(RequestType.Offline, amount, ChipDnaMobileAmountTypeEnum.Actual, "0",
                reference, null, null, null, new ArrayList<>(Arrays.asList(new ICCTag("0x5a", pan))), null, false, false,
                null, null, new Date(), null, null, null);
        OfflineQueueEntry entry = new OfflineQueueEntry();
        entry.setUserReference(reference);
        entry.setTimestamp(DateUtils2.format(new Date()));
        entry.setRequestXml(xml);
        entry.setRequestType(OfflineRequest.OfflineRequestType.Offline);
        entry.setServerUrl(gateway.url());
        entry.setServerTimeout(5);
        store.enqueue(entry);
        TransactionRegisterEntry register = new TransactionRegisterEntry();
        register.setUserReference(reference);
        register.setAmount(amount);
        // The register entry is stamped two minutes (120000 ms) in the past, while the queue entry
        // carries the current time.
        register.setTimestamp(DateUtils2.format(new Date(System.currentTimeMillis() - 120000)));
        register.setTransactionDetails(new TransactionDetails(amount, Long.parseLong(amount), null, "Visa", null, null,
                null, "Visa", null, TransactionResultEnum.Approved, TransactionStateEnum.UnCommitted, null,
                TransactionTypeEnum.SALE, amount));
        // Linking the register entry to its queue entry lets the tests check that a successful
        // replay removes the link.
        register.setOfflineEntry(entry);
        // closeRequired marks a transaction whose confirmation must also be sent, as exercised by
        // the second test.
        register.setCloseRequired(closeRequired);
        store.saveTransaction(register);
        return entry;
    }

    private void runQueue(BooleanSupplier done) throws Exception {
        // Constructing the processor is enough to start it, since no start call follows.
        processor = new OfflineQueueProcessor(1, 1, 0);
        // Polls every 50 ms for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        processor.stop();
        // The 100 ms pause after stop lets work in progress settle; the final check fails the test
        // if the condition never held.
        Thread.sleep(100);
        assertTrue("queue not processed in time", done.getAsBoolean());
    }

    private List<OfflineQueueEntry> pending() throws Exception {
        return store.getOfflineRequests(OfflineQueueEntry.OfflineRequestState.Pending);
    }

    @Test
    public void replaysAQueuedOfflineSaleToTheGateway() throws Exception {
        queue("off-1", "4111111111111111", "1500", false);
        // Done once the gateway has recorded an amount of 1500 against some transaction reference.
        runQueue(() -> gateway.transactions.containsValue("1500"));

        assertTrue(pending().isEmpty());
        TransactionDetails details = store.getTransactionRegisterEntry("off-1").getTransactionDetails();
        // The register must hold the same reference the gateway recorded, with a six-character
        // auth code.
        assertEquals("1500", gateway.transactions.get(details.getTransactionReference()));
        assertEquals(6, details.getAuthCode().length());
        assertNull(store.getTransactionRegisterEntry("off-1").getOfflineQueueEntry());
    }

    @Test
    public void queuesAndSendsTheConfirmationOfATransactionToClose() throws Exception {
        queue("off-2", "4111111111111111", "2500", true);
        runQueue(() -> {
            try {
                TransactionRegisterEntry register = store.getTransactionRegisterEntry("off-2");
                // All three must hold: the queue link is cleared, the close flag is reset and no
                // entry is pending, so both the sale and its confirmation have gone through.
                return register.getOfflineQueueEntry() == null && !register.isCloseRequired() && pending().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("2500", gateway.transactions.get(
                store.getTransactionRegisterEntry("off-2").getTransactionDetails().getTransactionReference()));
    }

    @Test
    public void keepsDeclinedRequestsAndFailsEmptyOrExpiredOnes() throws Exception {
        OfflineQueueEntry declined = queue("off-3", "4111111111111112", "1000", false);
        OfflineQueueEntry empty = queue("off-4", "4111111111111111", "1000", false);
        // These setters run after enqueue, so the test expects the queue to act on later changes
        // to the entry objects it returned.
        empty.setRequest("");
        OfflineQueueEntry old = queue("off-5", "4111111111111111", "1000", false);
        // 31 days before now in milliseconds; 31L keeps the product in long arithmetic, since
        // 31*24*3600*1000 = 2,678,400,000 would overflow an int.
        old.setCreatedDate(DateUtils2.format(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
        // The declined entry is done once it has a process date; the other two are done once they
        // leave Pending.
        runQueue(() -> declined.getProcessDate() != null && empty.getState() != OfflineQueueEntry.OfflineRequestState.Pending
                && old.getState() != OfflineQueueEntry.OfflineRequestState.Pending);

        // The declined entry stays pending with no error codes, while the empty and the expired
        // entries move to Failed with one error code each.
        assertEquals(Arrays.asList(declined), pending());
        assertTrue(declined.getErrorCodes().isEmpty());
        assertEquals(Arrays.asList(TransactionErrorCode.ServerRequestError.getErrorString()), empty.getErrorCodes());
        assertEquals(Arrays.asList(TransactionErrorCode.OfflineRequestTooOld.getErrorString()), old.getErrorCodes());
        assertEquals(2, store.getRequestCount(OfflineQueueEntry.OfflineRequestState.Failed));
    }

    @Test
    public void leavesTheQueueAloneWhileTheGatewayIsUnreachable() throws Exception {
        OfflineQueueEntry first = queue("off-6", "4111111111111111", "1000", false);
        // Port 1 on localhost has no listener, so this entry cannot be delivered.
        first.setServerUrl("https://127.0.0.1:1/gateway");
        first.setPriority(1);
        OfflineQueueEntry second = queue("off-7", "4111111111111111", "1200", false);
        processor = new OfflineQueueProcessor(1, 1, 0);
        // Runs the processor for a fixed 2.5 seconds instead of polling, since no state is
        // expected to change.
        Thread.sleep(2500);
        processor.stop();

        // Both entries stay pending in their original order, and the second never reaches the
        // gateway, so the processor is expected not to move past an entry whose server cannot be
        // reached.
        assertEquals(Arrays.asList(first, second), pending());
        assertNull(first.getProcessDate());
        assertTrue(first.getErrorCodes().isEmpty());
        assertTrue(!gateway.transactions.containsValue("1200"));
    }
}
