// Stand-in for the card-payment gateway that com.tellalix.PerformRequest posts its XML requests to: a
// small HTTPS server on com.sun.net.httpserver that approves or declines each request by rules on its card and amount.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Gateway {
    /** Amounts above this (minor units) are declined. */
    public static final long LIMIT = 100000;

    /** Approved transactions by CardEaseReference: their amount, and whether voided. */
    public final Map<String, String> transactions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pulled = new ConcurrentHashMap<>();
    private HttpsServer https;
    private SSLContext server;
    private SSLContext client;

    /** Starts on 127.0.0.1 at the port (0: a free one), with a new self-signed certificate for 127.0.0.1. */
    public Gateway start(int port) throws Exception {
        makeContexts();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/", this::handle);
        https.start();
        return this;
    }

    public String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/gateway";
    }

    /** The URL that polled mode GETs for a result, keyed by the request's operation token. */
    public String pullUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/pull";
    }

    /** A client context that trusts this gateway's certificate. */
    public SSLContext sslContext() {
        return client;
    }

    public void stop() {
        https.stop(0);
    }

    private void makeContexts() throws Exception {
        File dir = Files.createTempDirectory("gateway").toFile();
        File store = new File(dir, "gateway.p12");
        char[] password = "gateway".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "gateway", "-keypass", "gateway")
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("gateway", keys.getCertificate("gateway"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("CardEaseV2-OperationToken");
        byte[] reply;
        if (exchange.getRequestURI().getPath().startsWith("/pull")) {
            reply = token == null ? null : pulled.remove(token);
        } else if ("POST".equals(exchange.getRequestMethod())) {
            reply = answer(exchange.getRequestBody().readAllBytes());
            if ("polled".equals(exchange.getRequestHeaders().getFirst("CardEaseV2-TransferMode")) && token != null) {
                pulled.put(token, reply);
                reply = null;
            }
        } else {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) out.write(reply);
        }
    }

    /** The reply document for one request document. */
    byte[] answer(byte[] body) {
        Element request;
        try {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return error(null, null, "InvalidRequest", "Request is not well-formed XML");
        }
        Element details = child(request, "TransactionDetails");
        String type = text(details, "MessageType");
        String reference = text(details, "Reference");
        String cardEaseReference = text(details, "CardEaseReference");
        if (text(child(request, "TerminalDetails"), "TerminalID") == null) {
            return error(reference, cardEaseReference, "MissingTerminalID", "TerminalID is required");
        }
        if ("Conf".equals(type) || "Void".equals(type) || "VoiceReferralNotification".equals(type)) {
            String amount = cardEaseReference == null ? null : transactions.get(cardEaseReference);
            if (amount == null) {
                return error(reference, cardEaseReference, "InvalidRequest", "Unknown CardEaseReference");
            }
            if ("Void".equals(type)) transactions.put(cardEaseReference, "void");
            return reply(reference, cardEaseReference, "Approved", null, null, null, null, null);
        }
        Element amountElement = child(details, "Amount");
        if (amountElement == null) {
            return error(reference, null, "MissingAmount", "Amount is required");
        }
        long amount;
        try {
            BigDecimal value = new BigDecimal(amountElement.getTextContent().trim());
            amount = ("major".equals(amountElement.getAttribute("unit")) ? value.movePointRight(2) : value)
                    .longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return error(reference, null, "InvalidAmount", "Amount is not a number");
        }
        String pan = pan(child(request, "CardDetails"));
        if (pan == null) {
            return error(reference, null, "MissingCardDetails", "Card details are required");
        }
        String newReference = UUID.randomUUID().toString();
        if (!luhn(pan) || amount > LIMIT) {
            return reply(reference, newReference, "Declined", pan, null, null, null, null);
        }
        transactions.put(newReference, Long.toString(amount));
        String authCode = text(details, "AuthCode");
        if (authCode == null) {
            authCode = String.format("%06d", Math.floorMod((pan + amount + reference).hashCode(), 1000000));
        }
        return reply(reference, newReference, "Approved", pan, authCode, Long.toString(amount), null, null);
    }

    private static byte[] error(String reference, String cardEaseReference, String code, String text) {
        return reply(reference, cardEaseReference, "Declined", null, null, null, code, text);
    }

    private static byte[] reply(String reference, String cardEaseReference, String result, String pan,
                                String authCode, String amount, String errorCode, String errorText) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><TransactionDetails>");
        element(xml, "Reference", reference);
        element(xml, "CardEaseReference", cardEaseReference);
        xml.append("<LocalDateTime format=\"yyyyMMddHHmmss\">").append(format.format(now)).append("</LocalDateTime>");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        xml.append("<UTC format=\"yyyyMMddHHmmss\">").append(format.format(now)).append("</UTC>");
        xml.append("</TransactionDetails><Result>");
        element(xml, "LocalResult", result);
        if (authCode != null) element(xml, "AuthorisationEntity", "Acquirer");
        element(xml, "AuthCode", authCode);
        element(xml, "AmountOnlineApproved", amount);
        if (errorCode != null) {
            xml.append("<Errors><Error code=\"").append(errorCode).append("\">").append(errorText).append("</Error></Errors>");
        }
        xml.append("</Result>");
        if (pan != null) {
            xml.append("<CardDetails>");
            element(xml, "PAN", pan.replaceAll(".(?=.{4})", "*"));
            element(xml, "CardHash", Integer.toHexString(pan.hashCode()));
            xml.append("<CardScheme><Description>").append(scheme(pan)).append("</Description></CardScheme></CardDetails>");
        }
        return xml.append("</Response>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void element(StringBuilder xml, String name, String text) {
        if (text == null) return;
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    /** The PAN from manual entry, the 0x5a ICC tag, or track 2. */
    private static String pan(Element card) {
        if (card == null) return null;
        String pan = text(child(card, "Manual"), "PAN");
        Element icc = child(card, "ICC");
        NodeList tags = icc == null ? null : icc.getElementsByTagName("ICCTag");
        for (int i = 0; pan == null && tags != null && i < tags.getLength(); i++) {
            Element tag = (Element) tags.item(i);
            if ("0x5a".equalsIgnoreCase(tag.getAttribute("tagid"))) pan = tag.getTextContent().replace("F", "").trim();
        }
        String track2 = pan == null ? text(child(card, "CAT"), "Track2") : null;
        if (track2 != null) pan = track2.replaceAll("^;?(\\d+)[=D].*$", "$1");
        return pan == null || !pan.matches("\\d{12,19}") ? null : pan;
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String scheme(String pan) {
        return pan.startsWith("4") ? "Visa" : pan.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : pan.matches("3[47].*") ? "Amex" : "Other";
    }

    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    /** Runs the stand-in alone: java server.Gateway [port] */
    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway().start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in gateway at " + gateway.url());
    }
}
