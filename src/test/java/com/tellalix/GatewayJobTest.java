/*
 * Tests the payment request and response classes against a local HTTPS Gateway stub started once
 * for the whole class. Requests are built, written to XML, posted with PerformRequest and parsed
 * back into Response objects. Other tests feed raw reply XML straight to
 * Response.parseResponseXML. The stub's transactions map lets a test check what the gateway
 * recorded. start must run before any send, because it installs the stub's SSL socket factory as
 * the HttpsURLConnection default.
 */
package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellalix.internal.XMLWriter;
import java.io.StringWriter;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Gateway;

public class GatewayJobTest {
    private static Gateway gateway;

    @BeforeClass
    public static void start() throws Exception {
        // start is given port 0, and tests reach the stub only through gateway.url() and
        // gateway.pullUrl().
        gateway = new Gateway().start(0);
        // Makes every later HttpsURLConnection in this JVM use the stub's SSL context, which is
        // how the sends below reach it.
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext().getSocketFactory());
    }

    @AfterClass
    public static void stop() {
        gateway.stop();
    }

    /**
     * Sale template with fixed terminal T1, expiry 2912 and reference ref-1, while callers vary
     * the PAN and amount. No request type is set, so the XML check below expects MessageType Auth.
     */
    private static Request sale(String pan, String amount) {
        Request request = new Request();
        request.setTerminalID("T1");
        request.setAmount(amount);
        request.setPAN(pan);
        request.setExpiryDate("2912");
        request.setUserReference("ref-1");
        return request;
    }

    private static String xml(Request request) throws Exception {
        StringWriter sw = new StringWriter();
        request.generateRequestXml(new XMLWriter(sw, "UTF-8"));
        return sw.toString();
    }

    /**
     * Posts the XML to the stub and returns the parsed reply, with the RequestInfo marking it as
     * an Auth for terminal T1.
     */
    private static Response send(String xml) throws Exception {
        return new PerformRequest(new ServerURL(new URL(gateway.url()), 5000), xml, XMLEncoding.UTF_8, 0, 0, null,
                new RequestInfo(RequestType.Auth, "T1", null, null), null, null, 0).call();
    }

    private static Response parse(String xml) throws Exception {
        Response response = new Response();
        response.parseResponseXML(xml);
        return response;
    }

    @Test
    public void buildsTheRequestXml() throws Exception {
        String xml = xml(sale("4111111111111111", "1000"));
        // The prolog and the element order are compared as exact text, so reordering fields or
        // attributes in the writer breaks this test.
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Request type=\"CardEaseXML\" version=\"1.5.0\"><TransactionDetails>"
                + "<MessageType>Auth</MessageType><Reference>ref-1</Reference><Amount>1000</Amount>"));
        assertTrue(xml, xml.contains("<TerminalDetails><TerminalID>T1</TerminalID>"
                + "<Component version=\"1.5.0\">CardEaseXML-Java</Component></TerminalDetails>"));
        assertTrue(xml, xml.contains("<CardDetails><Manual type=\"cnp\"><PAN>4111111111111111</PAN>"
                + "<ExpiryDate format=\"yyMM\">2912</ExpiryDate></Manual></CardDetails>"));
        assertTrue(xml, xml.endsWith("</Request>"));
    }

    // approved, then a confirmation of that reference
    @Test
    public void sendsTheRequestAndGetsTheGatewayReply() throws Exception {
        Response approved = send(xml(sale("4111111111111111", "1000")));
        assertEquals(ResultCode.Approved, approved.getResultCode());
        assertEquals("1000", approved.getAmountOnlineApproved());
        assertEquals(6, approved.getAuthCode().length());
        // A 16-digit PAN comes back as 12 asterisks followed by its last four digits.
        assertEquals("************1111", approved.getPAN());
        assertEquals("Visa", approved.getCardScheme());
        assertEquals("ref-1", approved.getUserReference());
        // The stub records each approved amount under the reference it returned.
        assertEquals("1000", gateway.transactions.get(approved.getCardEaseReference()));

        Request conf = new Request();
        conf.setTerminalID("T1");
        conf.setRequestType(RequestType.Conf);
        // The confirmation carries only the terminal and the earlier reference, with no card or
        // amount.
        conf.setCardEaseReference(approved.getCardEaseReference());
        assertEquals(ResultCode.Approved, send(xml(conf)).getResultCode());
    }

    // in polled mode a confirmation (not a Kevlar type) is still answered on the POST itself
    @Test
    public void answersAConfirmationDirectlyInPolledMode() throws Exception {
        Response approved = send(xml(sale("4111111111111111", "1000")));
        Request conf = new Request();
        conf.setTerminalID("T1");
        conf.setRequestType(RequestType.Conf);
        conf.setCardEaseReference(approved.getCardEaseReference());
        // Unlike send, this call passes non-zero values, an operation id and the stub's pull URL,
        // yet the reply must still be the approval.
        Response response = new PerformRequest(new ServerURL(new URL(gateway.url()), 5000), xml(conf), XMLEncoding.UTF_8,
                1, 1, null, new RequestInfo(RequestType.Conf, "T1", null, null), "op-conf", new URL(gateway.pullUrl()), 500).call();
        assertEquals(ResultCode.Approved, response.getResultCode());
    }

    @Test
    public void declinesBadCardsAndLargeAmountsAndReportsErrors() throws Exception {
        // The first case differs from the approved PAN only in its last digit, and the second
        // raises the amount from 1000 to 100001.
        assertEquals(ResultCode.Declined, send(xml(sale("4111111111111112", "1000"))).getResultCode());
        assertEquals(ResultCode.Declined, send(xml(sale("4111111111111111", "100001"))).getResultCode());
        Request noTerminal = sale("4111111111111111", "1000");
        // Removing the terminal makes the stub return a decline carrying exactly one error.
        noTerminal.setTerminalID(null);
        Response error = send(xml(noTerminal));
        assertEquals(ResultCode.Declined, error.getResultCode());
        assertEquals(1, error.getErrors().size());
    }

    @Test
    public void failsOnANullRequestAndAnUnreachableServer() throws Exception {
        try {
            // A null body must fail as a request exception, not as a communication one.
            send(null);
            fail();
        } catch (CardEaseXMLRequestException expected) {
        }
        try {
            // Port 1 on loopback serves as an address with nothing listening, so the call fails
            // with a communication exception.
            new PerformRequest(new ServerURL(new URL("http://127.0.0.1:1/"), 500), "<x/>", XMLEncoding.UTF_8, 0, 0,
                    null, new RequestInfo(RequestType.Auth, "T1", null, null), null, null, 0).call();
            fail();
        } catch (CardEaseXMLCommunicationException expected) {
        }
    }

    @Test
    public void parsesAGatewayReply() throws Exception {
        // LocalResult text approved maps to ResultCode.Approved and the duplicate attribute maps
        // to getDuplicate(). With no Errors element, the error list is empty rather than null.
        Response response = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>"
                + "<TransactionDetails><CardEaseReference>G1</CardEaseReference><Reference>R1</Reference></TransactionDetails>"
                + "<Result duplicate=\"true\"><LocalResult>approved</LocalResult><AuthCode>123456</AuthCode>"
                + "<AuthorisationEntity>Acquirer</AuthorisationEntity></Result>"
                + "<CardDetails><PAN>************1111</PAN><ExpiryDate format=\"yyMM\">2912</ExpiryDate></CardDetails>"
                + "</Response>");
        assertEquals(ResultCode.Approved, response.getResultCode());
        assertEquals(AuthorisationEntity.Acquirer, response.getAuthorisationEntity());
        assertEquals("G1", response.getCardEaseReference());
        assertEquals("R1", response.getUserReference());
        assertEquals("123456", response.getAuthCode());
        assertTrue(response.getDuplicate());
        assertEquals("2912", response.getExpiryDate());
        assertEquals("yyMM", response.getExpiryDateFormat());
        assertTrue(response.getErrors().isEmpty());
    }

    @Test
    public void readsTheReplyInItsDeclaredEncoding() throws Exception {
        // The AuthCode holds a non-ASCII letter, which must come back unchanged when the prolog
        // declares ISO-8859-1.
        Response response = parse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><Response><Result>"
                + "<AuthCode>Zo\u00eb</AuthCode></Result></Response>");
        assertEquals("Zo\u00eb", response.getAuthCode());
    }

    @Test
    public void rejectsMalformedReplies() throws Exception {
        try {
            // An unclosed element must raise a response exception rather than yield a partial
            // Response.
            parse("<Response><Result>");
            fail();
        } catch (CardEaseXMLResponseException expected) {
        }
    }
}
