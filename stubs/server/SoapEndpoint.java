// Stand-in for the SOAP reporting endpoint that com.tellalix.chipdnamobile.SOAPService/SoapClient talk to: HTTP Basic
// auth, a Login that opens a cookie session, CheckSession, and transaction list/statistics/details from an in-memory list.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEndpoint {
    /** One stored transaction: merchant, terminal, reference, type, amount (minor units), currency, result, PAN, auth code. */
    public static class Transaction {
        public final Map<String, String> fields = new LinkedHashMap<>();

        public Transaction(String merchantId, String terminalId, String reference, String type, String amount,
                           String currencyCode, String result, String pan, String authCode) {
            fields.put("MerchantId", merchantId);
            fields.put("TerminalId", terminalId);
            fields.put("Reference", reference);
            fields.put("DateTime", "2026-01-15T10:30:00");
            fields.put("Type", type);
            fields.put("Amount", amount);
            fields.put("CurrencyCode", currencyCode);
            fields.put("Result", result);
            fields.put("MaskedPan", pan.replaceAll(".(?=.{4})", "*"));
            fields.put("AuthCode", authCode);
        }
    }

    public final String basicUser;
    public final String basicPassword;
    public final String username;
    public final String password;
    public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    public final List<String> operations = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public SoapEndpoint(String basicUser, String basicPassword, String username, String password) {
        this.basicUser = basicUser;
        this.basicPassword = basicPassword;
        this.username = username;
        this.password = password;
    }

    public SoapEndpoint start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/reporting";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (basicUser + ":" + basicPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"reporting\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String session = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("session=")) session = part.trim().substring(8);
            }
        }
        String reply;
        try {
            Element operation = operation(exchange.getRequestBody().readAllBytes());
            reply = answer(operation, session, exchange);
        } catch (Exception e) {
            reply = fault("soap:Client", "Malformed request");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element operation(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element soapBody = firstElement(envelope);
        return firstElement(soapBody);
    }

    private String answer(Element operation, String session, HttpExchange exchange) {
        String name = operation.getLocalName();
        operations.add(name);
        if ("Login".equals(name)) {
            if (!username.equals(text(operation, "username")) || !password.equals(text(operation, "password"))) {
                return fault("soap:Client", "Invalid username or password");
            }
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
            return result(name, "true");
        }
        boolean loggedIn = session != null && sessions.contains(session);
        if ("CheckSession".equals(name)) return result(name, Boolean.toString(loggedIn));
        if (!loggedIn) return fault("soap:Client", "Not logged in");
        String merchantId = text(operation, "merchantId");
        StringBuilder xml = new StringBuilder();
        if ("GetTransactions".equals(name)) {
            xml.append("<Transactions>");
            for (Transaction t : matching(merchantId, text(operation, "terminalId"))) xml.append(element(t));
            return result(name, xml.append("</Transactions>").toString());
        }
        if ("GetTransactionStatistics".equals(name)) {
            Map<String, BigDecimal[]> byType = new LinkedHashMap<>();
            Map<String, String> currency = new LinkedHashMap<>();
            for (Transaction t : matching(merchantId, text(operation, "terminalId"))) {
                if (!"Approved".equals(t.fields.get("Result"))) continue;
                BigDecimal[] sums = byType.computeIfAbsent(t.fields.get("Type"), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                sums[0] = sums[0].add(BigDecimal.ONE);
                sums[1] = sums[1].add(new BigDecimal(t.fields.get("Amount")));
                currency.put(t.fields.get("Type"), t.fields.get("CurrencyCode"));
            }
            xml.append("<Statistics>");
            byType.forEach((type, sums) -> xml.append("<Statistic><Type>").append(type).append("</Type><Count>")
                    .append(sums[0]).append("</Count><Total>").append(sums[1]).append("</Total><CurrencyCode>")
                    .append(currency.get(type)).append("</CurrencyCode></Statistic>"));
            return result(name, xml.append("</Statistics>").toString());
        }
        if ("GetExtendedTransaction".equals(name)) {
            String reference = text(operation, "referenceId");
            for (Transaction t : matching(merchantId, null)) {
                if (t.fields.get("Reference").equals(reference)) return result(name, element(t));
            }
            return result(name, "");
        }
        return fault("soap:Client", "Unknown operation " + name);
    }

    private List<Transaction> matching(String merchantId, String terminalId) {
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : transactions) {
            if (t.fields.get("MerchantId").equals(merchantId)
                    && (terminalId == null || terminalId.isEmpty() || t.fields.get("TerminalId").equals(terminalId))) {
                list.add(t);
            }
        }
        return list;
    }

    private static String element(Transaction t) {
        StringBuilder xml = new StringBuilder("<Transaction>");
        t.fields.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
        return xml.append("</Transaction>").toString();
    }

    private static String result(String operation, String text) {
        return envelope("<" + operation + "Response xmlns=\"urn:chipdnamobile:reporting\"><" + operation + "Result>"
                + escape(text) + "</" + operation + "Result></" + operation + "Response>");
    }

    private static String fault(String code, String text) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) return n.getTextContent();
        }
        return null;
    }

    /** Runs the stand-in alone: java server.SoapEndpoint [port] (Basic cert/certpass, login user/pass). */
    public static void main(String[] args) throws Exception {
        SoapEndpoint endpoint = new SoapEndpoint("cert", "certpass", "user", "pass")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        endpoint.transactions.add(new Transaction("M1", "T1", "R1", "Sale", "1000", "826", "Approved", "4111111111111111", "123456"));
        System.out.println("Stand-in SOAP reporting endpoint at " + endpoint.url());
    }
}
